/*
 * Flags == and != comparisons where either operand is the boolean literal true. Each
 * infix-expression head node gets a checker and the default single-error display. The checker
 * filters by operator and reads each operand through a helper that yields true only for a true
 * literal. On a match it stores a JtestError under the ERROR attribute and answers TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * UEQ - Comparison to Boolean Literal
 */
public class UEQ extends JavaRule {

    public UEQ(JtestRuleTemplate template) {
        super(template);
    }

    // infix expression nodes
    private static final int[] NODE_TYPES = new int[] { IXASTNode.INFIX_EXPRESSION };

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    /**
     * Each head node gets a fresh checker and the framework's default single-error display.
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    private class NodeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            IXInfixExpression infixExpression = (IXInfixExpression) javaNode;
            IXInfixExpression.Operator operator = infixExpression.getOperator();
            // Any other infix operator, such as && or <, ends the check here, so only equality and
            // inequality are examined.
            if (!List.of(IXInfixExpression.Operator.EQUALS, IXInfixExpression.Operator.NOT_EQUALS).contains(operator)) {
                return ICheckerType.FALSE;
            }
            boolean leftOpValue = getBooleanValue(infixExpression.getLeftOperand());
            boolean rightOpValue = getBooleanValue(infixExpression.getRightOperand());
            // Example: x == true gives a right value of true and is flagged. x != false gives
            // false on both sides and is not, since only a true literal counts.
            if ((leftOpValue || rightOpValue)) {
                // The error uses message index 1 and the position of the whole infix expression.
                node.setAttribute("ERROR", new JtestError(getPosition(infixExpression),getErrorMessage(1)));
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * A non-literal operand gives false, the same result as a false literal, so the caller
         * cannot tell the two apart.
         */
        private boolean getBooleanValue(IXExpression expression) {
            // only boolean literal nodes carry a value
            if (expression.getNodeType() != IXASTNode.BOOLEAN_LITERAL) {
                return false;
            }
            IXBooleanLiteral booleanLiteral = (IXBooleanLiteral) expression;
            return booleanLiteral.booleanValue();
        }
    }

}
