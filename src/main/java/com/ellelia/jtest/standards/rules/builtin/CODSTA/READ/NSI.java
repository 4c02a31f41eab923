/*
 * Flags every instance initializer block, meaning any initializer not marked static. The framework
 * hands each INITIALIZER node to the node checker. A non-static block gets one error, placed at
 * its opening brace, which the single-error display then shows. Virtual nodes are skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA.READ;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <code>NSI</code> class
 * <p>
 * This an implementation of the NSI rule. 
 */
public class NSI extends JavaRule
{

	/**
	 * Configures this rule.
	 * 
	 * @param ruleTemplate
	 *            the rule template
	 */
	public NSI( JtestRuleTemplate ruleTemplate )
	{
		super( ruleTemplate );
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return NODE_TYPES;
	}

	@Override
	protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
	{
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
	
	private final class NodeChecker implements IJavaNodeChecker
	{
		@Override
		public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode )
		{
			// Virtual nodes have no real source block to point at, so they are never reported.
			if ( javaNode.isVirtualNode() )
			{
				return ICheckerType.FALSE;
			}
			IXInitializer initializer = (IXInitializer)javaNode; 
			if ( !initializer.isStaticInitializer() ) 
			{
				// Only one error is possible per initializer, so it is stored under the singular
				// "ERROR" key rather than as a list.
				node.setAttribute( "ERROR", new JtestError( getPosition( initializer.getBody().getOpenBrace() ), getErrorMessage( 1 ) ) );
				return ICheckerType.TRUE; 
			}

			return ICheckerType.FALSE;
		}
	}
	
	/**
	 * Restricts the head nodes to initializer blocks, so the cast to IXInitializer in the checker
	 * always matches.
	 */
	private static final int[] NODE_TYPES = { IXASTNode.INITIALIZER };
}
