/*
 * Reports shifts of an integer value by a constant distance outside 0 to 31. ShiftChecker skips
 * any infix expression that is not <<, >> or >>>, whose left operand is not an integer type, or
 * whose right operand does not evaluate to a constant. On a hit it records the right operand and
 * the evaluated distance on the node. ShiftError then builds one error at that operand, with the
 * distance as the message argument.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Checks the shift distance of integer shifts.
 */
public class BSA extends JavaRule {
	
	
	/**
	 *  Checks for:
	 *  a<<num , a>>num , a>>>num
	 *  
	 *  where a is an integer and num is a constant outside the range 0..31 
	 */
	private static final class ShiftChecker implements IJavaNodeChecker {
		private static final String INTEGER = IJavaCommonTypeNames.JAVA_LANG_INTEGER;
			
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXInfixExpression infixExpr = (IXInfixExpression) javanode;
			IXInfixExpression.Operator oper = infixExpr.getOperator();
			
			// Every other infix operator, such as + or &, ends the check at once.
			if (!(IXInfixExpression.Operator.LEFT_SHIFT.equals(oper) || IXInfixExpression.Operator.RIGHT_SHIFT_SIGNED.equals(oper) || (IXInfixExpression.Operator.RIGHT_SHIFT_UNSIGNED.equals(oper)))) {
				return ICheckerType.FALSE;
			}
			
			// Parentheses are removed so that `(x) << 40` is judged by the type of x.
			IXExpression leftOper = infixExpr.getLeftOperand().getRidOfParenthesizedExpression();
			IXTypeBinding lBind = leftOper.resolveTypeBinding();
			// Passes when the binding is an integer type or its qualified name equals INTEGER, so
			// a boxed operand is also covered.
			if (!(lBind.isIntegerType()) && !(INTEGER.equals(lBind.getQualifiedName()))) {
				return ICheckerType.FALSE;
			}
			
			// The unstripped operand is kept as the error location, so for `x << (32)` the marker
			// covers the parentheses; only the stripped form is evaluated.
			IXExpression origOper = infixExpr.getRightOperand();
			IXExpression rightOper = origOper.getRidOfParenthesizedExpression();
			Long l;
			// A distance that is not a constant, or whose value is not a Long, ends in the catch
			// and is not flagged. A variable distance is therefore never reported.
			try {
				Number n = ExprEvaluateUtil.evaluateNumeric(rightOper);
				l = (Long) n;
			} catch (Exception e) {
				return ICheckerType.FALSE;
			}
			long lVal = l.longValue();
			
			// In-range distances pass: `x << 31` is fine, while `x << 32` and `x >> -1` go on to
			// be recorded with values 32 and -1.
			if (lVal >= 0 && lVal <= 31) {
				return ICheckerType.FALSE;
			}
			
			// These keys must match the ones ShiftError reads.
			node.setAttribute("ERR_NODE", origOper);
			node.setAttribute("VALUE", l);
			
			return ICheckerType.TRUE;
		}
	}
	
	private static final int[] INFIX_EXPRS = {
		IXASTNode.INFIX_EXPRESSION
	};
	
	static final int MIN_VALUE = 0;
	static final int MAX_VALUE = 31;
	
	/**
	 * Key read by ShiftError; the checker writes the same string as a literal.
	 */
	static final String VALUE = "VALUE";
	
	public BSA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new ShiftChecker());
		head_node.setErrorDisplay(new ShiftError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return INFIX_EXPRS;
	}
	
	/**
	 * Yields exactly one error per matched node, built from the two attributes the checker set.
	 */
	private final class ShiftError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			Long value = (Long) node.getAttribute(VALUE);
			IXASTNode errNode = (IXASTNode) node.getAttribute("ERR_NODE");
			JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1, value));
			
			return toJtestErrorArray(err);
		}

	}

}
