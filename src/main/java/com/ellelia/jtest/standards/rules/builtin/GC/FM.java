/*
 * Flags a listener-removal call made inside a finalize method. The checker gets each plain or
 * super method invocation and keeps only calls named remove...Listener that take exactly one
 * argument. It then walks up to the enclosing method and requires that method to be a finalize
 * with no parameters. Last, the argument's type binding must be a class whose super interfaces
 * include java.util.EventListener. When every test passes, an error placed on the called name is
 * stored on the node under the "ERROR" key and TRUE is returned.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * NUM: GC.FM
 * </p>
 * Reports removeXxxListener(...) calls made from a no-argument finalize()
 * method whose single argument is a class implementing java.util.EventListener.
 *
 */
public class FM extends JavaRule
{



/**列出所有关心的规则节点*/
  static private final int[] HEAD_NODE_TYPES ={
    IXASTNode.METHOD_INVOCATION, // method invocation
    IXASTNode.SUPER_METHOD_INVOCATION,}; // super method invocation

  static private final String FINALIZE_METHOD_NAME = "finalize";
  static private final String EVENT_LISTENER_CLASS = "java.util.EventListener";

  public FM(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    // The checker decides whether a node breaks the rule and stores the error on it, and the
    // display object then reports that stored error.
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }



  /**定义规则包含的所有node
   * */
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODE_TYPES;
  }

  /**定义<code>NodeChecker</code> 处理HEAD_NODE_TYPES 类型的节点
   * */
  private class NodeChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception
    {
      // Virtual nodes are skipped before any cast, so only real invocations are inspected.
      if(javanode.isVirtualNode()) return ICheckerType.FALSE;

      IXExpression methodParameter = null;
      IXSimpleName methodName = null;
      List<IXExpression> parameters = null;
      // Any head node that is not a method invocation is cast as a super invocation, so
      // HEAD_NODE_TYPES must list only these two kinds.
      if(javanode.getNodeType() == IXASTNode.METHOD_INVOCATION){
        IXMethodInvocation methodInvocation = (IXMethodInvocation)javanode;
        methodName = methodInvocation.getName();
        parameters = methodInvocation.arguments();
      }else{ // super method invocation
        IXSuperMethodInvocation superMethodInvocation = (IXSuperMethodInvocation)javanode;
        methodName = superMethodInvocation.getName();
        parameters = superMethodInvocation.arguments();
      }
      
      // 找到了removeXXXListener
      String mn = methodName.getIdentifier();
      // The pattern is anchored, so the whole identifier must match: removeActionListener and
      // removeListener pass, while removeListeners and doRemoveListener fail.
      if (mn.matches("^remove[a-zA-Z]*Listener$") == false) return ICheckerType.FALSE;
      
      // 1个参数
      if(parameters.size() != 1) return ICheckerType.FALSE;
      methodParameter = parameters.get(0);
      // A null entry in the argument list ends the check with no report.
      if(methodParameter == null) return ICheckerType.FALSE;

      //定位到方法声明处，如果解析失败，那退出
      IXMethodDeclaration xEnclosingMethodDeclaration = javanode.getEnclosingMethod();
      // An invocation outside any method, such as one in a field initializer, has no enclosing
      // declaration and is never reported.
      if(xEnclosingMethodDeclaration == null) return ICheckerType.FALSE;

      //必须为finalize()
      if(!xEnclosingMethodDeclaration.getName().getIdentifier().equals(FINALIZE_METHOD_NAME)) return ICheckerType.FALSE;
      //无参数
      if(xEnclosingMethodDeclaration.parameters().size() > 0) return ICheckerType.FALSE;
      //必须为EventListener类
      IXTypeBinding xFirstMethodParameterTypeBinding = methodParameter.resolveTypeBinding();
      // If the argument type cannot be resolved, the call is not reported.
      if(isNullBinding(xFirstMethodParameterTypeBinding)) return ICheckerType.FALSE;
      
      boolean ok = false;
      // The argument's own type must be a class, so an argument typed as an interface is not
      // reported even when that interface extends EventListener.
      if(xFirstMethodParameterTypeBinding.isClass() == false) return ICheckerType.FALSE;
      if(xFirstMethodParameterTypeBinding.isSuperInterfaceContain(EVENT_LISTENER_CLASS, true) == false) return ICheckerType.FALSE;
      else ok = true;
      
      if(ok){
        // Error message 1 takes no arguments, and the marker is placed on the method name rather
        // than on the whole call.
        node.setAttribute("ERROR", new JtestError(getPosition(methodName), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }

  }

}
