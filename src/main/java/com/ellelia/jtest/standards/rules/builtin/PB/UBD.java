/*
 * Flags float and double values used in compound assignments, increments and decrements, == and !=
 * comparisons, and arithmetic infix expressions. The framework runs the checker installed by build
 * on every node whose type getHeadNodeTypes lists. check picks a branch by node type, and the
 * createErrors overloads add a JtestError naming the operand's variable or literal token. If any
 * error was gathered, the list is stored on the node under "ERRORS" and TRUE is returned. Any
 * failed precondition returns FALSE at once, and errors gathered so far are dropped.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Checks if float or double values are used in arithmetic, increment/decrement or equality expressions.
 */
public class UBD extends JavaRule {
  /**
   * Holds no state of its own; a fresh error list is built on each call to check.
   */
  private final class UBDChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode xNode) {
      // Gathers the errors for this one node; it is attached to the node only if non-empty.
      List<JtestError> errors = new ArrayList<JtestError>();

      // assignment
      if (xNode.getNodeType() == IXASTNode.ASSIGNMENT) {
        IXAssignment xAssignment = (IXAssignment) xNode;
        // A plain "=" is not in the list, so a simple assignment such as d = 1.0 is never
        // reported.
        if (!ASSIGMENT_OPERATORS.contains(xAssignment.getOperator())) {
          return ICheckerType.FALSE;
        }

        IXExpression xLeftHandSide = xAssignment.getLeftHandSide();
        IXExpression xRightHandSide = xAssignment.getRightHandSide();

        if (xLeftHandSide == null || xRightHandSide == null) {
          return ICheckerType.FALSE;
        }

        // With false, only the left-hand target is named. For d += 1 with double d, d is reported.
        // For i += 2.5 with int i, the left side is not float, so nothing is added and check ends
        // with FALSE.
        if (!checkLeftRightSide(errors, xLeftHandSide, xRightHandSide, false)) {
          return ICheckerType.FALSE;
        }
      }

      // postfix expression
      if (xNode.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
        IXPostfixExpression xPostfixNode = (IXPostfixExpression) xNode;
        if (!POSTFIX_OPERATORS.contains(xPostfixNode.getOperator())) {
          return ICheckerType.FALSE;
        }

        IXExpression xOperand = xPostfixNode.getOperand();
        // Only a float or double operand counts, so i++ on an int returns FALSE.
        if (!isFloatOrDouble(xOperand)) {
          return ICheckerType.FALSE;
        }

        // A null simple name makes createErrors return false, so the whole check yields FALSE.
        if (!createErrors(errors, xOperand.getXSimpleName())) {
          return ICheckerType.FALSE;
        }
      }

      // prefix expression
      if (xNode.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
        IXPrefixExpression xPrefixNode = (IXPrefixExpression) xNode;
        if (!PREFIX_OPERATORS.contains(xPrefixNode.getOperator())) {
          return ICheckerType.FALSE;
        }

        IXExpression xOperand = xPrefixNode.getOperand();
        if (!isFloatOrDouble(xOperand)) {
          return ICheckerType.FALSE;
        }

        if (!createErrors(errors, xOperand.getXSimpleName())) {
          return ICheckerType.FALSE;
        }
      }

      // infix expression
      if (xNode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression xInfixExpression = (IXInfixExpression) xNode;

        // EQUALS and NOT_EQUALS are not in INFIX_OPERATORS, so a comparison runs only this block.
        // Only its left side can be reported: d == 0 names d, but 0 == d names nothing.
        if (IXInfixExpression.Operator.EQUALS.equals(xInfixExpression.getOperator()) || IXInfixExpression.Operator.NOT_EQUALS.equals(xInfixExpression.getOperator())) {
          IXExpression xLeftHandSide = xInfixExpression.getLeftOperand();
          IXExpression xRightHandSide = xInfixExpression.getRightOperand();
          if (xLeftHandSide == null || xRightHandSide == null) {
            return ICheckerType.FALSE;
          }
          if (!checkLeftRightSide(errors, xLeftHandSide, xRightHandSide, false)) {
            return ICheckerType.FALSE;
          }
        }

        if (INFIX_OPERATORS.contains(xInfixExpression.getOperator())) {
          // A non-empty extended list means a chain of three or more operands, such as a + b + c.
          if (xInfixExpression.extendedOperands().size() != 0) {
            List<IXExpression> xExtendedOperands = xInfixExpression.getAllOperands();
            List<IXOperator> xExtendedOperators = xInfixExpression.getAllOperators();

            // missing operators are skipped, any non-arithmetic operator stops the check
            for (IXOperator xExtendedOperator : xExtendedOperators) {
              // Every operator in the chain must be an arithmetic symbol, so x + y == z style
              // mixtures are skipped entirely.
              if (xExtendedOperator != null && !INFIX_SYMBOLS.contains(xExtendedOperator.getSymbol())) {
                return ICheckerType.FALSE;
              }
            }

            boolean bIsAnyFloat = false;
            for (IXExpression xExtendedOperand : xExtendedOperands) {
              if (isFloatOrDouble(xExtendedOperand)) {
                bIsAnyFloat = true;
                break;
              }
            }
            if (!bIsAnyFloat) {
              return ICheckerType.FALSE;
            }

            // Every operand must be a byte, short, int, long, float or double and reference no
            // non-primitive variable. Otherwise the whole chain is left unreported.
            for (IXExpression xExtendedOperand : xExtendedOperands) {
              if (!isPrimitiveNumber(xExtendedOperand)) {
                return ICheckerType.FALSE;
              }
              if (containNonPrimitiveVariable(xExtendedOperand)) {
                return ICheckerType.FALSE;
              }
            }

            // Only float or double operands are named. For x + y + 1.5 with int x and y, only the
            // literal token 1.5 is reported.
            for (IXExpression xExtendedOperand : xExtendedOperands) {
              if (!isFloatOrDouble(xExtendedOperand)) {
                continue;
              }

              if (!createOperandErrors(errors, xExtendedOperand)) {
                return ICheckerType.FALSE;
              }
            }

          }
          else {
            IXExpression xLeftHandSide = xInfixExpression.getLeftOperand();
            IXExpression xRightHandSide = xInfixExpression.getRightOperand();
            if (xLeftHandSide == null || xRightHandSide == null) {
              return ICheckerType.FALSE;
            }
            // With true, both sides may be reported. For i + d with int i and double d, only d is
            // named.
            if (!checkLeftRightSide(errors, xLeftHandSide, xRightHandSide, true)) {
              return ICheckerType.FALSE;
            }
          }
        }
      }

      // The list is non-empty only when a branch above added at least one error.
      if (errors.size() > 0) { // Fail
        // $$ Set the attribute ERRORS if errors is not empty.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }
  }

  private static List<IXAssignment.Operator> ASSIGMENT_OPERATORS = Arrays.asList(
      IXAssignment.Operator.PLUS_ASSIGN, IXAssignment.Operator.MINUS_ASSIGN,
      IXAssignment.Operator.REMAINDER_ASSIGN, IXAssignment.Operator.TIMES_ASSIGN,
      IXAssignment.Operator.DIVIDE_ASSIGN, IXAssignment.Operator.BIT_AND_ASSIGN,
      IXAssignment.Operator.BIT_OR_ASSIGN, IXAssignment.Operator.BIT_XOR_ASSIGN
      );

  private static List<IXPrefixExpression.Operator> PREFIX_OPERATORS = Arrays.asList(
      IXPrefixExpression.Operator.INCREMENT, IXPrefixExpression.Operator.DECREMENT
      );

  private static List<IXPostfixExpression.Operator> POSTFIX_OPERATORS = Arrays.asList(
      IXPostfixExpression.Operator.INCREMENT, IXPostfixExpression.Operator.DECREMENT
      );

  private static List<IXInfixExpression.Operator> INFIX_OPERATORS = Arrays.asList(
      IXInfixExpression.Operator.PLUS, IXInfixExpression.Operator.MINUS,
      IXInfixExpression.Operator.DIVIDE, IXInfixExpression.Operator.TIMES,
      IXInfixExpression.Operator.REMAINDER
      );

  /**
   * The string forms of the INFIX_OPERATORS, compared against operator symbols inside extended
   * chains.
   */
  private static List<String> INFIX_SYMBOLS = Arrays.asList("+", "-", "*", "/", "%");

  public UBD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Wires this rule's checker and the default error display to the head node.
   */
  @Override
  protected void build(Node headNode) {
    // $$ Specify the checker instance which checker the error.
    headNode.setNodeChecker(new UBDChecker());
    // $$ Specify your own error display format.
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // $$ The headNode node type is used to determine when to run check method in UBDChecker.
    // assignment, postfix, prefix and infix expressions
    return new int[] { IXASTNode.ASSIGNMENT, IXASTNode.POSTFIX_EXPRESSION, IXASTNode.PREFIX_EXPRESSION, IXASTNode.INFIX_EXPRESSION };
  }

  /**
   * Returns false when neither side is float or double, when either side is not a primitive
   * number, or when either side references a non-primitive variable. The left side is reported
   * whenever it is float or double. The right side is reported only when bReturnAlsoForRightSide
   * is set. Returns true otherwise, even if no error was added.
   */
  private boolean checkLeftRightSide(List<JtestError> errors, IXExpression xLeftHandSide, IXExpression xRightHandSide, boolean bReturnAlsoForRightSide) {
    if (!isFloatOrDouble(xLeftHandSide) && !isFloatOrDouble(xRightHandSide)) {
      return false;
    }

    // Both sides must be numeric primitives, so an expression with a boxed or object side is never
    // reported.
    if (isPrimitiveNumber(xLeftHandSide) && isPrimitiveNumber(xRightHandSide)) {
      if (containNonPrimitiveVariable(xLeftHandSide) || containNonPrimitiveVariable(xRightHandSide)) {
        return false;
      }

      if (isFloatOrDouble(xLeftHandSide)) {
        if (!createOperandErrors(errors, xLeftHandSide)) {
          return false;
        }
      }
      if (bReturnAlsoForRightSide && isFloatOrDouble(xRightHandSide)) {
        // The result of naming the right side becomes the result, so a right side that cannot be
        // named makes the check fail.
        return createOperandErrors(errors, xRightHandSide);
      }
      return true;
    }
    return false;
  }

  /**
   * Counts byte, short, int, long, float and double as numbers. A null binding, or a boolean, char
   * or void type, yields false.
   */
  private boolean isPrimitiveNumber(IXExpression expression) {
    IXTypeBinding xTypeBinding = expression.resolveTypeBinding();
    if (xTypeBinding != null) {
      if (xTypeBinding.isPrimitive()) {
        if (!xTypeBinding.isBooleanType() && !xTypeBinding.isCharType() && !xTypeBinding.isVoidType()) {
          return true;
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Names one float or double operand: a call by its receiver, a number literal by its token,
   * anything else by its simple name.
   */
  private boolean createOperandErrors(List<JtestError> errors, IXExpression xOperand) {
    // method invocation
    if (xOperand.getNodeType() == IXASTNode.METHOD_INVOCATION) {
      // A call such as v.getX() is reported under its receiver v. A call with no receiver, or with
      // a receiver that is not a simple name, returns false.
      return createErrors(errors, (IXMethodInvocation) xOperand);
    }
    // number literal
    else if (xOperand.getNodeType() == IXASTNode.NUMBER_LITERAL) {
      return createErrors(errors, (IXNumberLiteral) xOperand);
    }
    else {
      return createErrors(errors, xOperand.getXSimpleName());
    }
  }

  /**
   * Uses the name's fully qualified form as the variable text in the message.
   */
  private boolean createErrors(List<JtestError> errors, IXSimpleName xSimpleName) {
    if (xSimpleName == null) {
      return false;
    }
    return createErrors(errors, getPosition(xSimpleName), xSimpleName.getFullyQualifiedName());
  }

  private boolean createErrors(List<JtestError> errors, IXNumberLiteral xNumberLiteral) {
    if (xNumberLiteral == null) {
      return false;
    }

    // Integer literals are rejected, so only tokens such as 1.5 or 2f are reported.
    if (!xNumberLiteral.isDoubleValue() && !xNumberLiteral.isFloatValue()) {
      return false;
    }

    return createErrors(errors, getPosition(xNumberLiteral), xNumberLiteral.getToken());
  }

  private boolean createErrors(List<JtestError> errors, IXMethodInvocation xMethodInvocation) {
    IXExpression xOptionalExpression = xMethodInvocation.getExpression();

    // The receiver must be a bare simple name. Chains such as a.b.getX() or this.getX() are not
    // reported.
    if (xOptionalExpression == null || !(xOptionalExpression instanceof IXSimpleName)) {
      return false;
    }

    IXSimpleName xSimpleName = (IXSimpleName) xOptionalExpression;
    return createErrors(errors, xSimpleName);
  }

  /**
   * Always adds exactly one error, using message index 1 filled with the given name, and always
   * returns true.
   */
  private boolean createErrors(List<JtestError> errors, ErrorPosition position, String sVariableName) {
    errors.add(new JtestError(position, getErrorMessage(1, sVariableName)));
    return true;
  }

  /**
   * Returns true only for a float or double expression that references no non-primitive variable.
   */
  private boolean checkOperand(IXExpression xOperand) {
    if (!isFloatOrDouble(xOperand)) {
      return false;
    }

    if (containNonPrimitiveVariable(xOperand)) {
      return false;
    }

    return true;
  }

  /**
   * A null type binding counts as not float or double, so expressions that cannot be resolved are
   * never reported.
   */
  private boolean isFloatOrDouble(IXExpression xExpression) {
    IXTypeBinding xTypeBinding = xExpression.resolveTypeBinding();
    if (xTypeBinding == null) {
      return false;
    }

    if (xTypeBinding.isFloatType() || xTypeBinding.isDoubleType()) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Looks at the simple-name nodes returned for the expression and considers only those that are
   * variables. Method and type names are therefore ignored.
   */
  private boolean containNonPrimitiveVariable(IXExpression xExpression) {
    // simple names
    List<IXSimpleName> xSimpleNames = xExpression.getEnclosingNodes(new int[] { IXASTNode.SIMPLE_NAME });

    for (IXSimpleName xSimpleName : xSimpleNames) {
      if (xSimpleName.isVariable()) {
        IXTypeBinding xTypeBinding = xSimpleName.resolveTypeBinding();
        // A single variable of a non-primitive type, such as an Integer or an object, is enough to
        // return true.
        if (!xTypeBinding.isPrimitive()) {
          return true;
        }
      }
    }

    return false;
  }
}
