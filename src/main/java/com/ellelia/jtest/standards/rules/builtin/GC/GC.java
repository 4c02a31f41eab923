/*
 * Reports calls that resolve to a gc method of java.lang.System or java.lang.Runtime. Each method
 * invocation is resolved to its binding, and calls that cannot be resolved are ignored. A match
 * stores an error on the called name under the "ERROR" key and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <b>NUM: GC.GC</b>
 * <br>
 * Reports direct calls to the garbage collector through
 * java.lang.System.gc() or java.lang.Runtime.gc().
 */
public class GC extends JavaRule
{


  public GC(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  /**
   * 定义规则包含的所有HEAD node
   * */
  protected int[] getHeadNodeTypes()
  {
    // Only plain method invocations are listed, and the cast in the checker depends on that, so
    // super invocations are never visited.
    return _NODE_TYPES;
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private final class NodeChecker implements IJavaNodeChecker
  {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes are skipped before the cast.
      if(javaNode.isVirtualNode()) return ICheckerType.FALSE;

      IXMethodInvocation methodInvocation = (IXMethodInvocation)javaNode;
      IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
      
      // Without a resolved binding the declaring class cannot be known, so the call is not
      // reported.
      if(XASTNodeUtil.isNullBinding(methodBinding)) return ICheckerType.FALSE;
      String qualifiedName = methodBinding.getFullyQualifiedName();
      
      // The simple name must be exactly gc, and the fully qualified name is tested by prefix. Both
      // System.gc() and a call through Runtime.getRuntime().gc() therefore match, while a gc
      // method declared on another class does not.
      if (_GC_METHOD_NAME.equals(methodBinding.getName())
          && (qualifiedName.startsWith(_JAVA_LANG_SYSTEM)
              || qualifiedName.startsWith(_JAVA_LANG_RUNTIME)) ){
        // The marker is placed on the method name only, not on the receiver or the arguments.
        node.setAttribute("ERROR", new JtestError(getPosition(methodInvocation.getName()), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
      
    }
  
  }

  /**
   * 列出所有关心的规则节点
   * */
  private static final int[] _NODE_TYPES = {
    IXASTNode.METHOD_INVOCATION, // method invocation
  };
  private static final String _GC_METHOD_NAME = "gc";
  private static final String _JAVA_LANG_SYSTEM = "java.lang.System";
  private static final String _JAVA_LANG_RUNTIME = "java.lang.Runtime";

}
