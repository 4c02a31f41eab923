/*
 * Flags casts to int of a product where one factor is a nextDouble call declared by
 * java.util.Random and the other factor has an integer type. The framework visits each cast
 * expression listed in CAST_EXPRS. build gives each one NextIntChecker to decide and NextIntError
 * to report, and neither keeps state between nodes.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 *  (int)(3*random.nextDouble())  //Error!
 *  (int)Math.ceil(3*random.nextDouble())  //Ok
 *  (int)Math.floor(3*random.nextDouble())  //Ok
 *  (int)Math.round(3*random.nextDouble())  //Ok
 *  
 *  大概思想为(int) lhs * Random.nextDouble() 或 (int) Random.nextDouble() * lhs  并且lhs是整数
 *  则为错误，否则非错误。
 */
public class NIVND
	extends JavaRule
{
	/**
	 * Rejects in steps: a non-primitive or non-int target type, a body that is not a
	 * multiplication, or more than two factors. Only then does it test both operand orders. For
	 * (int)(3*random.nextDouble()) the body is TIMES with 3 and nextDouble(), so the result is
	 * TRUE. For (int)Math.floor(3*random.nextDouble()) the body is a method call, so the result is
	 * FALSE.
	 */
	private static final class NextIntChecker
		implements IJavaNodeChecker
	{
		private static final String NEXT_DOUBLE = "nextDouble";
		private static final String RANDOM = "java.util.Random";
		private static final String INTEGER = IJavaCommonTypeNames.JAVA_LANG_INTEGER;

		public CheckType.CType check( Node node, IXASTNode javanode ) {
			IXCastExpression castExpr = (IXCastExpression)javanode;
			// Parentheses are stripped from the cast body, so (int)((3*r.nextDouble())) still
			// reaches the infix test.
			IXExpression expr = castExpr.getExpression().getRidOfParenthesizedExpression();
			IXType type = castExpr.getType();
			// type cast must be ( int ) expression
			if( !type.isPrimitiveType() ) {
				return ICheckerType.FALSE;
			}
			if( !IXPrimitiveType.INT.equals( ((IXPrimitiveType)type).getPrimitiveTypeCode() ) ) {
				return ICheckerType.FALSE;
			}
			// the expression must be a multiplication of two operands
			if( expr.getNodeType() != IXASTNode.INFIX_EXPRESSION ) { // infix expression
				return ICheckerType.FALSE;
			}
			IXInfixExpression infixExpr = (IXInfixExpression)expr;
			IXInfixExpression.Operator oper = infixExpr.getOperator();
			if( !IXInfixExpression.Operator.TIMES.equals( oper ) ) {
				return ICheckerType.FALSE;
			}
			// A chain like 3*r.nextDouble()*2 keeps its third factor in extendedOperands, so any
			// extra factor makes the node not match.
			List<IXExpression> extendOpers = infixExpr.extendedOperands();
			if( extendOpers.size() != 0 ) {
				return ICheckerType.FALSE;
			}
			IXExpression lhs = infixExpr.getLeftOperand().getRidOfParenthesizedExpression();
			IXExpression rhs = infixExpr.getRightOperand().getRidOfParenthesizedExpression();
			// Either order matches, nextDouble()*n or n*nextDouble(), and parentheses around each
			// factor are removed first.
			if( isNextDouble( lhs ) && isInt( rhs ) || isNextDouble( rhs ) && isInt( lhs ) ) {
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}


		/**
		 * Accepts whatever the binding reports as an integer type, plus the boxed
		 * java.lang.Integer by exact qualified name; other boxed types fail the name test.
		 */
		private static boolean isInt( IXExpression expr ) {
			IXTypeBinding tb = expr.resolveTypeBinding();
			if( tb.isIntegerType() ) {
				return true;
			}
			String name = tb.getQualifiedName();
			if( INTEGER.equals( name ) ) {
				return true;
			}
			return false;
		}

		/**
		 * The identifier test runs before binding resolution. An unresolved binding returns false,
		 * and so does a nextDouble whose declaring class is not exactly java.util.Random.
		 */
		private static boolean isNextDouble( IXExpression expr ) {
			if( expr.getNodeType() != IXASTNode.METHOD_INVOCATION ) { // method invocation
				return false;
			}
			IXMethodInvocation methInv = (IXMethodInvocation)expr;
			if( !NEXT_DOUBLE.equals( methInv.getName().getIdentifier() ) ) {
				return false;
			}
			IXMethodBinding methBind = methInv.resolveMethodBinding();
			if( isNullBinding( methBind ) ) {
				return false;
			}
			IXTypeBinding tbind = methBind.getDeclaringClass();
			if( !RANDOM.equals( tbind.getQualifiedName() ) ) {
				return false;
			}
			return true;
		}
	}

	private static final int[] CAST_EXPRS = new int[]{ IXASTNode.CAST_EXPRESSION }; // cast expressions

	public NIVND( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}


	@Override
	protected int[] getHeadNodeTypes() {
		return CAST_EXPRS;
	}


	@Override
	protected void build( Node head_node ) {
		head_node.setNodeChecker( new NextIntChecker() );
		head_node.setErrorDisplay( new NextIntError() );
	}

	/**
	 * Places the error at the first node in the list and uses message 1 with no arguments.
	 */
	private final class NextIntError
		implements IJavaErrorDisplay
	{
		public NextIntError() {
		}

		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node ) throws Exception {
			JtestError error = new JtestError( getPosition( javanodes.get( 0 ) ), getErrorMessage( 1 ) );
			return toJtestErrorArray( error );
		}
	}
}
