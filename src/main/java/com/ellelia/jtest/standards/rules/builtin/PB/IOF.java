/*
 * Reports integer division by a positive power-of-two literal whose dividend is a sum that
 * includes a variable, at the position of that sum's `+` operator. Each infix expression is a head
 * node, and build installs only IntegerCalculationError. Its getErrors performs every test: the
 * `/` operator, integer types on both operands, a literal divisor that is a power of two, and an
 * infix dividend. getValidPlusExpression then picks the `+` expression to report from the
 * dividend's infix expressions, and hasVariableArgument supplies the variable test.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class IOF  extends JavaRule{

    // infix expressions
    private static final int[] INFIX_EXPRS = new int[]{IXASTNode.INFIX_EXPRESSION};
    public IOF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setErrorDisplay(new IntegerCalculationError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return INFIX_EXPRS;
    }

    /**
     * Returns one error or null, and each failed condition falls through to null.
     */
    private final class IntegerCalculationError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            IXInfixExpression infix = (IXInfixExpression)node.getCurrentJavaNode();
            IXInfixExpression.Operator op = infix.getOperator();
            // Example: `(lo + hi) / 2` passes every test and is reported at its `+`, while `(lo +
            // hi) / 3` stops at the power-of-two test.
            if (IXInfixExpression.Operator.DIVIDE.equals(op)) {
                IXExpression left = infix.getLeftOperand();
                IXTypeBinding left_tb = left.resolveTypeBinding();
                // An unresolved left type ends the check with no error.
                if (!isNullBinding(left_tb)) {
                    // if left operand type is integer, continue
                    if (left_tb.isIntegerType()) {
                        // The divisor is compared after stripping parentheses, so `/ (4)` is
                        // treated like `/ 4`.
                        IXExpression right = infix.getRightOperand();
                        right = right.getRidOfParenthesizedExpression();
                        IXTypeBinding rightTypeBinding = right.resolveTypeBinding();
                        // If right operand type is integer, continue
                        if (!isNullBinding(rightTypeBinding) && rightTypeBinding.isIntegerType()) {
                            // number literal
                            if (right.getNodeType() == IXASTNode.NUMBER_LITERAL) {
                                // The literal's source token is parsed, not a computed constant
                                // value.
                                IXNumberLiteral num = (IXNumberLiteral)right;
                                String num_value = num.getToken();
                                int nvalue = -1;
                                try {
                                    // Tokens that Integer.parseInt rejects, such as `8L` or
                                    // `0x10`, throw NumberFormatException. The catch below logs
                                    // the exception and the method returns null.
                                    nvalue = Integer.parseInt(num_value);
                                    // The positive test excludes 0, since `0 & -1` is also 0 and
                                    // would otherwise pass the bit test.
                                    if (nvalue > 0) {
                                        // divisor is a power of two
                                        if ((nvalue & (nvalue - 1)) == 0) {
                                            // strip parentheses; the left operand must be an infix expression
                                            left = left.getRidOfParenthesizedExpression();
                                            if(left.getNodeType()!=IXASTNode.INFIX_EXPRESSION){
                                                return null;
                                            }
                                            // The search covers the dividend's own infix
                                            // expressions and any nested ones, in the order
                                            // findNodes returns them.
                                            List expressionList = left.findNodes(new int[]{IXASTNode.INFIX_EXPRESSION});
                                            IXInfixExpression validAddExpression = getValidPlusExpression(expressionList);
                                            if(validAddExpression==null){
                                                return null;
                                            }
                                            // The error is placed on the `+` operator token, not
                                            // on the whole division.
                                            return toJtestErrorArray(new JtestError(getPosition(validAddExpression.getXOperator()), getErrorMessage(1)));
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception in this block, including a parse failure, is
                                    // logged and treated as no error.
                                    debug(e);
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Element 0 must contain a simple name. The list is then scanned from its end, and the
         * last `+` expression in it is returned. For `(a + b) / 2` the list is [a + b], and it is
         * returned. For `(1 + 2) / 2` element 0 has no name, so null is returned.
         */
        private IXInfixExpression getValidPlusExpression(List<IXInfixExpression> expressionList){
            if(!expressionList.isEmpty()){
                //if the left most expression is not a variable, the calculation cannot change to bitwise
                if(!hasVariableArgument(expressionList.get(0))){
                    return null;
                }
                for(int i=expressionList.size()-1 ; i>=0 ; i--){
                    IXInfixExpression expression = expressionList.get(i);
                    if(IXInfixExpression.Operator.PLUS.isSameOperator(expression.getXOperator())){
                        return expression;
                    }
                }
                // if there comes a minus or other operator, the calculation cannot be changed to bitwise
                return null;
            }
            // An empty list yields no expression to report.
            return null;
        }
        
        /**
         * Any simple name counts; the name is not resolved, so a method or type name also
         * satisfies this test.
         */
        private boolean hasVariableArgument(IXInfixExpression expression){
            IXExpression parenthesisFreeExpression = expression.getRidOfParenthesizedExpression();
            List nodes = parenthesisFreeExpression.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            return (nodes.size()>0);
        }
    }
}
