/*
 * Flags misnamed listener registration methods in serializable bean classes. BeanClassChecker
 * accepts a type whose simple name ends in "Bean", that is a java.io.Serializable subtype and that
 * has a public no-argument constructor. Method declarations are examined through a node chained
 * after that type node. MethodChecker flags single-parameter add/remove methods that take a
 * java.util.EventListener subtype but are not named after that type, and MethodError reports the
 * name the method should have.
 */
package com.ellelia.jtest.standards.rules.builtin.BEAN;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.List;

public final class BLNC extends JavaRule
{
	/**
	 * Builds the report for a flagged method, passing the expected name as the message argument:
	 * for addHandler(ActionListener l) that argument is "addActionListener".
	 */
	private final class MethodError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node )
		{
			
			final IXMethodDeclaration mdecl = (IXMethodDeclaration)node.getCurrentJavaNode();
			final IXSimpleName method = mdecl.getName();
			final String method_name = method.getIdentifier();
			
			final List<IXSingleVariableDeclaration> params = mdecl.parameters();
			
			// Takes the first parameter without a size check, relying on MethodChecker flagging
			// only methods with exactly one parameter.
			final IXSingleVariableDeclaration param = params.get( 0 );
			final IXVariableBinding vb = param.resolveBinding();
			JtestError error = null;
			if( !isNullBinding(vb) ) {
				final IXTypeBinding tb = vb.getType();
				if( !isNullBinding(tb) ) {
					final String type_name = tb.getName();
					String true_method_name = type_name;
					// Any name that does not start with "add" gets the "remove" prefix, because
					// the checker only flags names with one of the two prefixes.
					if( method_name.startsWith("add") ) {
						true_method_name = "add" + true_method_name;
					} else {
						true_method_name = "remove" + true_method_name;
					}
					error = new JtestError( 
						getPosition( method ), getErrorMessage(1, true_method_name ) );
				}
			}
			// error is still null here when the parameter's variable or type binding did not
			// resolve.
			return toJtestErrorArray( error );
		}
	}
	
	private static final class MethodChecker implements IJavaNodeChecker
	{
		public CheckType.CType check( final Node node, final IXASTNode javanode )
		{
			final IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
			final IXSimpleName method = mdecl.getName();
			final String method_name = method.getIdentifier();
			// Other method names, parameter counts and unresolved bindings all fall through to
			// DONT_CARE, so only listener-style methods can be flagged.
			if(method_name.startsWith("add") || method_name.startsWith("remove")) {
				final List<IXSingleVariableDeclaration> params = mdecl.parameters();
				if( params.size()==1 ) {
					final IXSingleVariableDeclaration param = params.get( 0 );
					final IXVariableBinding vb = param.resolveBinding();
					if( !isNullBinding(vb) ) {
						final IXTypeBinding tb = vb.getType();
						if( !isNullBinding(tb) ) {
							final IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true );
							
							final String[] CLASS_ARRAY    = { "java.util" };
							final String[] LISTENER_ARRAY = { "EventListener" };
							
							// The parameter's type hierarchy must contain a type equal to
							// java.util.EventListener; methods taking other types, such as
							// addItem(String s), are never flagged.
							if( RulesUtil.containEquals(tbs, CLASS_ARRAY, LISTENER_ARRAY) ) {
								final String listener_name = tb.getName();
								// Either exact form passes: removeKeyListener(KeyListener k)
								// returns DONT_CARE, while addKey(KeyListener k) returns TRUE.
								if( !method_name.equals("add"+listener_name) &&
									!method_name.equals("remove"+listener_name) ) {
									return ICheckerType.TRUE;
								}
							}
						}
					}
				}
			}
			return ICheckerType.DONT_CARE;
		}
	}
	
	private static final class BeanClassChecker implements IJavaNodeChecker
	{
		public CheckType.CType check( final Node node, final IXASTNode javanode )
		{
			final IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
			final IXTypeBinding tb = tdecl.resolveBinding();
			// Without a resolved binding the supertype test below cannot run, so the type is
			// rejected.
			if( isNullBinding(tb) ) {
				return ICheckerType.FALSE;
			}

			final IXSimpleName name = tdecl.getName();
			final String type_name = name.getIdentifier();
			
			// All three conditions are required: a name ending in "Bean", a java.io.Serializable
			// supertype and a public no-argument constructor.
			if( type_name.endsWith("Bean") && RulesUtil.isSuperInterface(tb,"java.io","Serializable",true) ) {
				boolean bFound = TypeUtil.havePublicNonArgConstructor( tdecl );
				if( bFound ) {
					return ICheckerType.TRUE;
				}	
			}
			return ICheckerType.FALSE;
		}
	}
	
	// type declarations
	private static final int[] HEAD_NODES = new int[]{ IXASTNode.TYPE_DECLARATION };
	public BLNC( final JtestRuleTemplate ruleTemplate )
	{
		super( ruleTemplate );
	}

	@Override
	protected void build( final Node head_node )
	{
		// method declarations
		final Node method = new Node<IXASTNode, IXCompilationUnit>( IXASTNode.METHOD_DECLARATION, this,
			head_node.getFilePath() );
		method.setNodeChecker( new MethodChecker() );
		method.setErrorDisplay( new MethodError() );
		
		// The method node is attached through head_node.next after the bean checker is set on the
		// type node.
		head_node.setNodeChecker( new BeanClassChecker() );
		head_node.next( method );

	}
	@Override
	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODES;
	}

}
