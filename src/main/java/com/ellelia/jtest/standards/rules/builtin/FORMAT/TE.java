/*
 * Checks the layout of conditional expressions by sorting each one into one of three accepted
 * patterns. The sorting compares the start lines, end lines and start columns of the condition,
 * then-part and else-part. build copies four boolean parameters into fields that
 * ConditionalExpChecker reads. The checker reports a layout that matches no pattern, or matches a
 * pattern the parameters disable, and can also demand a parenthesized condition. All findings go
 * into one list stored under "ERRORS", which ConditionalExpError returns unchanged.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.debug.VerboseLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * TE: checks the formatting of conditional (ternary) expressions.
 */
public final class TE extends AbstractParameterizedRule {
  private final class ConditionalExpChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // With all three patterns disabled the rule reports nothing, and that includes the
      // parenthesize check below.
      if (!_bFormatOneObject && !_bFormatTwoObject && !_bFormatThreeObject) {
        return ICheckerType.FALSE;
      }

      final IXConditionalExpression cond_exp = (IXConditionalExpression) javanode;
      final IXExpression expr = cond_exp.getExpression();
      final List<JtestError> errors = new ArrayList<JtestError>();

      // This check is independent of layout, so one expression can yield both error 2 here and
      // error 1 below.
      if (_bParenthesizeObject && (expr.getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION)) {
        JtestError err = new JtestError(getPosition(expr), getErrorMessage(2));
        err.addExtraMarkerAttribute("ERR_NUM", "2");
        errors.add(err);
      }

      Exp exp = new Exp(expr);
      Exp then_exp = new Exp(cond_exp.getThenExpression());
      Exp else_exp = new Exp(cond_exp.getElseExpression());

      int pattern_num = 0;

      // Each Exp records an expression's start line, end line and start column. A pattern is
      // chosen by comparing where one part ends with where the next part starts.
      if (exp.getEndLine() == then_exp.getLineNumber()) {
        if (then_exp.getEndLine() == else_exp.getLineNumber()) {
          // The condition ends on the line where then starts, and then ends on the line where else
          // starts: the whole expression reads as one run.
          pattern_num = TYPE_ONE;
        } else {
          //ex)
          // (aLongBooleanExpression) ? beta :
          //                            gamma;
          verbose("then and else in diff line");
          // Else has wrapped onto a new line, so it must start in exactly the same column as then.
          // For example, then at column 31 and else at 31 match; 31 and 32 do not.
          if (startSameColumn(then_exp, else_exp)) {
            pattern_num = TYPE_TWO;
          } else {
            verbose("ERROR: else and then diff column: " + "else"
                + else_exp._start_column_in_line + " then: " + then_exp._start_column_in_line);
          }
        }
      } else {
        // Then and else together on a line after the condition fits no pattern, so pattern_num
        // stays 0 and error 1 follows.
        if (then_exp.getEndLine() == else_exp.getLineNumber()) {
          //ex)
          //(aLongBooleanExpression)
          //? beta : gamma;
          verbose("ERROR: then, else same line but exp diff line: \n" + "(aLongBooleanExpression) "
              + "\n"
              + "? beta : gamma;");
        } else {
          //ex)
          //(aLongBooleanExpression)
          //? beta
          //: gamma;
          verbose("exp, then, and else are in diff line number");

          if (startSameColumn(then_exp, else_exp)) {
            verbose("then and else start at same colun in diff line");

            // The condition and the then-part may differ by at most 3 columns. Condition at column
            // 4 and then at 7 differ by 3 and pass; 4 and 8 differ by 4 and fail.
            if (Math.abs(exp.getStartColumn() - then_exp.getStartColumn()) <= 3) {
              pattern_num = TYPE_THREE;
            } else {
              verbose("ERROR: : ? are not in correct column");
            }

          } else {
            verbose("ERROR: then and else don't start at same column.");
          }
        }
      }

      // Error 1 is raised when no pattern matched, or when the matched pattern's parameter is
      // false.
      boolean error = false;

      if (pattern_num == 0) {
        error = true;
      } else {
        if ((pattern_num == TYPE_ONE) && !_bFormatOneObject) {
          error = true;
        } else if ((pattern_num == TYPE_TWO) && !_bFormatTwoObject) {
          error = true;
        } else if ((pattern_num == TYPE_THREE) && !_bFormatThreeObject) {
          error = true;
        }
      }

      if (error) {
        // This error is placed on the whole conditional expression, unlike error 2, which marks
        // only the condition.
        JtestError err = new JtestError(getPosition(cond_exp), getErrorMessage(1));
        err.addExtraMarkerAttribute("ERR_NUM", "1");
        errors.add(err);
      }

      // The list is stored only when it has entries; ConditionalExpError reads it back under the
      // same key.
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }

  // conditional expression nodes
  private static final int[] NODE_TYPES = new int[] { IXASTNode.CONDITIONAL_EXPRESSION };

  public TE(JtestRuleTemplate template) {
    super(template);
  }

  private static final String ERR_NUM = "ERR_NUM";
  public static final String PARENTHESIZE = "PARENTHESIZE";
  public static final boolean PARENTHESIZE_DEFAULT = false; //default value is false.
  public static final String FORMAT_ONE = "FORMAT_ONE";
  public static final boolean FORMAT_ONE_DEFAULT = true;
  public static final String FORMAT_TWO = "FORMAT_TWO";
  public static final boolean FORMAT_TWO_DEFAULT = true;
  public static final String FORMAT_THREE = "FORMAT_THREE";
  public static final boolean FORMAT_THREE_DEFAULT = true;
  private boolean _bFormatOneObject = false;
  private boolean _bFormatTwoObject = false;
  private boolean _bFormatThreeObject = false;
  private boolean _bParenthesizeObject = false;

  @Override
  protected void build(Node head_node) {
    // The parameters are re-read on every build, and the checker reads the fields only when it
    // runs, after build has set them.
    head_node.setNodeChecker(new ConditionalExpChecker());
    head_node.setErrorDisplay(new ConditionalExpError());

    //Store parameter values for different formmating patterns.
    _bFormatThreeObject = getBooleanStoreValue(FORMAT_THREE);
    _bFormatTwoObject = getBooleanStoreValue(FORMAT_TWO);
    _bFormatOneObject = getBooleanStoreValue(FORMAT_ONE);

    _bParenthesizeObject = getBooleanStoreValue(PARENTHESIZE);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private static final class ConditionalExpError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
  }

  /**
   * A snapshot of one expression's position. It is an inner class because the column is measured
   * against the current file and compilation unit of the enclosing rule.
   */
  private final class Exp {
    private final int _end_line;
    private final int _line;
    private final int _start_column_in_line;

    Exp(IXExpression exp) {
      _line = exp.getStartLine();
      _end_line = exp.getEndLine();
      _start_column_in_line = PositionUtil.getSpacesDiffFromFirstPosOfLine(getFile(), getCompilationUnit().getFileContent(), exp.getStartPosition(),
          false);
    }

    int getEndLine() {
      return _end_line;
    }

    int getLineNumber() {
      return _line;
    }

    int getStartColumn() {
      return _start_column_in_line;
    }
  }

  /**
   * Requires exact column equality, with none of the 3-column tolerance used for the condition in
   * pattern three.
   */
  private static boolean startSameColumn(Exp exp1, Exp exp2) {
    return exp1.getStartColumn() == exp2.getStartColumn();
  }

  /**
   * Verbose messages only go to VerboseLogger and never change the check result.
   */
  private static void verbose(String msg) {
    VerboseLogger.log(msg);
  }

  /**
   * 0 is the value pattern_num keeps when no layout matched.
   */
  private static final int INVALID_FORMAT = 0;

  /**
   * <pre>
   * ex)
   * 
   *      (aLongBooleanExpression) ? beta : gamma;
   * </pre>
   */
  private static final int TYPE_ONE = 1;

  /**
   * <pre>
   * ex)
   * 
   *      (aLongBooleanExpression) ? beta :
   *                                 gamma;
   * </pre>
   */
  private static final int TYPE_TWO = 2;

  /**
   * <pre>
   * ex)
   * 
   *      (aLongBooleanExpression)
   *         ? beta
   *         : gamma;
   * </pre>
   */
  private static final int TYPE_THREE = 3;
}
