/*
 * Reports new BigInteger(...) or new BigDecimal(...) calls whose single argument denotes 0, 1 or
 * 10, and suggests ZERO, ONE or TEN instead. build installs only an error display, so every class
 * instance creation reaches BigIntegerInstanceError. That display calls getErrorInfo both to
 * filter the node and to build the message arguments.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 *  Intended :
 *  BigInteger a = BigInteger.ZERO
 *  BigInteger a = BigInteger.ONE
 *  BigInteger a = BigInteger.TEN
 *  BigDecimal a = BigDecimal.ZERO
 *  BigDecimal a = BigDecimal.ONE
 *  BigDecimal a = BigDecimal.TEN
 *  
 *  Warning :
 *  BigInteger a = new BigInteger( "0" )
 *  BigInteger a = new BigInteger( "1" )
 *  BigInteger a = new BigInteger( "10" )
 *  BigDecimal a = new BigDecimal( "0" )
 *  BigDecimal a = new BigDecimal( "1" )
 *  BigDecimal a = new BigDecimal( "10" )
 *  
 */
public class NIW
	extends JavaRule
{

	public NIW( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	@Override
	protected void build( Node<IXASTNode,IXCompilationUnit> head_node ) {
		head_node.setErrorDisplay( new BigIntegerInstanceError() );
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return new int[]{ IXASTNode.CLASS_INSTANCE_CREATION }; // class instance creations
	}

	/**
	 * Returns {suggested constant, qualified class name}, or null when there is no match. Step 1
	 * keeps the arguments only for a resolved BigInteger or BigDecimal type. Step 2 needs exactly
	 * one argument and reads its text from a string literal's value, a number literal's raw token,
	 * or a variable's String, Integer or Long constant value. Example: new BigDecimal("10") gives
	 * value "10", then TEN, then {"BigDecimal.TEN", "java.math.BigDecimal"}.
	 */
	public static String[] getErrorInfo( IXASTNode javanode )
	{
		List<IXExpression> args = null;
		String sErrClass = null;
		// Step1. get arguments from javanode
		if( javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION ) { // class instance creation
			IXClassInstanceCreation classInstCreation = (IXClassInstanceCreation)javanode;
			IXTypeBinding tb = classInstCreation.getType().resolveBinding();
			if( !isNullBinding( tb ) ) { // create BigInteger/BigDecimal
				String qn = tb.getQualifiedName();
				if( "java.math.BigInteger".equals( qn ) || "java.math.BigDecimal".equals( qn ) ) {
					sErrClass = qn;
					args = classInstCreation.arguments();
				}
			}
		}
		// Step2. check arguments of the instance creation.
		if( args != null && args.size() == 1 ) {
			String value = null;
			IXExpression exp = args.get( 0 );
			if( exp.getNodeType() == IXASTNode.STRING_LITERAL ) { // is a string: ""
				value = ((IXStringLiteral)exp).getLiteralValue();
			}
			else if( exp.getNodeType() == IXASTNode.NUMBER_LITERAL ) { // is a number
				// The raw token is compared exactly as written, so 10L, 0x1 or 1.0 do not equal
				// "0", "1" or "10" and produce no error.
				value = ((IXNumberLiteral)exp).getToken();
			}
			else if( exp.getNodeType() == IXASTNode.SIMPLE_NAME ) {  // this is a simple name
				IXSimpleName sn = (IXSimpleName)exp;
				if( sn.isVariable() ) {
					IXVariableBinding vb = (IXVariableBinding)sn.resolveBinding();
					// Any other constant type, such as Double or Character, or a variable with no
					// constant value leaves value null, and getExistedValue then returns null.
					Object constantValue = vb.getConstantValue();
					if( constantValue instanceof String ) {
						value = (String)constantValue;
					}
					else if( constantValue instanceof Integer ){
						value = ((Integer)constantValue).toString();
					}
					else if( constantValue instanceof Long ) {
						value = ((Long)constantValue).toString();
					}
				}
			}
			boolean isBigInt = "java.math.BigInteger".equals( sErrClass );
			String existedValue = getExistedValue( value, isBigInt);
			if( existedValue != null ) { // get it!
				if( isBigInt ) {
					return new String[]{ "BigInteger." + existedValue, sErrClass }; // class name
				}
				else {
					return new String[]{ "BigDecimal." + existedValue, sErrClass }; // class name
				}
			}
		}return null;
	}

	/**
	 * Matches exact text only, so "00", " 1" or a null value all return null; the string literal
	 * is the receiver of equals, so null input does not throw.
	 */
	private static String getExistedValue( String sValue, boolean bIsBigInt )
	{
		if( "0".equals( sValue ) ) {
			return "ZERO";
		}
		if( "1".equals( sValue ) ) {
			return "ONE";
		}
		if( "10".equals( sValue ) ) {
			return "TEN";
		}
		return null;
	}

	private final class BigIntegerInstanceError
		implements IJavaErrorDisplay
	{
		public BigIntegerInstanceError() {}

		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node )
			throws Exception
		{
			// The node to check comes from the framework node's current Java node, not from the
			// javanodes list.
			IXASTNode javanode = node.getCurrentJavaNode();
			String[] errMesgs = getErrorInfo( javanode );
			if( errMesgs != null ) {
				IXType type = null;
				if( javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION ) { // class instance creation
					IXClassInstanceCreation cic = (IXClassInstanceCreation)javanode;
					type = cic.getType();
				}
				// The error is placed on the type name of the creation expression, and errMesgs
				// supplies both message arguments.
				return toJtestErrorArray( new JtestError( getPosition( type ), getErrorMessage( 1, errMesgs ) ) );
			}
			return null;
		}
	}
}
