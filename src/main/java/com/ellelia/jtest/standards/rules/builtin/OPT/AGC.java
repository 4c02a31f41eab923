/*
 * Flags getClass() called directly on a newly created object, as in new Foo().getClass().
 * NodeChecker runs on each method invocation and requires four things: a receiver expression, a
 * receiver that is a class instance creation once parentheses are removed, a resolved binding
 * whose fully qualified name equals _GET_CLASS_QN, and a resolved receiver type that is not an
 * array. It then stores an error naming the receiver type under the "ERROR" attribute for the
 * display set in build.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class AGC extends JavaRule {

  /**
   * Compared by exact string against the binding's fully qualified name. A method with the same
   * simple name but a different declaring type or parameter list gives a different name and is not
   * reported.
   */
  private static final String _GET_CLASS_QN = "java.lang.Object$getClass()";

  public AGC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXASTNode.METHOD_INVOCATION};
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    public NodeChecker() {
    }

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXMethodInvocation methodInvocation = (IXMethodInvocation)javaNode;

      IXExpression expression = methodInvocation.getExpression();
      // An unqualified getClass() has no receiver expression, so it is never reported.
      if (expression == null) {
        return ICheckerType.FALSE;
      }

      // Parentheses are stripped first, so (new Foo()).getClass() matches too. Node type
      // CLASS_INSTANCE_CREATION is the one ACDO casts to a class instance creation.
      if (expression.getRidOfParenthesizedExpression().getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION) {
        return ICheckerType.FALSE;
      }

      IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
      if (isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }
      if (!_GET_CLASS_QN.equals(methodBinding.getFullyQualifiedName())) {
        return ICheckerType.FALSE;
      }

      // The receiver's type is resolved after the binding test, so unresolved receiver types are
      // skipped. For new Foo().getClass(), the type's simple name, such as Foo, becomes the
      // message argument.
      IXTypeBinding exprTypeBinding = expression.resolveTypeBinding();
      if (isNullBinding(exprTypeBinding) || exprTypeBinding.isArray()) {
        return ICheckerType.FALSE;
      }

      // The error is placed on the method name, getClass, rather than on the whole invocation.
      node.setAttribute("ERROR", new JtestError(getPosition(methodInvocation.getName()), getErrorMessage(
          1, exprTypeBinding.getName())));
      return ICheckerType.TRUE;
    }
  }
}
