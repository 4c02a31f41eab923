package com.ellelia.jtest.standards.rules.builtin.CODSTA.READ;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IAfixOperator;
import com.ellelia.jtest.parser.api.java.IXAfixExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * <code>CID</code> Class
 * <p>             
 * This is an implementation of CID rule. 
 * 
 */
public class CID extends JavaRule
{
	@Override
	protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
	{
		headNode.setNodeChecker(new CIDChecker());
		headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
	}
	
	/**
	 * Configures this rule.
	 * 
	 * @param ruleTemplate
	 *            the rule template
	 */
	public CID( JtestRuleTemplate ruleTemplate )
	{
		super( ruleTemplate );
	}
	
	@Override
	protected int[] getHeadNodeTypes()
	{
		return new int[]{ IXASTNode.COMPILATION_UNIT };
	}

	private final class CIDChecker implements IJavaNodeChecker
	{

		@Override
		public CheckType.CType check( Node< IXASTNode, IXCompilationUnit > node, IXASTNode javaNode ) throws Exception
		{
			List< JtestError > errors = new ArrayList<>();
			
			IXCompilationUnit xCompilationUnit = (IXCompilationUnit)javaNode;			
			// A set is used so that a prefix or postfix node reached through several overlapping
			// ancestors is reported only once.
			Set<IXASTNode> resultSet = new HashSet<>();

			int[] nodeTypesToAdd = { 
			// first part of list of node types to include
			IXASTNode.ASSIGNMENT, 
			IXASTNode.ARRAY_ACCESS, 
			IXASTNode.PARENTHESIZED_EXPRESSION,
			IXASTNode.INFIX_EXPRESSION, 
			IXASTNode.METHOD_INVOCATION, 
			IXASTNode.SWITCH_EXPRESSION,
			IXASTNode.YIELD_STATEMENT };
			// The order of these steps matters. Removal must follow the first addition, and the
			// re-additions must follow the removal, or the re-added nodes would be discarded
			// again.
			resultSet.addAll( searchPrefixesAndPostfixes( xCompilationUnit, nodeTypesToAdd ) );

			int[] nodeTypesToRemove = { 
			// list of node types to exclude
			-113, 
			IXASTNode.WHILE_STATEMENT, 
			IXASTNode.FOR_STATEMENT, 
			IXASTNode.DO_STATEMENT, 
			IXASTNode.ENHANCED_FOR_STATEMENT };
			resultSet.removeAll( searchPrefixesAndPostfixes( xCompilationUnit, nodeTypesToRemove ) );

			int[] nodesToInclude = {
			// second part of list of node types to include if they are inside an excluded node
			IXASTNode.ARRAY_ACCESS,
			IXASTNode.ASSIGNMENT,
			IXASTNode.CONDITIONAL_EXPRESSION, 
			IXASTNode.METHOD_INVOCATION, 
			IXASTNode.VARIABLE_DECLARATION_STATEMENT, 
			IXASTNode.VARIABLE_DECLARATION_EXPRESSION };
			// Only prefix and postfix nodes lying under these node types inside an excluded node
			// are restored.
			resultSet.addAll( searchSpecifiedPrefixesAndPostfixes( xCompilationUnit, nodeTypesToRemove, nodesToInclude ) );

			// prefix or postfix operators inside infix expressions under nodes of type
			// IF_STATEMENT are included in the consideration set (even though their parent(s) may
			// be part of the set of excluded)
			resultSet.addAll( searchSpecifiedPrefixesAndPostfixes( xCompilationUnit, new int[] { 
				IXASTNode.IF_STATEMENT, }, new int[] { 
				IXASTNode.INFIX_EXPRESSION, }));
			// Errors are collected in hash-set iteration order, so their order is not tied to
			// source position.
			for ( Iterator<IXASTNode> iterator = resultSet.iterator(); iterator.hasNext(); ) {
				IXASTNode xNode = iterator.next();
				int nodeType = xNode.getNodeType();
				// Both search helpers only ever return nodes of types PREFIX_EXPRESSION and
				// POSTFIX_EXPRESSION, and both types are cast to IXAfixExpression.
				if ( nodeType == IXASTNode.PREFIX_EXPRESSION ) {
					checkOperators( errors, xNode );
				}

				if ( nodeType == IXASTNode.POSTFIX_EXPRESSION ) {
					checkOperators( errors, xNode );
				}
			}

			if ( errors.size() > 0 )
			{
				node.setAttribute( "ERRORS", errors );
				return ICheckerType.TRUE;
			
			}
			return ICheckerType.FALSE;
		}

		private void checkOperators( List< JtestError > errors, IXASTNode xNode )
		{
			IXAfixExpression xAfixExpression = (IXAfixExpression)xNode;
			IAfixOperator aOperator = xAfixExpression.getOperator();

			// Increments use message 1 and decrements use message 2. Any other operator adds no
			// error.
			if ( aOperator.IsIncrement() )
			{
				errors.add( new JtestError( getPosition( xNode ), getErrorMessage(1) ) );
			} else if ( aOperator.IsDecrement() ) {
				errors.add( new JtestError( getPosition( xNode ), getErrorMessage(2) ) );
			}
		}
		
		/**
		 * Collects every PREFIX_EXPRESSION or POSTFIX_EXPRESSION node found beneath any node of
		 * the given types.
		 */
		private Set< IXASTNode > searchPrefixesAndPostfixes( IXCompilationUnit xCompilationUnit, int[] generalTypes )
		{
			Set<IXASTNode> resultSet = new HashSet<>();
			
			List< IXASTNode > nodes = xCompilationUnit.findNodes( generalTypes );

			for ( Iterator< IXASTNode > iterator = nodes.iterator(); iterator.hasNext(); )
			{
				IXASTNode xNode = iterator.next();
				List< IXASTNode > subNodes = xNode.findNodes( new int[]{ 
						IXASTNode.PREFIX_EXPRESSION, 
						IXASTNode.POSTFIX_EXPRESSION } );
				resultSet.addAll( subNodes );
			}
			return resultSet;
		}
		
		/**
		 * Like the method above, but only looks beneath nodes of the specific types that lie
		 * within nodes of the general types.
		 */
		private Set< IXASTNode > searchSpecifiedPrefixesAndPostfixes( IXCompilationUnit xCompilationUnit, 
				int[] generalTypes, int[] specificTypes )
		{
			Set<IXASTNode> resultSet = new HashSet<>();
			List< IXASTNode > nodes = xCompilationUnit.findNodes( generalTypes );
			for ( Iterator< IXASTNode > iterator = nodes.iterator(); iterator.hasNext(); ) {
				IXASTNode xNode = iterator.next();
				List< IXASTNode > subResult = xNode.findNodes( specificTypes );
				for ( Iterator< IXASTNode > iterator1 = subResult.iterator(); iterator1.hasNext(); )
				{
					IXASTNode xSubNode = iterator1.next();
					List< IXASTNode > partialResults = xSubNode.findNodes( new int[]{ 
							IXASTNode.PREFIX_EXPRESSION, 
							IXASTNode.POSTFIX_EXPRESSION } );
					resultSet.addAll( partialResults );
				}
			}
			return resultSet;
		}		
	}
}
