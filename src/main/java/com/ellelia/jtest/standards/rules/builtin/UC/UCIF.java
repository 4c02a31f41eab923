package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

//SUPPRESS CHECKSTYLE All
public class UCIF extends JavaRule {
  /**
   * Flags an if statement whose condition does not depend on program state. The result byte
   * doubles as the message index: 1 when the value could not be determined, 2 when it is always
   * true, 3 when it is always false.
   */
  private final class IfStatementChecker implements IJavaNodeChecker {
    /**
     * _CONDITIONAL must stay 0 because it is never passed to getErrorMessage. The other three
     * values are message indexes.
     */
    private static final byte _CONDITIONAL = 0;
    private static final byte _UNCONDITIONAL = 1;
    private static final byte _TRUE = 2;
    private static final byte _FALSE = 3;

    public CheckType.CType check(final Node node, final IXASTNode javaNode) {
      final IXIfStatement ifStatement = (IXIfStatement) javaNode;
      final IXExpression ifStatExpression = ifStatement.getExpression();
      // An if statement without a condition expression is not reported.
      if (ifStatExpression == null) {
        return ICheckerType.FALSE;
      }

      final byte expressionType = getExpressionType(ifStatExpression);
      if (expressionType == _CONDITIONAL) {
        return ICheckerType.FALSE;
      }

      final IXSyntaxKeyword ifKeyword = ifStatement.getIfKeyword();

      final String errorMsg = getErrorMessage(expressionType);
      final JtestError error = new JtestError(getPosition(ifKeyword), errorMsg);

      // Add the error type as an extra marker attribute.
      error.addExtraMarkerAttribute(ERROR_TYPE, errorMsg);

      // The single error is stored under "ERROR" on the head node.
      node.setAttribute("ERROR", error);

      return ICheckerType.TRUE;
    }

    // The given expression is being used as the condition for an if statement.
    // Based on this expression, return whether:
    // 1) The expression is conditional on program state and thus should not be flagged.
    // 2) The expression could not be evaluated to a constant value.
    // 3) The expression always evaluates to true.
    // 4) The expression always evaluates to false.
    private byte getExpressionType(final IXExpression expr) {
      // The expression is treated as conditional upon program state if it:
      // 1. Contains a method invocation or an instanceof expression
      // 2. Uses a variable
      final List conditions = expr.findNodes(RulesUtil.METH_INV_TYPES);
      conditions.addAll(expr.findNodes(new int[] {-114 }));
      if (!conditions.isEmpty()) {
        return _CONDITIONAL;
      }

      final List<IXSimpleName> names = expr.findNodes(new int[] {IXASTNode.SIMPLE_NAME });
      for (final IXSimpleName name : names) {
        if (name.isVariable()) {
          return _CONDITIONAL;
        }
      }

      // Only conditions with no call, instanceof or variable reach this point. Example: `if (1 >
      // 2)` evaluates to false and gives _FALSE, while `if (x > 2)` already returned at the
      // variable check.
      try {
        final Boolean boolValue = ExprEvaluateUtil.evaluateBoolean(expr);
        if (boolValue == null) {
          return _UNCONDITIONAL;
        }
        return boolValue.booleanValue() ? _TRUE : _FALSE;
      } catch (final Exception e) {
        // Couldn't evaluate this expression at compile time, so don't flag it.
        return _CONDITIONAL;
      }
    }
  }

  public static final String ERROR_TYPE = "ERROR_TYPE";

  public UCIF(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(final Node head_node) {
    head_node.setNodeChecker(new IfStatementChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private static final int[] HEAD_NODES = new int[] {IXASTNode.IF_STATEMENT };
}
