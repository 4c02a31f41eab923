package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * False
 *    this.type != null &amp;&amp; this.type instanceof .. // False
 *    x != null || x instanceof ... // False
 * True
 *    (o == null)  ||  !(o instanceof test) // True
 *    o == null  ||  !(o instanceof test) // True
 * 
 *
 *  Reports a conditional expression whose left operand is a null check of a simple variable
 *  (x != null for &amp;&amp;, x == null for ||) and whose right operand is an instanceof test
 *  (negated for ||) on the same variable.
 * 
 */
public class NCIO
	extends JavaRule
	implements IJtestLogger
{
	/**
	 * Only infix expressions reach the checker, so check() can cast its node to IXInfixExpression
	 * without testing the type.
	 */
	private static final int[] HEAD_NODES = new int[]{ IXASTNode.INFIX_EXPRESSION }; // infix expressions

	private final class NullInstanceofChecker
		implements IJavaNodeChecker,IJtestLogger
	{
		public NullInstanceofChecker()
		{
		}

		/**
		 * Reports `x != null && x instanceof T` and `x == null || !(x instanceof T)`. In both, the
		 * null check adds nothing, because instanceof is already false for null.
		 */
		public CheckType.CType check( Node node, IXASTNode javanode )
		{
			IXInfixExpression infixExpr = (IXInfixExpression)javanode;
			IXInfixExpression.Operator op = infixExpr.getOperator();
			if( op == null ) {
				return ICheckerType.FALSE;
			}

			// The operator picks the pattern: && needs `!=` with a plain instanceof, and || needs
			// `==` with a negated instanceof. Any other operator, including `&` and `|`, is not
			// reported.
			boolean isAndOperator;
			if( IXInfixExpression.Operator.CONDITIONAL_AND.equals( op ) ) {
				isAndOperator = true;
			}
			else if( IXInfixExpression.Operator.CONDITIONAL_OR.equals( op ) ) {
				isAndOperator = false;
			}
			else {
				return ICheckerType.FALSE;
			}

			IXExpression lhs = infixExpr.getLeftOperand(); // must be like: x!=null (x==null for ||)
			IXExpression rhs = infixExpr.getRightOperand();// must be like: x instanceof test

			// This is null when the left operand is not a null check of a simple name. Such
			// expressions fall through to FALSE.
			IXSimpleName name = getNullCheckedVar( lhs, isAndOperator ); // find x

			if( name != null ) {
				rhs = RulesUtil.findExpression( rhs ); // remove parentheses
				if( rhs == null ) {
					return ICheckerType.FALSE;
				}
				// Both sides are compared by variable binding, not by identifier. `x` must
				// therefore resolve to the same variable in the null check and in the instanceof.
				IXVariableBinding vBind = RulesUtil.getVariableBinding( name ); // get binding of x
				if( !isNullBinding( vBind ) && (isAndOperator && isInstanceof( rhs, vBind ) || !isAndOperator && isNegatedInstanceof( rhs, vBind ) )) {
					String sName = name.getIdentifier();
					// The error is placed on the name in the null check, and that name's
					// identifier fills the message.
					JtestError error = new JtestError( getPosition( name ), getErrorMessage( 1, sName ) );
					node.setAttribute("ERROR", error);
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}

		/**
		 * Get the negated expression of the specified parent expression.
		 * 
		 * For example, "!(x)" returns x
		 */
		private IXExpression getNegatedExpression( IXExpression expr )
		{
			// Only a `!` prefix counts. Other prefix operators such as `-` or `~` give null, just
			// like non-prefix expressions.
			if( expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION ) { // prefix expression
				IXPrefixExpression prefExpr = (IXPrefixExpression)expr;
				IXPrefixExpression.Operator op = prefExpr.getOperator();
				if( IXPrefixExpression.Operator.NOT.equals( op ) ) {
					IXExpression operand = prefExpr.getOperand();
					// Parentheses inside the negation are removed, so `!(o instanceof T)` yields
					// the instanceof node itself.
					operand = RulesUtil.findExpression( operand );
					return operand;
				}
			}
			return null; // not a negate expression.
		}

		/**
		 * Check if the specified expression is `x != null` (or `x == null` when checkNotNull is false).
		 * If yes, return the x node.
		 */
		private IXSimpleName getNullCheckedVar( IXExpression expr, boolean checkNotNull )
		{
			// Unwrapping lets a parenthesized check such as `(o == null)` match.
			expr = RulesUtil.findExpression( expr );
			if( expr == null ) {
				warn( "Got null expression" );
				return null;
			}
			else if( expr.getNodeType() != IXASTNode.INFIX_EXPRESSION ) {
				return null; // must be infix expression(like:x!=null)
			}
			IXInfixExpression infixExpr = (IXInfixExpression)expr;
			// A chain such as `a != b != c` has extended operands and is never treated as a null
			// check.
			if( infixExpr.hasExtendedOperands() ) {
				return null; // more than two operands
			}

			IXInfixExpression.Operator op = infixExpr.getOperator();
			if (checkNotNull) {
				if( !IXInfixExpression.Operator.NOT_EQUALS.equals( op ) ) {
					return null; //  must be x!=null or null!=x
				}
			}
			else {
				if( !IXInfixExpression.Operator.EQUALS.equals( op ) ) {
					return null; //  must be x==null or null==x
				}
			}
			
			IXExpression lhs = infixExpr.getLeftOperand();
			lhs = RulesUtil.findExpression( lhs );
			IXExpression rhs = infixExpr.getRightOperand();
			rhs = RulesUtil.findExpression( rhs );
			// Either operand order is accepted (`x != null` or `null != x`). Only a simple name
			// qualifies, so `this.type != null` (a field access) is never reported.
			int lhsType = lhs.getNodeType();
			int rhsType = rhs.getNodeType();
			if( lhsType == IXASTNode.SIMPLE_NAME && rhsType == IXASTNode.NULL_LITERAL ) {
				return (IXSimpleName)lhs;
			}
			else if( lhsType == IXASTNode.NULL_LITERAL && rhsType == IXASTNode.SIMPLE_NAME ) {
				return (IXSimpleName)rhs;
			}
			else {
				return null; // neither one is expected
			}
		}

		private boolean isInstanceof( IXExpression expr, IXVariableBinding vBind )
		{
			return checkInstanceOf( expr, vBind );
		}

		/**
		 *  Check if the expression is a negated instanceof on the variable,
		 *  e.g. !(object instanceof test)
		 */
		private boolean isNegatedInstanceof( IXExpression expr, IXVariableBinding vBind )
		{
			// An expression that is not a `!` negation can never match, so false is returned at
			// once.
			if( getNegatedExpression( expr ) == null ) {
				return false;
			}
			expr = getNegatedExpression( expr );
			return checkInstanceOf( expr, vBind );
		}

		/**
		 * find `instanceof` expression on this.expression
		 * 
		 * @param expression expression
		 * @param vBinding variable binding for name
		 * 
		 * @return true if there is same one, else return false
		 */
		private boolean checkInstanceOf( IXExpression expression, IXVariableBinding vBinding )
		{
			// Both the plain form `x instanceof T` and the pattern form `x instanceof T t` are
			// matched. A left operand whose binding does not resolve never matches.
			if (expression.getNodeType() == IXASTNode.INSTANCEOF_EXPRESSION) { // instanceof expression
				IXInstanceofExpression instOfExpr = (IXInstanceofExpression)expression;
				IXExpression lhs = instOfExpr.getLeftOperand(); // should be foo
				// resolve variable binding of the left operand
				IXVariableBinding lhsBind = RulesUtil.getVariableBinding( lhs );
				if( !isNullBinding( lhsBind ) && lhsBind.equals( vBinding ) ) {
					return true;
				}
				else {
					return false;
				}
			}
			else if(expression.getNodeType() == IXASTNode.PATTERN_INSTANCEOF_EXPRESSION ) { // pattern instanceof expression
				IXPatternInstanceOfExpression patternInstanceOfExpression = (IXPatternInstanceOfExpression)expression;
				IXExpression lhs = patternInstanceOfExpression.getLeftOperand(); // should be foo
				// resolve variable binding of the left operand
				IXVariableBinding lhsBind = RulesUtil.getVariableBinding( lhs );
				if( !isNullBinding( lhsBind ) && lhsBind.equals( vBinding ) ) {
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
	}

	public NCIO( JtestRuleTemplate ruleTemplate )
	{
		super( ruleTemplate );
	}


	@Override
	protected void build( Node head_node )
	{
		head_node.setNodeChecker( new NullInstanceofChecker() );
		head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODES;
	}

}
