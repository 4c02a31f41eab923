/*
 * Flags == and != comparisons that need no comparison at all. It flags three cases: one operand is
 * a boolean literal or a parenthesized boolean constant and the expression has the form x == true
 * or x != false; both operands reduce to boolean constants; or a final primitive variable is
 * compared with itself. The framework hands each infix expression to NodeChecker.check. That
 * method reduces both operands through getValueFromParenthesizedExpression, picks one case, stores
 * a single JtestError under "ERROR" and returns TRUE. Every other path returns FALSE without
 * touching the node.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.function.Consumer;

public class BCMP extends JavaRule {
    /* infix expressions */
    private static final int[] NODE_TYPES = {IXASTNode.INFIX_EXPRESSION};

    public BCMP(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // At most one error is stored per node, which matches the single-error display registered
        // next.
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    private class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            // Virtual nodes leave before the cast below, so only real infix expressions are
            // inspected.
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }
            IXInfixExpression infixExpression = (IXInfixExpression) javaNode;
            IXInfixExpression.Operator operator = infixExpression.getOperator();
            // Operators such as +, && or < return here, so every later step deals only with == or
            // !=.
            if (!List.of(IXInfixExpression.Operator.EQUALS, IXInfixExpression.Operator.NOT_EQUALS).contains(operator)) {
                return ICheckerType.FALSE;
            }

            // Only the simplification case uses this; the constant-versus-constant and
            // self-comparison reports ignore which operator was written.
            boolean bIsEqualsOperator = IXInfixExpression.Operator.EQUALS.equals(operator);
            IXExpression leftOperand = infixExpression.getLeftOperand();
            IXExpression rightOperand = infixExpression.getRightOperand();
            IXTypeBinding leftOperandTypeBinding = leftOperand.resolveTypeBinding();
            IXTypeBinding rightOperandTypeBinding = rightOperand.resolveTypeBinding();

            // Each value is TRUE, FALSE or null, where null means the operand does not reduce to a
            // boolean constant; the case chosen below depends on which of the two are null.
            Boolean leftOpBooleanValue = getValueFromParenthesizedExpression(leftOperand);
            Boolean rightOpBooleanValue = getValueFromParenthesizedExpression(rightOperand);

            /*
             * If user compares to literal "null", it is OK, and can't be converted to
             * isNull(), equals() or boolean comparison.
             */
            if (XASTNodeUtil.isNullBinding(leftOperandTypeBinding) || XASTNodeUtil.isNullBinding(rightOperandTypeBinding)) {
                return ICheckerType.FALSE;
            }

            // Stores the error for a given message index, with the operator symbol as the message
            // argument, so checkAndReportIfCanBeSimplified can report without knowing the node or
            // its position.
            Consumer<Integer> errorMessage1 = (msgIndex) -> node.setAttribute("ERROR", new JtestError(
                    getPosition(infixExpression),
                    getErrorMessage(msgIndex, operator.getSymbol())));

            /*
             * If both sides are reduced boolean literal, it will be
             * pure-equality comparison of boolean literal.
             */
            if ((leftOpBooleanValue != null) && (rightOpBooleanValue != null)) {
                // Message 2 takes no argument; for true != false both sides reduce, and the
                // operator does not change the outcome.
                node.setAttribute("ERROR", new JtestError(getPosition(infixExpression), getErrorMessage(2)));
                return ICheckerType.TRUE;
            }
            /*
             * At this point, at most one side of variable can be reduced to
             * boolean literal.
             * 
             * If one of the side can be reduced to boolean literal, we will be
             * comparing a boolean expression to a literal, in which case it can
             * potentially be simplified.
             */
            if (leftOpBooleanValue != null) {
                // The left side is tested first, so true == flag is handled here exactly as flag
                // == true is handled in the next branch.
                if (checkAndReportIfCanBeSimplified(bIsEqualsOperator, leftOpBooleanValue, errorMessage1)) {
                    return ICheckerType.TRUE;
                }
            } else if (rightOpBooleanValue != null) {
                // Reached only when the left side does not reduce; for flag != false the helper
                // reports, while for flag != true it returns false and the method ends with FALSE.
                if (checkAndReportIfCanBeSimplified(bIsEqualsOperator, rightOpBooleanValue, errorMessage1)) {
                    return ICheckerType.TRUE;
                }
            } else if ((leftOperand.getNodeType() == IXASTNode.SIMPLE_NAME /* simple name */)
                    && (rightOperand.getNodeType() == IXASTNode.SIMPLE_NAME)) {
                // The node type checks above make these casts valid; qualified names such as a.b
                // are not simple names and take none of these branches.
                IXSimpleName leftOp = (IXSimpleName) leftOperand;
                IXSimpleName rightOp = (IXSimpleName) rightOperand;

                // These bindings lead to the declared modifiers, which decide below whether the
                // variable is final: final int x compared as x == x is reported with message 2.
                IXBinding leftOpBinding = leftOp.resolveBinding();
                IXBinding rightOpBinding = rightOp.resolveBinding();
                /*
                 * Not able to resolve binding
                 */
                if (XASTNodeUtil.isNullBinding(leftOpBinding) || XASTNodeUtil.isNullBinding(rightOpBinding)) {
                    return ICheckerType.FALSE;
                }

                /*
                 * Compare a final variable of primitive type to itself.
                 * For example: x == x or x != x.
                 */
                if (leftOp.getIdentifier().equals(rightOp.getIdentifier()) && (leftOperandTypeBinding.isPrimitive())
                        && (XModifierUtil.isFinal(leftOpBinding.getModifiers()))) {
                    /*
                     * No matter what operator is used, it is always pure
                     * equality comparison.
                     */
                    node.setAttribute("ERROR", new JtestError(getPosition(infixExpression), getErrorMessage(2)));
                    return ICheckerType.TRUE;
                }
            }
            // Reached when no case applies, e.g. x == y with distinct names, a non-final x == x,
            // or flag == false.
            return ICheckerType.FALSE;
        }

        /**
         * Returns the boolean a side stands for, or null. A parenthesized expression counts only
         * when its resolved constant value is a Boolean, and a bare literal counts directly. Any
         * other form, such as an unparenthesized constant variable, yields null.
         */
        Boolean getValueFromParenthesizedExpression(IXExpression expression) {
            Boolean result = null;
            if (expression.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION /* parenthesized expression */) {
                final IXParenthesizedExpression parenthesizedExpression = (IXParenthesizedExpression) expression;
                final Object jtConstantExpressionValue = parenthesizedExpression.resolveConstantExpressionValue();
                if (jtConstantExpressionValue instanceof Boolean) {
                    result = (Boolean) jtConstantExpressionValue;
                }
            } else if (expression.getNodeType() == IXASTNode.BOOLEAN_LITERAL /* boolean literal */) {
                final IXBooleanLiteral booleanLiteral = (IXBooleanLiteral) expression;
                result = booleanLiteral.booleanValue();
            }
            return result;
        }

        boolean checkAndReportIfCanBeSimplified(boolean isEqualsOperator,
                                                boolean operandValue,
                                                Consumer<Integer> errorReporter) {
            // Both reported forms share message 1.
            int iErrorMessageIndex = 1;
            // x == true has the same value as x alone.
            if (isEqualsOperator && operandValue) {
                errorReporter.accept(iErrorMessageIndex);
                return true;
            }

            // x != false also has the same value as x; x == false and x != true fall through and
            // return false.
            if ((!isEqualsOperator) && (!operandValue)) {
                errorReporter.accept(iErrorMessageIndex);
                return true;
            }

            return false;
        }
    }
}
