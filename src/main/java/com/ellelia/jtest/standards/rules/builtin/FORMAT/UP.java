/*
 * Reports parenthesized expressions that the rule judges removable. build copies four options from
 * the rule's store into fields, then installs a ParenthesesChecker and a ParenthesesError on the
 * head node, whose only type is the parenthesized expression. For each such node the checker first
 * asks isException whether the option fields exempt its context. It then decides from the parent's
 * and the inner expression's node types. When order-of-operation checking is on, it also compares
 * the numbers that getPrecedence returns. A reported expression is stored under the "ERROR"
 * attribute, which ParenthesesError reads back to produce one error at that expression's position.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports parentheses as unnecessary. The head node is a parenthesized expression, handled as
 * IXParenthesizedExpression. The options read in build() relax or tighten the rule.
 */
public final class UP extends AbstractParameterizedRule {

  /**
   * Precedence numbers that getOperatorPrecedence returns for | and &&. Equal-precedence nesting
   * is reported only at these two levels, for example (a | b) | c at 11 and 11.
   */
  private static final int OR_PREC = 11;
  private static final int COND_AND_PREC = 12;
  private static final int COND_OR_CODE = 13;
  private static final int COND_AND_CODE = 12;
  private static final int OR_CODE = 11;
  private static final int CONDITIONAL_CODE = 13;
  private static final int ASSIGN_CODE = 15;

  // -------------------------------------------------------------------------
  // --------------------------- PARAMETER INTERFACE -------------------------
  // -------------------------------------------------------------------------

  public static final String INLINE_CONDITIONAL = "INLINE_CONDITIONAL";
  public static final String NESTED_OPERATION = "NESTED_OPERATION";
  public static final String ORDER_OF_OPERATION = "ORDER_OF_OPERATION";
  /**
   * Key of an integer option: build treats a stored value of 0 as return-only scope and any other
   * value as checking every context.
   */
  public static final String CHECK_SCOPE = "CHECK_SCOPE";
  public static final String ALL = "ALL";
  public static final String RETURN_ONLY = "RETURN_ONLY";

  public static final boolean INLINE_CONDITIONAL_DEFAULT = false;
  public static final boolean NESTED_OPERATION_DEFAULT = true;
  public static final boolean ORDER_OF_OPERATION_DEFAULT = false;
  public static final int DEFAULT_CHECK_SCOPE = 1;

  // -------------------------------------------------------------------------
  // ------------------------------- PRIVATE FIELDS --------------------------
  // -------------------------------------------------------------------------

  private boolean _checkInlineConditional = false;
  /**
   * These four flags are overwritten from the store in build, so the false initial values apply
   * only until build runs; the inner checker reads them on every check call.
   */
  private boolean _checkNestedOperation = false;
  private boolean _checkOrderOperation = false;
  private boolean _checkReturnOnly = false;

  /**
   * Decides for one parenthesized expression whether it is reported, by running the option-driven
   * exemptions first and the structural and precedence tests second.
   */
  private final class ParenthesesChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // The cast relies on getHeadNodeTypes registering only PARENTHESIZED_EXPRESSION, so check
      // never receives any other node type.
      IXParenthesizedExpression expression = (IXParenthesizedExpression) javanode;
      if (isUnnecessaryParentheses(expression)) {
        // The flagged expression is kept on the framework node so that ParenthesesError can later
        // compute its position.
        node.setAttribute("ERROR", expression);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns true when the options exempt this context. The tests run in order
     * inline-conditional, nested-operation, return-only, and any early return ends the method. For
     * example, return (a ? b : c) with inline checking off returns false at the return-statement
     * test, so the return-only scan is never reached.
     */
    private boolean isException(IXParenthesizedExpression expression) {
      // Check ignoring in inline conditional expression
      if (!_checkInlineConditional) {
        // A stripped conditional expression is exempt unless its direct parent is a return
        // statement. With a null parent it falls through to the ancestor scan, which then finds
        // nothing.
        if (expression.getRidOfParenthesizedExpression().getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
          IXASTNode parent = expression.getParent();
          if (parent != null) {
            if (parent.getNodeType() != IXASTNode.RETURN_STATEMENT) {
              return true;
            }
            return false;
          }
        }
        // Any conditional expression ancestor also exempts the parentheses.
        for (IXASTNode parent = expression.getParent(); parent != null; parent = parent.getParent()) {
          if (parent.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
            return true;
          }
        }
      }
      // Parentheses directly inside an infix expression or a '!' are accepted
      if (!_checkNestedOperation) {
        IXASTNode parent = expression.getParent();
        // Example: with nested checking off, (a + b) * c is exempt here because its parent is an
        // infix expression, before any precedence comparison.
        if (parent.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
          return true;
        } else
          if (parent.getNodeType() == IXASTNode.PREFIX_EXPRESSION &&
              IXPrefixExpression.Operator.NOT.equals(((IXPrefixExpression) parent).getOperator())) {
            return true;
          }
      }

      // With return-only scope, parentheses are reported only when some ancestor is a return
      // statement. All other contexts are exempt.
      if (_checkReturnOnly) {
        // Ignore all other contexts but return statement
        for (IXASTNode parent = expression.getParent(); parent != null; parent = parent.getParent()) {
          if (parent.getNodeType() == IXASTNode.RETURN_STATEMENT) {
            return false;
          }
        }
        return true;
      }

      return false;
    }

    /**
     * Combines isException, the parent/inner type filters and the optional precedence comparison.
     * A result of true means check reports the node.
     */
    private boolean isUnnecessaryParentheses(IXParenthesizedExpression expression) {
      if (isException(expression)) {
        return false;
      }

      // A parenthesized expression with no parent is never reported.
      IXASTNode pExpression = expression.getParent();
      if (pExpression == null) {
        return false;
      }

      // The inner expression is taken as is, not stripped, so ((x)) has an inner node of type
      // PARENTHESIZED_EXPRESSION, which the inner list below admits.
      IXExpression iExpression = expression.getExpression();
      int parentNodeType = pExpression.getNodeType();
      int subExpNodeType = iExpression.getNodeType();

      // Parentheses can only matter below these parent node types
      if (parentNodeType != IXASTNode.INFIX_EXPRESSION &&
          parentNodeType != IXASTNode.PREFIX_EXPRESSION &&
          parentNodeType != IXASTNode.POSTFIX_EXPRESSION &&
          parentNodeType != IXASTNode.FIELD_ACCESS &&
          parentNodeType != -122 &&
          parentNodeType != IXASTNode.ASSIGNMENT &&
          parentNodeType != IXASTNode.CAST_EXPRESSION &&
          parentNodeType != IXASTNode.CLASS_INSTANCE_CREATION &&
          parentNodeType != IXASTNode.CONDITIONAL_EXPRESSION &&
          parentNodeType != IXASTNode.ARRAY_ACCESS) {
        // A parent outside this list is taken to mean the parentheses cannot change grouping, so
        // they are reported. The inner list differs: it admits instanceof and parenthesized
        // expressions and lacks field accesses and -122.
        return true;
      }
      // ... and around these inner node types
      if (subExpNodeType != IXASTNode.INFIX_EXPRESSION &&
          subExpNodeType != IXASTNode.PREFIX_EXPRESSION &&
          subExpNodeType != IXASTNode.POSTFIX_EXPRESSION &&
          subExpNodeType != IXASTNode.INSTANCEOF_EXPRESSION &&
          subExpNodeType != IXASTNode.ASSIGNMENT &&
          subExpNodeType != IXASTNode.CAST_EXPRESSION &&
          subExpNodeType != IXASTNode.CLASS_INSTANCE_CREATION &&
          subExpNodeType != IXASTNode.CONDITIONAL_EXPRESSION &&
          subExpNodeType != IXASTNode.PARENTHESIZED_EXPRESSION &&
          subExpNodeType != IXASTNode.ARRAY_ACCESS) {
        // An inner node outside the list, such as a name or literal, is reported whatever the
        // parent. For example, x = (y) has an assignment parent that passes the first filter and
        // an inner simple name that fails this one.
        return true;
      }
      // Without the order-of-operation option, parentheses that reach this point are kept.
      if (!_checkOrderOperation) {
        return false;
      }

      int parentPrecedence = getPrecedence((IXExpression) pExpression);
      int subExpPrecedence = getPrecedence(iExpression);
      // A -1 means one side has no precedence on this scale, and the parentheses are then kept.
      if (parentPrecedence == -1 ||
          subExpPrecedence == -1) {
        return false;
      }
      // Lower numbers bind tighter. For a * (b + c), the parent is 4 and the inner is 5, so 4 < 5
      // and the parentheses are kept.
      if (parentPrecedence < subExpPrecedence) {
        return false;
      }
      // In (a * b) + c the parent is 5 and the inner is 4, so the else branch reports it. x = (a +
      // b) gives 15 against 5 and is also reported. Equal levels are reported only for | and &&,
      // so a - (b - c) at 5 and 5 is kept.
      if (parentPrecedence == subExpPrecedence) {
        return (parentPrecedence == OR_PREC || parentPrecedence == COND_AND_PREC) ? true : false;
      } else {
        return true;
      }
    }
  }

  // -------------------------------------------------------------------------
  // ------------------------------- PUBLIC METHODS --------------------------
  // -------------------------------------------------------------------------

  public UP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // -------------------------------------------------------------------------
  // --------------------------- PROTECTED METHODS ---------------------------
  // -------------------------------------------------------------------------

  @Override
  protected void build(Node headNode) {
    // The three boolean options map one to one onto the fields that isException and
    // isUnnecessaryParentheses read.
    _checkInlineConditional = getBooleanStoreValue(INLINE_CONDITIONAL);
    _checkNestedOperation = getBooleanStoreValue(NESTED_OPERATION);
    _checkOrderOperation = getBooleanStoreValue(ORDER_OF_OPERATION);
    // Only a stored scope of exactly 0 turns on return-only mode. Every other value leaves all
    // contexts checked.
    _checkReturnOnly = getIntStoreValue(CHECK_SCOPE) == 0;

    // Both helpers are inner classes that read this rule's fields and methods, so they are created
    // here after the fields are set.
    headNode.setNodeChecker(new ParenthesesChecker());
    headNode.setErrorDisplay(new ParenthesesError());
  }

  // -------------------------------------------------------------------------
  // --------------------------- PROTECTED METHODS ---------------------------
  // -------------------------------------------------------------------------

  private static final int[] NODE_TYPES = new int[] {
    IXASTNode.PARENTHESIZED_EXPRESSION,
  };

  /**
   * Registers parenthesized expressions as the only head node type, which the casts in check and
   * getErrors depend on.
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * Maps an operator to a precedence number on a scale where smaller binds tighter: 4
   * multiplicative, 5 additive, 6 shift, 7 relational, 8 equality, 9 to 11 bitwise, 12 &&, 13 ||.
   * An infix operator outside these tests falls through to the unary test and then to -1.
   */
  private static int getOperatorPrecedence(Object op) {
    if (op instanceof IXInfixExpression.Operator) {
      IXInfixExpression.Operator operator = (IXInfixExpression.Operator) op;
      if (IXInfixExpression.Operator.TIMES.equals(operator) || IXInfixExpression.Operator.DIVIDE.equals(operator) ||
          IXInfixExpression.Operator.REMAINDER.equals(operator)) {
        return 4;
      } else
        if (IXInfixExpression.Operator.PLUS.equals(operator) || IXInfixExpression.Operator.MINUS.equals(operator)) {
          return 5;
        } else
          if (IXInfixExpression.Operator.LEFT_SHIFT.equals(operator) ||
              IXInfixExpression.Operator.RIGHT_SHIFT_UNSIGNED.equals(operator) ||
              IXInfixExpression.Operator.RIGHT_SHIFT_SIGNED.equals(operator)) {
            return 6;
          } else
            if (IXInfixExpression.Operator.LESS.equals(operator) || IXInfixExpression.Operator.GREATER.equals(operator) ||
                IXInfixExpression.Operator.GREATER_EQUALS.equals(operator) || IXInfixExpression.Operator.LESS_EQUALS.equals(operator)) {
              return 7;
            } else
              if (IXInfixExpression.Operator.EQUALS.equals(operator) || IXInfixExpression.Operator.NOT_EQUALS.equals(operator)) {
                return 8;
              } else
                if (IXInfixExpression.Operator.AND.equals(operator)) {
                  return 9;
                } else
                  if (IXInfixExpression.Operator.XOR.equals(operator)) {
                    return 10;
                  } else
                    if (IXInfixExpression.Operator.OR.equals(operator)) {
                      return OR_PREC;
                    } else
                      if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator)) {
                        return COND_AND_PREC;
                      } else
                        if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)) {
                          return 13;
                        }
    }
    // Every prefix and postfix operator shares level 2. For -(x++) the levels are equal and not 11
    // or 12, so the parentheses are kept.
    if (op instanceof IXPrefixExpression.Operator || op instanceof IXPostfixExpression.Operator) {
      return 2;
    }

    // Return -1 if the expression can not be compared
    return -1;
  }

  /**
   * Places whole expressions on the same scale. Infix, prefix and postfix nodes are delegated to
   * their operator. Field access and -122 get 1, array access 2, cast and instance creation 3,
   * instanceof 7, conditional 13 and assignment 15. For example, (a ? b : c) || d compares 13 with
   * 13 and is kept.
   */
  private static int getPrecedence(IXExpression expr) {
    if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
      IXInfixExpression.Operator operator = ((IXInfixExpression) expr).getOperator();
      return getOperatorPrecedence(operator);
    } else
      if (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
        IXPrefixExpression.Operator operator = ((IXPrefixExpression) expr).getOperator();
        return getOperatorPrecedence(operator);
      } else
        if (expr.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
          IXPostfixExpression.Operator operator = ((IXPostfixExpression) expr).getOperator();
          return getOperatorPrecedence(operator);
        } else
          if (expr.getNodeType() == IXASTNode.FIELD_ACCESS) {
            return 1;
          } else
            if (expr.getNodeType() == -122) {
              return 1;
            } else
              if (expr.getNodeType() == IXASTNode.INSTANCEOF_EXPRESSION) {
                return 7;
              } else
                if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
                  return 15;
                } else
                  if (expr.getNodeType() == IXASTNode.CAST_EXPRESSION) {
                    return 3;
                  } else
                    if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
                      return 3;
                    } else
                      if (expr.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
                        return 13;
                      } else
                        if (expr.getNodeType() == IXASTNode.ARRAY_ACCESS) {
                          return 2;
                        }

    // Node types not listed return -1, which isUnnecessaryParentheses treats as a reason to keep
    // the parentheses.
    return -1;
  }

  /**
   * Produces at most one error per node, from the expression that ParenthesesChecker stored under
   * "ERROR". When the attribute is absent, the list is empty.
   */
  private final class ParenthesesError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(
        List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> jErrorList = new ArrayList<JtestError>();
      IXParenthesizedExpression errorExpression = (IXParenthesizedExpression) node.getAttribute("ERROR");
      if (errorExpression != null) {
        // The error is placed at the parenthesized expression itself and uses message 1 of the
        // rule template.
        jErrorList.add(new JtestError(
            getPosition(errorExpression), getErrorMessage(1)));
      }
      return toJtestErrorArray(jErrorList);
    }
  }
}
