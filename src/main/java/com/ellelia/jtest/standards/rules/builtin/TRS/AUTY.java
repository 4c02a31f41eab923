/*
 * Checks each method invocation node by resolving its method binding and comparing the binding's
 * name and declaring class with yield and java.lang.Thread. A match stores one error, placed at
 * the invoked name, under the node's "ERROR" attribute and returns TRUE. Every other case returns
 * FALSE without setting an attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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
 * Flags calls to java.lang.Thread.yield().
 */
public class AUTY extends JavaRule {

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      // The cast relies on getHeadNodeTypes offering this checker only method invocation nodes.
      IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;

      // Calls whose method binding cannot be resolved are never reported.
      IXMethodBinding methodInvBinding = methodInvocation.resolveMethodBinding();
      if (XASTNodeUtil.isNullBinding(methodInvBinding)) {
        return ICheckerType.FALSE;
      }

      String methodName = methodInvBinding.getName();
      IXTypeBinding declaringClass = methodInvBinding.getDeclaringClass();

      // A binding lacking a name or declaring class is skipped rather than compared.
      if (methodName == null || declaringClass == null) {
        return ICheckerType.FALSE;
      }

      // The declaring class is taken from the binding, not the receiver text. So an unqualified
      // yield() inside a Thread subclass matches, because it resolves to Thread's method. A
      // subclass that declares its own static yield() does not match, because its declaring class
      // is the subclass.
      String qualifiedName = declaringClass.getQualifiedName();

      // Checking for java.lang.Thread.yield()
      if (YIELD_METHOD.equals(methodName) && JAVA_LANG_THREAD.equals(qualifiedName)) {
        // The error sits at the invoked name, so in Thread.yield() the mark covers yield, not
        // Thread.
        node.setAttribute("ERROR",
            new JtestError(getPosition(methodInvocation.getName()), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

  }

  /** Method invocation nodes. */
  private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };
  private static final String JAVA_LANG_THREAD = "java.lang.Thread";
  private static final String YIELD_METHOD = "yield";

  /**
   * @see JavaRule#getHeadNodeTypes()
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * @see JavaRule#build(Node)
   */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    // A single-error display fits, because the checker stores at most one error per invocation,
    // under "ERROR" rather than an "ERRORS" list.
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  public AUTY(JtestRuleTemplate template) {
    super(template);
  }

}
