/*
 * Checks that an if statement guarding a throw of IllegalArgumentException tests the range that
 * the exception's message describes. LogicChecker.check walks each if statement for such throws
 * and evaluates the if condition into UnknownVariableRanges. It then reads the single string
 * literal passed to the first thrown constructor and matches it against the message patterns in
 * REG_EXPRESSIONS to derive an expected range. When both ranges exist and differ, check stores an
 * UnmatchRangeInfo under the node attribute "ERRORS" and returns TRUE; LogicError reads that
 * attribute to build the error, so the key must stay the same in both places. Any step that cannot
 * be resolved yields FALSE and no error.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.AbstractRanges;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.UnknownVariableRanges;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.ParseExpressionsException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.RangesLogicalOperationUtil;
import com.ellelia.jtest.parser.api.utils.UnknownEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.regex.AbstractExprNode;
import com.ellelia.jtest.parser.api.utils.regex.SimpleStringParser;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.debug.VerboseLogger;

import java.util.ArrayList;
import java.util.List;

public class IIAE extends JavaRule {

  public IIAE(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node headNode) {
    headNode.setNodeChecker(new LogicChecker());
    headNode.setErrorDisplay(new LogicError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Only if statements are head nodes, so check can cast its node to IXIfStatement.
    return IF_STMTS;
  }
  
  private final class LogicError implements IJavaErrorDisplay {

    @Override
    @SuppressWarnings("unchecked")
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        throws Exception {
      // Set by LogicChecker.check before it returns TRUE; anything that is not an UnmatchNameInfo
      // is cast to UnmatchRangeInfo.
      Object errorInfo = node.getAttribute("ERRORS");
      final JtestError error;
      if (errorInfo instanceof UnmatchNameInfo) {
        UnmatchNameInfo info = (UnmatchNameInfo) errorInfo;
        // Message 1 takes the two name fields, the if-condition name first and the
        // exception-message name second.
        error = new JtestError(getPosition(info._expression), getErrorMessage(1, info._ifConditionVarName,
            info._exceptionMessageVarName));
      } else {
        UnmatchRangeInfo info = (UnmatchRangeInfo) errorInfo;
        // Message 2 takes the expected ranges from the exception text first and the ranges from
        // the if condition second, both via toString; the error is positioned on the thrown
        // expression.
        error = new JtestError(getPosition(info._expression), getErrorMessage(2, 
                                                                              info._expectedRanges.toString(),
                                                                              info._conditionRanges.toString()));
      }
      return toJtestErrorArray(error);
    }
  }

  /**
   * Holds the thrown expression and two variable names for message 1 of the error display.
   */
  private static final class UnmatchNameInfo {
    IXExpression _expression = null;
    String _ifConditionVarName = null;
    String _exceptionMessageVarName = null;

  }

  /**
   * Immutable record of a range mismatch: the thrown expression where the error is placed, the
   * ranges derived from its message, and the ranges evaluated from the if condition.
   */
  private static class UnmatchRangeInfo {

    private final IXExpression _expression;

    private final UnknownVariableRanges _expectedRanges;

    private final UnknownVariableRanges _conditionRanges;

    UnmatchRangeInfo(final IXExpression expression, final UnknownVariableRanges expectedRanges,
        final UnknownVariableRanges conditionRanges) {
      this._expression = expression;
      this._expectedRanges = expectedRanges;
      this._conditionRanges = conditionRanges;
    }

  }

  private final class LogicChecker implements IJavaNodeChecker {

    /**
     * Pattern indices 11, 12 and 13 of REG_EXPR_NODES, compared against type in generateRanges.
     */
    private static final int THIRTEEN = 13;
    private static final int TWELVE = 12;
    private static final int ELEVEN = 11;

    // 1.the parameter(which is always a variable) 2.the direction for the comparison(greater or additive greater)
    // 3.the value to compare(an value expression)
    // eg1.parameter param_a must be greater than 1
    // eg2.parameter param_a should be equal to or greater than 1
    @SuppressWarnings ("synthetic-access")
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // Collects the IllegalArgumentException throws under this if, then compares only the first
      // one found with the if condition; no such throw, or no mismatch, gives FALSE.
      final IXIfStatement ifStatement = (IXIfStatement) javanode;
      final List<IXExpression> throwExpressions = new ArrayList<IXExpression>();
      // Walks the whole if statement, condition and else branch included, appending qualifying
      // thrown expressions to throwExpressions in visit order.
      class ThrowStatementVisitor extends XASTVisitor {

        @SuppressWarnings ("synthetic-access")
        @Override
        public boolean visit(final IXIfStatement ifStmt) {
          // Descends only into the if being checked; a nested if returns false, so a throw inside
          // it is never paired with this outer condition.
          if (ifStmt.equals(ifStatement)) {
            return true;
          }
          return false;
        }

        @Override
        public boolean visit(final IXThrowStatement throwStmt) {
          final IXExpression throwExpression = throwStmt.getExpression();
          IXTypeBinding tbind = throwExpression.resolveTypeBinding();
          // The resolved type must be exactly java.lang.IllegalArgumentException, so a thrown
          // subclass is not collected; a binding that counts as a null binding is skipped as well.
          if (!isNullBinding(tbind) && "java.lang.IllegalArgumentException".equals(tbind.getQualifiedName())) {
            throwExpressions.add(throwExpression);
            // Once collected, the throw's children are not visited; other throws are descended
            // into.
            return false;
          }
          return true;
        }
      }
      ifStatement.accept(new ThrowStatementVisitor());
      if (throwExpressions.isEmpty()) {
        return ICheckerType.FALSE;
      }
      // Later qualifying throws in the same if are ignored.
      Object error = findIncorrectLogics(ifStatement.getExpression(), throwExpressions.get(0));
      if (error == null) {
        return ICheckerType.FALSE;
      }
      // This attribute is the hand-off to LogicError.getErrors, which reads it under the same key.
      node.setAttribute("ERRORS", error);
      return ICheckerType.TRUE;
    }
    
    /**
     * Outcome of compareExpression: one of DUN_CARE, EQUIVALENT or RANGE_UNMATCH, with both ranges
     * set only for the last two.
     */
    private class CompareResult {
      private final UnknownVariableRanges _expectedRanges;
      private final UnknownVariableRanges _conditionRanges;
      private final int                   _flag;

      CompareResult(final int flag,
          final UnknownVariableRanges expectedRanges,
          final UnknownVariableRanges conditionRanges) {
        this._flag = flag;
        this._expectedRanges = expectedRanges;
        this._conditionRanges = conditionRanges;
      }
    }

    /**
     * Derives the expected ranges from the throw's message and compares them with conditionRanges
     * using equals. Patterns are tried in list order, and the first one that both matches and
     * yields non-null ranges decides. A message that matches no pattern, or is not a single string
     * literal, gives DUN_CARE; only the no-match case is written to the verbose log.
     */
    private CompareResult compareExpression(final UnknownVariableRanges conditionRanges,
        final IXExpression expression) {
      // 1.get the argument of the thrown expression
      // the expression should be "new IllegalArgumentException(param1)"
      String argumentString = getArgumentString(expression);

      if (argumentString == null) {
        return new CompareResult(IIAE.DUN_CARE, null, null);
      }

      // 2.check the argument and conditionString
      SimpleStringParser.ParseResult parseResult;
      UnknownVariableRanges expectedRanges;

      for (int i = 0; i < IIAE.REG_EXPR_NODES.size(); i++) {
        parseResult = SimpleStringParser.match(IIAE.REG_EXPR_NODES.get(i), argumentString);
        if (parseResult.isMatch()) {
          // The variable is taken from the if condition's ranges, so the param_name the pattern
          // captures is matched but not read here. For example, "count must be greater than 5"
          // matches index 0 with c1 "greater" and value "5", giving the LESS_EQUALS range of count
          // against 5.
          expectedRanges = generateRanges(i, parseResult, conditionRanges.getUnknownVariable());
          // Null means the captured words were not understood, e.g. c1 "bigger", so the loop moves
          // on to later patterns.
          if (expectedRanges != null) { // find a matched expression in reg expressions
            if (!expectedRanges.equals(conditionRanges)) {
              return new CompareResult(IIAE.RANGE_UNMATCH, expectedRanges, conditionRanges);
            } else {
              return new CompareResult(IIAE.EQUIVALENT, expectedRanges, conditionRanges);
            }
          }
        }
      }
      VerboseLogger.log("Unmatched string:" + argumentString + "[expected range from if cond. is: "
          + conditionRanges + ']');
      return new CompareResult(IIAE.DUN_CARE, null, null);
    }

    private Object findIncorrectLogics(final IXExpression ifExpression,
        final IXExpression throwExpression) {
      // 1.get the Expression of ifStatment
      final UnknownVariableRanges ifConditionRanges;
      // Only a condition that evaluates to UnknownVariableRanges can be compared; any other
      // result, or a ValueCannotBeResolvedException, ends with null, while other exceptions
      // propagate.
      try {
        Object evaluatedExpr = UnknownEvaluateUtil.evaluateBoolean(ifExpression);
        if (!(evaluatedExpr instanceof UnknownVariableRanges)) {
          return null;
        }
        ifConditionRanges = (UnknownVariableRanges) evaluatedExpr;
      }
      catch (final ValueCannotBeResolvedException e) {
        return null;
      }

      final CompareResult compareResult = compareExpression(ifConditionRanges, throwExpression);
      // EQUIVALENT and DUN_CARE both fall through to null, so only a recognised message whose
      // range differs is reported.
      if (compareResult._flag == IIAE.RANGE_UNMATCH) {
        return new UnmatchRangeInfo(throwExpression, compareResult._expectedRanges, compareResult._conditionRanges);
      }

      return null;
    }

    /**
     * Maps the matched pattern, identified by its index type in REG_EXPR_NODES, to ranges built
     * with the operator that negates the message's demand, e.g. "less" becomes GREATER_EQUALS.
     * Returns null for an index without a case or for captured words it does not know.
     */
    private UnknownVariableRanges generateRanges(final int type,
        final SimpleStringParser.ParseResult result,
        final IXExpression variableName) {

      // Index 0: less/shorter pass GREATER_EQUALS and greater/longer pass LESS_EQUALS against
      // value; any other c1 falls through to the final null.
      if (type == 0) {
        String comparisonType = result.getVariableValue("c1");
        String compareToValue = result.getVariableValue("value");
        if ("less".equals(comparisonType) || "shorter".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.GREATER_EQUALS,
                                                        true);
        } else if ("greater".equals(comparisonType) || "longer".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.LESS_EQUALS,
                                                        true);
        }
      } else if (type == 1 || type == 3) {
        // Indices 1 and 3 include "or equal", so the strict operators are passed: less gives
        // GREATER and greater gives LESS.
        String comparisonType = result.getVariableValue("c1");
        String compareToValue = result.getVariableValue("value");
        if ("less".equals(comparisonType) || "shorter".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.GREATER,
                                                        true);
        } else if ("greater".equals(comparisonType) || "longer".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.LESS,
                                                        true);
        }
      } else if (type == 2) {
        // Index 2, "must be equal to v", passes NOT_EQUALS against v.
        String compareToValue = result.getVariableValue("value");
        return UnknownVariableRanges.getUnknownRanges(variableName,
                                                      compareToValue,
                                                      IXInfixExpression.Operator.NOT_EQUALS,
                                                      true);
      } else if (type == 4 || type == 5) {
        // Indices 4 and 5 (non-null, must not be null) read no captured value and compare with
        // NullObject.INSTANCE under EQUALS.
        return UnknownVariableRanges.getUnknownRanges(variableName,
                                                      NullObject.INSTANCE,
                                                      IXInfixExpression.Operator.EQUALS, true);
      } else if (type == 6) {
        // Index 6: for "n must be between 1 and 10" this builds the LESS range against 1 and the
        // GREATER range against 10, unions them into firstRanges and returns that object; if
        // either side cannot be built, the result is null.
        String fromValue = result.getVariableValue("from_value");
        String toValue = result.getVariableValue("to_value");
        UnknownVariableRanges firstRanges = UnknownVariableRanges.getUnknownRanges(variableName,
                                                                                   fromValue,
                                                                                   IXInfixExpression.Operator.LESS,
                                                                                   true);
        UnknownVariableRanges secondRanges = UnknownVariableRanges.getUnknownRanges(variableName,
                                                                                    toValue,
                                                                                    IXInfixExpression.Operator.GREATER,
                                                                                    true);
        if (firstRanges != null && secondRanges != null) {
          AbstractRanges resultRanges = RangesLogicalOperationUtil.unionRanges(firstRanges.getRanges(),
                                                                               secondRanges.getRanges());
          firstRanges.setRanges(resultRanges);
          return firstRanges;
        } else {
          return null;
        }
      } else if (type == 7) {
        // Index 7, "x is v", and index 10, "x must not be v", both pass EQUALS against v.
        String compareToValue = result.getVariableValue("value");
        return UnknownVariableRanges.getUnknownRanges(variableName,
                                                      compareToValue,
                                                      IXInfixExpression.Operator.EQUALS,
                                                      true);
      } else if (type == 8) {
        // Index 8: positive passes LESS_EQUALS against 0 and negative passes GREATER_EQUALS
        // against 0; other words give null.
        String positiveOrNegative = result.getVariableValue("positive_or_negative");
        if ("positive".equals(positiveOrNegative)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        "0",
                                                        IXInfixExpression.Operator.LESS_EQUALS,
                                                        true);
        } else if ("negative".equals(positiveOrNegative)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        "0",
                                                        IXInfixExpression.Operator.GREATER_EQUALS,
                                                        true);
        }
      } else if (type == 9) {
        // Index 9, non-negative, passes LESS against 0.
        return UnknownVariableRanges.getUnknownRanges(variableName,
                                                      "0",
                                                      IXInfixExpression.Operator.LESS,
                                                      true);
      } else if (type == 10) {
        String compareToValue = result.getVariableValue("value");
        return UnknownVariableRanges.getUnknownRanges(variableName,
                                                      compareToValue,
                                                      IXInfixExpression.Operator.EQUALS,
                                                      true);
      } else if (type == ELEVEN) {
        // Index 11 is already negated ("must not be less than v"), so the operator keeps the
        // word's direction: less gives LESS and greater gives GREATER.
        String comparisonType = result.getVariableValue("c1");
        String compareToValue = result.getVariableValue("value");
        if ("less".equals(comparisonType) || "shorter".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.LESS,
                                                        true);
        } else if ("greater".equals(comparisonType) || "longer".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.GREATER,
                                                        true);
        }
      } else if (type == TWELVE || type == THIRTEEN) {
        // Indices 12 and 13: with c1, "must not be less than or equal to v" gives LESS_EQUALS and
        // the greater form gives GREATER_EQUALS.
        String comparisonType = result.getVariableValue("c1");
        String compareToValue = result.getVariableValue("value");
        if (comparisonType == null) {// no c1 given: plain equality
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.EQUALS,
                                                        true);
        } else if ("less".equals(comparisonType) || "shorter".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.LESS_EQUALS,
                                                        true);
        } else if ("greater".equals(comparisonType) || "longer".equals(comparisonType)) {
          return UnknownVariableRanges.getUnknownRanges(variableName,
                                                        compareToValue,
                                                        IXInfixExpression.Operator.GREATER_EQUALS,
                                                        true);
        }
      }
      return null;
    }

    /**
     * Returns the literal value of the only argument when the thrown expression, after stripping
     * parentheses, is a constructor call with exactly one argument that is a string literal;
     * otherwise returns null, so a concatenated message or a two-argument call gives null.
     */
    private String getArgumentString(final IXExpression expression) {
      IXExpression e = expression.getRidOfParenthesizedExpression();

      if (e.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION) {
        return null;
      }
      IXClassInstanceCreation newExpr = (IXClassInstanceCreation) e;
      List args = newExpr.getParenthesizedBlock().argumentsInParenthesis();
      if (args.size() != 1) {
        return null;
      }
      IXExpression argumentExpr = ((IXMethodArgument) args.get(0)).getExpression();
      if (!(argumentExpr instanceof IXStringLiteral)) {
        return null;
      }
      return ((IXStringLiteral) argumentExpr).getLiteralValue();
    }

  }
  /**
   * Patterns in SimpleStringParser syntax: braces capture named values that generateRanges reads
   * back (c1, value, from_value, to_value, positive_or_negative), and parentheses list
   * alternatives. List order sets the index generateRanges switches on and the order in which
   * compareExpression tries the patterns.
   */
  private static final String[] REG_EXPRESSIONS = {
      "{ param_name } ( must | should ) be { c1 } than { value } ( * | $ )",
      "{ param_name } ( must | should ) be ( equal to | equal ) or { c1 } than { value } ( * | $ )",
      "{ param_name } ( must | should ) be equal to { value } ( * | $ )",
      "{ param_name } ( must | should ) be { c1 } ( or | than or ) equal to { value } ( * | $ )",
      "{ param_name } ( must | should ) be ( non-null | non null )",
      "{ param_name } ( must not | cannot | should not ) be ( null or blank | null )",
      "{ param_name } ( must | should ) be between { from_value } and { to_value } ( * | $ )",
      "{ param_name } is { value } ( * | $ )",
      "{ param_name } ( must | should ) be { positive_or_negative }",
      "{ param_name } ( must | should ) be ( non-negative | non negative )",
      "{ param_name } ( must not | cannot | should not ) be { value } ( * | $ )",
      "{ param_name } ( must not | cannot | should not ) be { c1 } than { value } ( * | $ )",
      "{ param_name } ( must not | cannot | should not ) be ( equal to | equal ) ( or { c1 } than | $ ) { value } ( * | $ )",
      "{ param_name } ( must not | cannot | should not ) be { c1 } ( or | than or ) equal to { value } ( * | $ )" };
  /**
   * Filled once when the class loads; a pattern that fails to parse is logged and left out.
   */
  private static final List<AbstractExprNode> REG_EXPR_NODES = new ArrayList<AbstractExprNode>(IIAE.REG_EXPRESSIONS.length);
  static {
    for (String sRegularExpr : IIAE.REG_EXPRESSIONS) {
      try {
        REG_EXPR_NODES.add(SimpleStringParser.parse(sRegularExpr));
      }
      catch (ParseExpressionsException e) {
        StaticLogger.error("Expression in IIAE rule cannot be parsed: " + sRegularExpr);
      }
    }
  }

  /**
   * Flags stored in CompareResult._flag; only RANGE_UNMATCH leads to an error.
   */
  private static final int DUN_CARE = -1;

  private static final int EQUIVALENT = 0;

  private static final int RANGE_UNMATCH = 2;

  private static final int[] IF_STMTS = { IXASTNode.IF_STATEMENT };

}
