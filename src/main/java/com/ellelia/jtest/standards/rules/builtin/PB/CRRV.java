/*
 * Flags calls to configured methods whose non-void result is thrown away. build installs
 * ReadChecker and ReadError on the head node and loads the checked-method list from the rule's
 * stored CHECKED_METHOD_LIST value, so build must run before any check reads _listCheckedMeths.
 * For each method invocation, the checker resolves the called method and matches it, or a method
 * it overrides, against the list. It then inspects the call's syntactic parent to decide whether
 * the result is consumed. ReadError reports at the call, passing its simple name to the message.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
 * <p>
 * <b>Rule: </b> Reports calls to the checked methods whose return value is not used.
 * </p>
 */
public class CRRV extends AbstractParameterizedRule
{
	private static final int[] METH_INVS =
	{ IXASTNode.METHOD_INVOCATION };

	/**
	 * Entries have the form qualified type, then '#', then the method definition; build fills the
	 * list, and it is null before that.
	 */
	private List<String> _listCheckedMeths = null;
	
	public static final String CHECKED_METHOD_LIST = "CHECKED_METHOD_LIST"; //$NON-NLS-1$
	/**
	 * Five ';'-separated entries, in the same type#definition form that containsMatch parses.
	 */
	public static final String DEFAULT = "java.io.InputStream#read();java.io.InputStream#read(byte[]);java.io.InputStream#read(byte[],int,int);java.io.InputStream#skip(long);java.io.DataInput#skipBytes(int)"; //$NON-NLS-1$
	public static final String SEPARATOR = ";"; //$NON-NLS-1$
	

	public CRRV( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
		
	}

	protected void build( Node head_node )
	{
		head_node.setNodeChecker( new ReadChecker() );
		head_node.setErrorDisplay( new ReadError() );
		
		// ListModel splits the stored string on SEPARATOR, so
		// "java.io.InputStream#read();java.io.InputStream#skip(long)" yields two entries.
		_listCheckedMeths = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_METHOD_LIST)).getList();
	}

	protected int[] getHeadNodeTypes()
	{
		return METH_INVS;
	}

	//
	// Inner classes
	//

	private final class ReadChecker implements IJavaNodeChecker
	{

		public CheckType.CType check( Node node, IXASTNode javanode ) {
			IXMethodInvocation methInv = (IXMethodInvocation) javanode;

			IXMethodBinding methBind = methInv.resolveMethodBinding();
			if( isNullBinding( methBind ) ) {
				return ICheckerType.FALSE;
			}

			// An unresolved return type leads to no report, just like an unresolved method
			// binding.
			IXTypeBinding retType = methBind.getReturnType();
			if( isNullBinding( retType ) ) {
				return ICheckerType.FALSE;
			}

			// A void method has no result to drop, and a non-void one is examined further only
			// when containsMatch finds it in the list.
			if( retType.isVoidType() || !containsMatch( methBind ) ) 
				return ICheckerType.FALSE;

			// Parentheses are skipped so that a parenthesised call that is assigned or returned
			// counts the same as the bare call.
			IXASTNode parent = RulesUtil.getNonParenParent( methInv );
			int parentType = parent.getNodeType();
			// A declaration initializer, an assignment or a return consumes the value; for
			// example, int n = in.read(); yields FALSE.
			if( parentType == -138 
					|| parentType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT
					|| parentType == IXASTNode.ASSIGNMENT
					|| parentType == IXASTNode.RETURN_STATEMENT )
				return ICheckerType.FALSE;

			// A comparison such as in.read() == -1 also counts as using the value, provided the
			// operator reports itself as a comparison; other infix operators fall through to a
			// report.
			if( parentType == IXASTNode.INFIX_EXPRESSION ) {
				IXInfixExpression infixExpr = (IXInfixExpression) parent;
				IXInfixExpression.Operator oper = infixExpr.getOperator();
				if( oper.isComparisonOperator() )
					return ICheckerType.FALSE;
			}
			
			// Any other parent, such as the expression statement in.skip(10);, is reported.
			return ICheckerType.TRUE;
		}

		/**
		 * Returns true when the invoked method, or any binding in its overridden-method list,
		 * matches an entry by both declaring class name and definition string.
		 */
		private boolean containsMatch( IXMethodBinding mbind ) {
			IXTypeBinding tbind = mbind.getDeclaringClass();
			if( isNullBinding( tbind ) )
				return false;

			int size = _listCheckedMeths.size();
			List<IXMethodBinding> overBinds = mbind.getOverriddenMethodBindingList( true, true ); 
			// The call's own binding is placed first, so a method declared directly in a listed
			// type is tried before the methods it overrides.
			overBinds.add( 0, mbind );
			int size2 = overBinds.size();
			for( int i = 0; i < size2; i++ ) {
				IXMethodBinding currBind = overBinds.get( i ); 
				String method_def = currBind.getMethodDefinition( false );
				IXTypeBinding type = currBind.getDeclaringClass( );
				// A binding without a resolvable declaring class is skipped rather than ending the
				// search.
				if( isNullBinding(type) )
					continue;
				String qualName = type.getQualifiedName( );

				for( int j = 0; j < size; j++ ) {
					String entry = _listCheckedMeths.get( j );
					// Each entry must contain '#', because with none poundPos is -1 and
					// substring(0, -1) throws. For "java.io.InputStream#read(byte[])", the type
					// part is "java.io.InputStream" and the definition part is "read(byte[])".
					int poundPos = entry.indexOf( '#' );
					String qualType = entry.substring( 0, poundPos ); 
					if( qualName.equals( qualType ) ) {
						String methDef2 = entry.substring(poundPos + 1 ); 
						// The definition part must equal getMethodDefinition(false) exactly.
						if( methDef2.equals( method_def ) )
							return true;
					}
				}
			}

			return false;
		}


	}

	private final class ReadError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors( List<IXASTNode> javanodes,
			Node<IXASTNode, IXCompilationUnit> node ) throws Exception
		{
			IXMethodInvocation methInv = (IXMethodInvocation) javanodes
				.get( 0 );
			// Only the first node is used, and the message parameter is the invoked method's
			// simple name.
			JtestError err = new JtestError( getPosition( methInv ), getErrorMessage( 1, methInv.getName( ).getIdentifier( ) ) );

			return toJtestErrorArray( err );
		}
	}
}
