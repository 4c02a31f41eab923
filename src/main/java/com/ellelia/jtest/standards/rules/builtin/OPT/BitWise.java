/*
 * Base class for rules that report a number literal that is a power of two, at least 2, used as an
 * operand of an infix expression whose operator text equals getOperator(). Each number literal is
 * parsed and tested; its infix parent is found past any enclosing parentheses, and the operator is
 * compared. When checkRightHandSideOnly() is true, the literal must be the right or an extended
 * operand and float or double expressions are skipped. NumberLiteralError reports message 1 at the
 * literal.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
 *  Base class for rules on bitwise operators applied to single-bit number literals.
 */
public abstract class BitWise extends JavaRule {
	// number literal
	private static final int[] HEAD_NODES = new int[]{
		IXASTNode.NUMBER_LITERAL
	};

	/**
	 * Upper limit on halvings; a parsed int needs at most 30 of them to reach 1.
	 */
	private static final int MAX_BIT = 32;

	protected BitWise(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new NumberLiteralChecker());
		head_node.setErrorDisplay(new NumberLiteralError());
	}

	/** 
	 * Whether only the right-hand (and extended) operands are checked.
	 */
	protected abstract boolean checkRightHandSideOnly();

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	/**
	 * Get the operator for this rule.
	 */
	protected abstract String getOperator();

	private final class NumberLiteralChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXNumberLiteral nliteral = (IXNumberLiteral)javanode;
			if (isValidNumber(nliteral.getToken())) {
				if (isValidError(nliteral)) {
					return ICheckerType.TRUE;
				}
			}
			// Literals that do not qualify give DONT_CARE rather than FALSE.
			return ICheckerType.DONT_CARE;
		}

		/**
		 * Strips parentheses from the operand and compares it by equals with the visited literal,
		 * so in x * (8) the right operand (8) still matches the literal 8.
		 */
		private boolean isNumberLiteral(IXExpression expParam, IXNumberLiteral nliteral) {
			if ((expParam == null) || (nliteral == null)) {
				return false;
			}
			IXExpression exp = RulesUtil.getRidOfParenthesizedExpression(expParam);
			if (exp == null) {
				return false;
			}
			if (exp.getNodeType() == IXASTNode.NUMBER_LITERAL) {
				IXNumberLiteral literal = (IXNumberLiteral)exp;
				if (literal.equals(nliteral)) {
					return true;
				}
			}
			return false;
		}

		private boolean isSameOperator(IXInfixExpression.Operator operator) {
			return operator.toString().equals(getOperator());
		}

		/**
		 * In x * 8 the parent is the infix expression, 8 is its right operand, and "*" is compared
		 * with getOperator(). When checkRightHandSideOnly() is false, only the operator is
		 * checked, so 8 * x also qualifies.
		 */
		private boolean isValidError(IXNumberLiteral nliteral) {
			IXASTNode parent = nliteral.getParent();
			// Climbs past enclosing parentheses so that the infix expression around (8) becomes
			// the parent.
			IXParenthesizedExpression outter = nliteral.expandToOutterParenthesizedExpression();
			if (outter != null) {
				parent = outter.getParent();
			}

			// infix expression
			if ((parent != null) && (parent.getNodeType() == IXASTNode.INFIX_EXPRESSION)) {
				IXInfixExpression infix = (IXInfixExpression)parent;
				if (!checkRightHandSideOnly()) {
					return isSameOperator(infix.getOperator());
				}

				// The float and double exclusion applies only in right-hand-side mode; the other
				// mode returns before this point.
				IXTypeBinding tbind = infix.resolveTypeBinding();
				if (tbind.isFloatType() || tbind.isDoubleType()) {
					return false;
				}
				IXExpression right = infix.getRightOperand();
				if (isNumberLiteral(right, nliteral)) {
					return isSameOperator(infix.getOperator());
				}
				else {
					// Extended operands are the third and later operands of a chained expression
					// such as a * b * 8.
					List<IXExpression> extra_list = infix.extendedOperands();
					for(IXExpression astnode: extra_list) {
						if (isNumberLiteral(astnode, nliteral)) {
							return isSameOperator(infix.getOperator());
						}
					}
				}
			}
			return false;
		}

		/**
		 * For "8": 8 is even and becomes 4, then 2, then 1, so it returns true; for "6": 6 becomes
		 * 3, which is odd, so it returns false. "1" and "0" return false. Tokens that parseInt
		 * rejects, such as "0x10" or "8L", throw, and the exception is caught and gives false.
		 */
		private boolean isValidNumber(String number) {
			try {
				int bit = 0;
				int num = Integer.parseInt(number);
				while(num > 0 && bit < MAX_BIT) {
					if (num % 2 > 0) {
						// not a power of two greater than one
						return false;
					}
					num = num / 2;
					++bit;
					if (num == 1) {
						return true;
					}
				}
			}
			catch (Exception e) {}

			return false;
		}

	}

	private final class NumberLiteralError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) throws Exception {
			// Reports at the node currently being visited, not at an entry of javanodes.
			IXNumberLiteral nliteral = (IXNumberLiteral)node.getCurrentJavaNode();
			JtestError error = new JtestError(getPosition(nliteral), getErrorMessage(1));
			return toJtestErrorArray(error);
		}
	}
}
