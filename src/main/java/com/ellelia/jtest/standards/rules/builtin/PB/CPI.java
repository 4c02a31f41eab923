/*
 * Reports a String.indexOf call whose result is compared with 0 using an operator that excludes
 * index 0, e.g. s.indexOf(t) > 0 or 0 < s.indexOf(t). String.indexOf returns 0 for a match at the
 * start. The checker stores the comparison's operator node under "ERR_NODE", and ReadError places
 * the message at that node.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Check Position IndexOf.
 * 
 */
public class CPI extends JavaRule {

	private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION};

	public CPI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new ReadChecker());
		headNode.setErrorDisplay(new ReadError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private static final class ReadChecker implements IJavaNodeChecker {
		private final static String INDEX_OF = "indexOf";

		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXMethodInvocation methInv = (IXMethodInvocation) javanode;
			// The cheap name test runs before resolving the binding, so most calls are dropped
			// early.
			if (!INDEX_OF.equals(methInv.getName().getIdentifier())) {
				return FALSE;
			}

			IXMethodBinding methBind = methInv.resolveMethodBinding();
			if (isNullBinding(methBind)) {
				return FALSE;
			}

			IXTypeBinding tbind = methBind.getDeclaringClass();
			if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName())) {
				return FALSE;
			}

			// The enclosing infix expression is reported only when the call is directly its left
			// or right operand after parentheses are removed, as isComparePositive checks.
			IXASTNode encExpr = methInv.getEnclosingNode(IXASTNode.INFIX_EXPRESSION);
			if (encExpr == null) {
				return FALSE;
			}

			IXInfixExpression infixExpr = (IXInfixExpression) encExpr;

			if (isComparePositive(infixExpr, methInv)) {
				// The operator node, not the whole comparison, becomes the error position.
				node.setAttribute("ERR_NODE", infixExpr.getXOperator());
				return TRUE;
			}
			return FALSE;
		}

		/*
		 * returns true if the indexOf result is compared against 0 with
		 * '>' or '<=' (indexOf on the left) or '<' or '>=' (indexOf on the right)
		 */
		private static boolean isComparePositive(IXInfixExpression encExpr, IXMethodInvocation methInv) {
			IXInfixExpression.Operator oper = encExpr.getOperator();
			boolean isLeftMatch = false;
			boolean isRightMatch = false;
			IXExpression lhs = encExpr.getLeftOperand().getRidOfParenthesizedExpression();
			// The operands are compared by object identity, so only the very call node being
			// checked counts as a match.
			if (lhs == methInv) {
				isLeftMatch = true;
			}

			IXExpression rhs = encExpr.getRightOperand().getRidOfParenthesizedExpression();
			if (rhs == methInv) {
				isRightMatch = true;
			}

			Number num;
			// With indexOf on the left, the right side must evaluate to 0. Example: s.indexOf(t) >
			// 0 evaluates 0 and reports, while s.indexOf(t) > 1 evaluates 1 and does not. A right
			// side that is not a constant, such as a plain variable, throws and gives false.
			if (IXInfixExpression.Operator.GREATER.equals(oper) || IXInfixExpression.Operator.LESS_EQUALS.equals(oper)) {
				if (isLeftMatch) {
					try {
						num = ExprEvaluateUtil.evaluateNumeric(rhs);
					}
					catch (ValueCannotBeResolvedException e) {
						return false;
					}
					catch (VariableException e) {
						return false;
					}
					// intValue truncates, so a right side of 0.5 also counts as 0.
					if (num.intValue() == 0) {
						return true;
					}
				}
			}
			else if (IXInfixExpression.Operator.LESS.equals(oper) || IXInfixExpression.Operator.GREATER_EQUALS.equals(oper)) {
				// The mirror case is 0 < s.indexOf(t) or 0 >= s.indexOf(t), where the left side is
				// the constant being evaluated.
				if (isRightMatch) {
					try {
						num = ExprEvaluateUtil.evaluateNumeric(lhs);
					}
					catch (VariableException e) {
						return false;
					}
					catch (ValueCannotBeResolvedException e) {
						return false;
					}
					if (num.intValue() == 0) {
						return true;
					}
				}
			}
			return false;
		}
	}

	private final class ReadError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {

			// The checker stores the operator node under "ERR_NODE" before this display runs.
			IXASTNode errNode = (IXASTNode) node.getAttribute("ERR_NODE");
			JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1));
			return toJtestErrorArray(err);
		}
	}
}
