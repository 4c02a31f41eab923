/*
 * Flags a class whose toString is inherited from java.lang.Object when an instance of it is turned
 * into text. It covers String concatenation with +, compound += on Strings, and arguments passed
 * to PrintStream print methods. The framework hands each infix expression, assignment or method
 * invocation to StringConcatError. That check returns at most one error, placed on the first
 * offending operand or argument, or null when nothing is flagged.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class OTSC extends AbstractParameterizedRule {

  public OTSC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node headNode) {
    headNode.setErrorDisplay(new StringConcatError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // infix expression, assignment, method invocation
    return new int[] { IXASTNode.INFIX_EXPRESSION, IXASTNode.ASSIGNMENT, IXASTNode.METHOD_INVOCATION };
  }

  private final class StringConcatError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Only the first matched node is examined, and its node type selects which branch below
      // applies.
      final IXExpression expr = (IXExpression) javanodes.get(0);
      IXTypeBinding tbind;
      // method invocation
      if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        final IXMethodInvocation methInv = (IXMethodInvocation) expr;
        if (!isPrintMethod(methInv)) {
          return null;
        }
        final List<IXExpression> args = methInv.arguments();
        final int size = args.size();
        for (int i = 0; i < size; ++i) {
          final IXExpression methArg = args.get(i);
          tbind = methArg.resolveTypeBinding();
          if (!overridesToString(tbind)) {
            final JtestError err =
                new JtestError(OTSC.this.getPosition(methArg), OTSC.this.getErrorMessage(1, tbind
                    .getName()));
            return toJtestErrorArray(err);
          }
        }
      }

      // From here the expression itself must be typed java.lang.String, so numeric sums such as 1
      // + 2 and compound assignments to non-String targets are ignored.
      tbind = expr.resolveTypeBinding();
      if (isNullBinding(tbind)) {
        return null;
      }
      final String qualName = tbind.getQualifiedName();
      if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qualName)) {
        return null;
      }

      // infix expression
      if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        final IXInfixExpression infixExpr = (IXInfixExpression) expr;
        final IXInfixExpression.Operator oper = infixExpr.getOperator();
        if (!IXInfixExpression.Operator.PLUS.equals(oper)) {
          return null;
        }
        // The left operand is checked before the right and only one error is returned. So in a +
        // b, where neither type overrides toString, only a is reported.
        final IXExpression lhs = infixExpr.getLeftOperand();
        tbind = lhs.resolveTypeBinding();
        if (!overridesToString(tbind)) {
          final JtestError err =
              new JtestError(OTSC.this.getPosition(lhs), OTSC.this.getErrorMessage(1, tbind
                  .getName()));
          return toJtestErrorArray(err);
        }
        final IXExpression rhs = infixExpr.getRightOperand();
        tbind = rhs.resolveTypeBinding();
        if (!overridesToString(tbind)) {
          final JtestError err =
              new JtestError(OTSC.this.getPosition(rhs), OTSC.this.getErrorMessage(1, tbind
                  .getName()));
          return toJtestErrorArray(err);
        }
      // assignment
      } else if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
        final IXAssignment assign = (IXAssignment) expr;
        final IXAssignment.Operator oper = assign.getOperator();
        // Only s += x is considered; a plain s = x returns null even when x is an object.
        if (!IXAssignment.Operator.PLUS_ASSIGN.equals(oper)) {
          return null;
        }
        final IXExpression rhs = assign.getRightHandSide();
        tbind = rhs.resolveTypeBinding();
        if (!overridesToString(tbind)) {
          final JtestError err =
              new JtestError(OTSC.this.getPosition(rhs), OTSC.this.getErrorMessage(1, tbind
                  .getName()));
          return toJtestErrorArray(err);
        }
      }

      return null;
    }

    /**
     * Accepts any method whose name starts with print, such as print, println or printf, but only
     * when the binding's declaring class is java.io.PrintStream.
     */
    private boolean isPrintMethod(final IXMethodInvocation methInv) {
      final IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) {
        return false;
      }
      final String name = mbind.getName();
      if (!name.startsWith("print")) {
        return false;
      }
      final IXTypeBinding declType = mbind.getDeclaringClass();
      final String qualName = declType.getQualifiedName();
      if (!"java.io.PrintStream".equals(qualName)) {
        return false;
      }
      return true;
    }

    /**
     * Returns false only when the toString found for the type is declared in java.lang.Object.
     * Null bindings, interfaces, abstract types, String, primitives and types with no toString
     * found all pass, so they are never flagged.
     */
    private boolean overridesToString(IXTypeBinding tbind) {
      if (isNullBinding(tbind) || tbind.isInterface() || XModifierUtil.isAbstract(tbind.getModifiers())
          || IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName()) || tbind.isPrimitive()) {
        return true;
      }
      // Example: for a class Point with no toString of its own, the lookup lands on
      // Object.toString. Its declaring class is java.lang.Object, so the caller reports Point's
      // name.
      final IXMethodBinding toStringMeth = tbind.findMethod("toString", new String[0], true);
      if (isNullBinding(toStringMeth)) {
        return true;
      }
      final IXTypeBinding declClass = toStringMeth.getDeclaringClass();
      if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(declClass.getQualifiedName())) {
        return false;
      }
      return true;
    }
  }

  public static final String CHECK_FOR_NULL = "CHECK_FOR_NULL";
  public static final boolean CHECK_FOR_NULL_DEFAULT = false;
}
