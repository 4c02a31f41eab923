/*
 * Flags negated conditions in conditional expressions and in if statements that end in a plain
 * else. build reads IGNORE_SPECIAL_CASES and installs TernaryChecker and TernaryError on the head
 * node. check strips parentheses from the condition, and isNegativeLogic then recognises a `!`
 * prefix or a `!=` comparison, with exemptions when special cases are ignored. On a hit, the
 * checker stores the condition expression itself under "ERROR", and TernaryError turns it into an
 * error at that expression's position.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <code>AvoidNegativeLogic</code> <br>
 * <blockquote> Avoid using the "!" prefix operator with a ternary expression,
 * or a computer language "if" statement. It is often easier to think ("OK, now
 * do this thing") than it is to undo "not" ("but, if not, then stop"). </blockquote>
 * 
 */
public final class ANL extends AbstractParameterizedRule {
  public ANL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // conditional expressions and if statements
  private final static int[] HEAD_NODES = new int[] { IXASTNode.CONDITIONAL_EXPRESSION,
      IXASTNode.IF_STATEMENT };

  public static final String IGNORE_SPECIAL_CASES = "IGNORE_SPECIAL_CASES";
  public static final boolean DEFAULT_IGNORE_SPECIAL_CASES = true;

  private boolean _ignoreSpecialCases = false;

  @Override
  protected void build(Node head_node) {
    // Read before the checker is installed so every check uses the current setting.
    _ignoreSpecialCases = getBooleanStoreValue(IGNORE_SPECIAL_CASES);
    head_node.setNodeChecker(new TernaryChecker());
    head_node.setErrorDisplay(new TernaryError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Expects the "ERROR" attribute to hold an IXASTNode, which differs from rules that store a
   * ready-made JtestError, so the checker and this display must agree on that.
   */
  private final class TernaryError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
        Node<IXASTNode, IXCompilationUnit> node) {
      IXASTNode errorNode = (IXASTNode) node.getAttribute("ERROR");
      return toJtestErrorArray(new JtestError(getPosition(errorNode), getErrorMessage(1)));
    }
  }

  private final class TernaryChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXExpression condition;
      if (javanode.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
        // Parentheses are stripped so that `(!a) ? x : y` is seen as a prefix expression.
        condition = ((IXConditionalExpression) javanode).getExpression()
            .getRidOfParenthesizedExpression();
      } else {
        // An if statement is treated like a ternary only when it has a final else that is not
        // another if.
        if (!this.isTernary((IXIfStatement) javanode)) { // not a ternary
          // expression
          return FALSE;
        }
        condition = ((IXIfStatement) javanode).getExpression().getRidOfParenthesizedExpression();
      }

      if (isNegativeLogic(condition)) {
        // The stripped condition, not the whole statement, becomes the error location.
        node.setAttribute("ERROR", condition);
        return TRUE;
      } else {
        return FALSE;
      }

    }

    private boolean isNegativeLogic(IXExpression condition) {
      // "!" prefix expression
      if (condition.getNodeType() == IXASTNode.PREFIX_EXPRESSION
          && IXPrefixExpression.Operator.NOT.equals(((IXPrefixExpression) condition).getOperator())) {
        IXExpression negateExpression = ((IXPrefixExpression) condition).getOperand()
            .getRidOfParenthesizedExpression();
        // With special cases ignored, negating a method call is accepted unless the method is
        // named equals. So `!list.isEmpty()` passes while `!a.equals(b)` and `!flag` are flagged.
        if (_ignoreSpecialCases && negateExpression.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          IXMethodInvocation methInv = (IXMethodInvocation) negateExpression;
          if (methInv.getName().toString() == null) {
            return false;
          }
          if (!("equals".equals(methInv.getName().toString()))) {
            return false;
          }
        }
        return true;
      }
      // "!=" infix expression
      if ((condition.getNodeType() == IXASTNode.INFIX_EXPRESSION)
          && (IXInfixExpression.Operator.NOT_EQUALS.equals(((IXInfixExpression) condition)
              .getOperator()))) {
        // Without special cases, every `!=` condition is flagged by the return below.
        if (_ignoreSpecialCases) {
          final IXExpression rhs = ((IXInfixExpression) condition).getRightOperand().getRidOfParenthesizedExpression();
          final IXExpression lhs = ((IXInfixExpression) condition).getLeftOperand().getRidOfParenthesizedExpression();

          // ignore comparisons with null
          if (rhs.getNodeType() == IXASTNode.NULL_LITERAL
              || lhs.getNodeType() == IXASTNode.NULL_LITERAL) {
            return false;
          }

          // ignore "i != -1" or "i != 0"
          try {
            // The right operand is tried as a numeric constant first. If it cannot be resolved,
            // the exception is swallowed and the left operand is tried. For example, `i != -1` is
            // exempt through the right operand, and `0 != i` through the left.
            long compareToValue = ExprEvaluateUtil.evaluateNumeric(rhs).longValue();
            if (compareToValue == -1 || compareToValue == 0) {
              return false;
            }
          } catch (ValueCannotBeResolvedException | VariableException e) {
            //do nothing
          }

          try {
            // Reaching this point means the right operand was not -1 or 0. The outcome now rests
            // only on the left operand: `i != 5` evaluates `i`, which cannot be resolved, so the
            // catch below flags it.
            long compareToValue = ExprEvaluateUtil.evaluateNumeric(lhs).longValue();
            if (compareToValue == -1 || compareToValue == 0) {
              return false;
            } else {
              return true;
            }
          } catch (ValueCannotBeResolvedException | VariableException e) {
            return true;
          }
        } // end if (ignoreSpecialCases)

        return true;
      }
      // Conditions with any other top-level form, such as `a == b` or `a && !b`, are not
      // considered negative.
      return false;
    }

    private boolean isTernary(IXIfStatement statement) {
      // `if (!a) {...}` with no else is left alone, as is an else-if chain.
      if (statement.getElseStatementBody() == null) { // no "else", not
        // ternary syntax
        return false;
      }
      if (statement.getElseStatementBody().getNodeType() == IXASTNode.IF_STATEMENT) { // else
        // if
        // (...)
        return false;
      } else {
        return true;
      }
    }

  }
}
