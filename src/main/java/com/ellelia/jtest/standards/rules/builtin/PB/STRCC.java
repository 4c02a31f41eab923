/*
 * Flags print and println calls on a java.io.PrintStream type whose single argument contains an ==
 * or != comparison that has a + expression as a direct operand. For example, in println("a" + x ==
 * y) the whole left side is compared, not just x. For each method invocation, PrintChecker
 * collects the offending comparisons and stores them with the method name as node attributes.
 * PrintError later reads those attributes back and emits one error per comparison, showing how
 * Java grouped it. Check must therefore run on a node before its errors are read.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * PB_STRCC rule implementation.
 */
public class STRCC extends JavaRule {
    // method invocation nodes
    private static final int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };

    /** Attribute key holding the name of the reported print method. */
    private static final String METHOD_NAME = "METHOD_NAME";

    public STRCC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        // The checker and the error display share state only through the "ERRORS" and METHOD_NAME
        // attributes of the same head node.
        head_node.setNodeChecker(new PrintChecker());
        head_node.setErrorDisplay(new PrintError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // Head nodes are only method invocations, which is what lets PrintChecker.check cast its
        // node to IXMethodInvocation.
        return METH_INVS;
    }

    private final class PrintError implements IJavaErrorDisplay {
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            final List errors = new ArrayList();

            // The list is filled by PrintChecker.check; it is null when that node was never
            // flagged, and then no errors are added.
            List errorNodes = (List) node.getAttribute("ERRORS");

            if (errorNodes != null) {
                for (Iterator iter = errorNodes.iterator(); iter.hasNext();) {
                    final IXInfixExpression errorExpr = (IXInfixExpression) iter.next();
                    String interpretedExpr = getInterpretedExpression(errorExpr);
                    // Message 1 takes the print method name and the rendered comparison, e.g.
                    // "println" and ("a" + x) == y.
                    final String errorMessage = getErrorMessage(1, node.getAttribute(METHOD_NAME), interpretedExpr);
                    errors.add(new JtestError(getPosition(errorExpr), errorMessage));
                }
            }
            return toJtestErrorArray(errors);
        }

        /**
         * Wraps each infix operand in parentheses to expose the grouping: "a" + x == y renders as
         * ("a" + x) == y. It returns null when the expression has no operator.
         */
        private String getInterpretedExpression(IXInfixExpression errorExpr) {
            // infix operands are shown in parentheses
            final String lhs = (errorExpr.getLeftOperand().getNodeType() == IXASTNode.INFIX_EXPRESSION ? new StringBuilder(String.valueOf('(')).append(errorExpr.getLeftOperand()
                    .toString()).append(')').toString() : errorExpr.getLeftOperand().toString());
            final String rhs = (errorExpr.getRightOperand().getNodeType() == IXASTNode.INFIX_EXPRESSION ? new StringBuilder(String.valueOf('(')).append(errorExpr.getRightOperand()
                    .toString()).append(')').toString() : errorExpr.getRightOperand().toString());
            if (errorExpr.getOperator() == null)
                return null;
            return new StringBuilder(String.valueOf(lhs)).append(' ').append(errorExpr.getOperator().toString()).append(' ').append(rhs).toString();
        }
    }

    private final class PrintChecker implements IJavaNodeChecker {
        private final int[] INFIX_TYPE = { IXASTNode.INFIX_EXPRESSION };
        private final int[] IGNORE_TYPE = { IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.CONSTRUCTOR_INVOCATION };

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            final IXMethodInvocation methodInvocation = (IXMethodInvocation) javanode;

            // An unresolved binding means the declaring class cannot be checked, so the call is
            // never reported.
            if (isNullBinding(methodInvocation.resolveMethodBinding()))
                return ICheckerType.FALSE;

            if ("print".equals(methodInvocation.getName().getIdentifier())
                    || "println".equals(methodInvocation.getName().getIdentifier())) {
                IXMethodBinding mb = methodInvocation.resolveMethodBinding();
                // The declaring class is tested with isSuperClassContain against
                // java.io.PrintStream, so other classes' print or println methods are skipped.
                if (!isNullBinding(mb) && mb.getDeclaringClass().isSuperClassContain("java.io.PrintStream")) {
                    final List errors = findViolations(methodInvocation.arguments());
                    if (errors.isEmpty())
                        return ICheckerType.FALSE;
                    // Both attributes are set only when at least one violation exists, so
                    // PrintError never sees an empty list from this path.
                    node.setAttribute("ERRORS", errors);
                    node.setAttribute(METHOD_NAME, methodInvocation.getName().getIdentifier());
                    return ICheckerType.TRUE;
                }

            }
            return ICheckerType.FALSE;
        }

        private List findViolations(List<IXExpression> arguments) {
            final List<IXInfixExpression> violations = new ArrayList<IXInfixExpression>();
            // Only single-argument calls are examined; println() or calls with two or more
            // arguments yield no violations.
            if (arguments.size() != 1)
                return violations;
            // Outer parentheses are stripped first, so println(("a" + x == y)) is searched the
            // same as println("a" + x == y).
            IXExpression argument = arguments.get(0).getRidOfParenthesizedExpression();
            // Invocation node types are passed to getNodes as types to ignore, alongside the infix
            // type being sought.
            final Collection<IXASTNode> infixExpressions = getNodes(INFIX_TYPE, IGNORE_TYPE, argument);
            for (Iterator iter = infixExpressions.iterator(); iter.hasNext();) {
                IXInfixExpression expr = (IXInfixExpression) iter.next();
                // Only equality operators matter, because a + operand there means a concatenation
                // or sum is being compared as a whole.
                if (IXInfixExpression.Operator.EQUALS.equals(expr.getOperator())
                        || IXInfixExpression.Operator.NOT_EQUALS.equals(expr.getOperator())) {
                    IXExpression lhs = expr.getLeftOperand();
                    IXExpression rhs = expr.getRightOperand();
                    // The else-if adds a comparison once, even when both operands are +
                    // expressions.
                    if (lhs.getNodeType() == IXASTNode.INFIX_EXPRESSION
                            && IXInfixExpression.Operator.PLUS.equals(((IXInfixExpression) lhs).getOperator())) {
                        violations.add(expr);
                    } else if (rhs.getNodeType() == IXASTNode.INFIX_EXPRESSION
                            && IXInfixExpression.Operator.PLUS.equals(((IXInfixExpression) rhs).getOperator())) {
                        violations.add(expr);
                    }
                }
            }
            return violations;
        }

    }

}
