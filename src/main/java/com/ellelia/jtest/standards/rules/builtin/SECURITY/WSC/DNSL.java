/*
 * Finds places in a type declaration where a host name from an InetAddress lookup is tested with a
 * boolean-returning String method. The checker collects all method invocations in the type and
 * keeps the zero-argument getHostName and getCanonicalHostName calls on InetAddress. A lookup
 * chained straight into a String test is reported at once. A lookup that is not nested in any
 * other invocation and is assigned or used as an initializer has its target variable recorded.
 * checkHostNames then reports String tests called on any recorded variable, and all errors go into
 * one list stored under the ERRORS attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks that host names obtained by DNS lookups are not used in boolean String checks.
 */
public class DNSL extends LicensedJavaRule {

	private final class DNSLookupChecker implements IJavaNodeChecker
	{
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration typeDecl = (IXTypeDeclaration)javanode;
			// The same list is passed to checkHostNames later, so both the lookups and the later
			// tests on stored host names are searched within this one type declaration.
			List<IXMethodInvocation> methInvs = typeDecl.findNodes( METH_INV );
			List<IXMethodInvocation> dnsMethInvs = getDNSMethInvs( methInvs );
			// With no lookups in the type there is nothing to record or report, so the rest of the
			// scan is skipped.
			if ( dnsMethInvs.isEmpty() )
				return FALSE;
			List<IXVariableBinding> hostNameBinds = new ArrayList<IXVariableBinding>( );
			List<JtestError> errors = new ArrayList<JtestError>( );
			for ( Iterator<IXMethodInvocation> iter = dnsMethInvs.iterator(); iter.hasNext(); )
			{
				IXMethodInvocation dnsMethInv = iter.next();
				List enclMethInvs = dnsMethInv.getEnclosingNodes( METH_INV );
				int size = enclMethInvs.size();
				// A lookup not nested in any other invocation can only have its result stored; for
				// example, String h = addr.getHostName(); records the binding of h.
				if ( size == 0 )
				{
					IXVariableBinding varBind = getAssignedBind( dnsMethInv );
					if ( !isNullBinding( varBind ) )
						hostNameBinds.add( varBind );
				}
				else
				{
					// Only the first enclosing invocation in the returned list is examined; a
					// nested lookup that is not that invocation's receiver is neither recorded nor
					// reported.
					IXMethodInvocation enclMethInv = (IXMethodInvocation)(enclMethInvs.get( 0 ));

					if ( isChainedMethInv( dnsMethInv, enclMethInv ) )
					{
						// A boolean String method called directly on the looked-up host name, e.g.
						// addr.getHostName().equals( arg )
						if ( isCheckedStringMethod( enclMethInv ) )
						{
							IXSimpleName name = enclMethInv.getName();
							errors.add( new JtestError( DNSL.this.getPosition( name ), getErrorMessage( 1 ) ) );
						}
					}

				}

			}
			// This runs after every lookup has been processed, so a recorded field is matched
			// wherever it is tested in the type.
			checkHostNames( methInvs, hostNameBinds, errors );
			if ( !errors.isEmpty() )
			{
				node.setAttribute( "ERRORS", errors );
				return TRUE;
			}
			return FALSE;
		}

		private void checkHostNames(
			List<IXMethodInvocation> methInvs,
			List<IXVariableBinding> hostNameBinds,
			List<JtestError> errors )
		{
			for ( Iterator<IXMethodInvocation> iter = methInvs.iterator(); iter.hasNext(); )
			{
				IXMethodInvocation methInv = iter.next();
				// Invocations nested inside another invocation are skipped here, so only top-level
				// calls on a recorded variable, such as h.startsWith(x), are checked.
				if ( !methInv.getEnclosingNodes( METH_INV ).isEmpty() )
					continue;
				IXExpression expr = methInv.getExpression();
				// A call with no receiver expression, such as an unqualified method of this class,
				// cannot be made on a host-name variable.
				if ( expr == null )
					continue;
				IXVariableBinding varBind = RulesUtil.getVariableBinding( expr );
				if ( !isNullBinding( varBind ) )
				{
					// The match is by variable binding, so the same variable recorded by two
					// lookups still produces one error per test call.
					if ( hostNameBinds.contains( varBind ) )
					{
						if ( isCheckedStringMethod( methInv ) )
						{
							IXSimpleName name = methInv.getName();
							errors.add( new JtestError( DNSL.this.getPosition( name ), getErrorMessage( 1 ) ) );
						}
					}
				}
			}
		}

		private IXVariableBinding getAssignedBind( IXASTNode node )
		{
			IXExpression var = null;
			// An enclosing assignment takes precedence: if one exists but the lookup is not in its
			// right-hand side, the declaration fragment is not consulted and null is returned.
			IXAssignment assign = node.getEnclosingNode( new int[] { IXASTNode.ASSIGNMENT } );
			if ( assign != null )
			{
				IXExpression rhs = assign.getRightHandSide();
				// For example, h = addr.getHostName() yields the binding of the left-hand side h.
				if ( RulesUtil.isWithinNode( node, rhs ) )
					var = assign.getLeftHandSide();
			}
			else
			{
				IXVariableDeclarationFragment varDeclFrag = node.getEnclosingNode( VAR_DECL_FRAG );
				if ( varDeclFrag != null )
				{
					IXExpression init = varDeclFrag.getInitializer();
					// The initializer must contain the lookup, so String h = addr.getHostName()
					// records h.
					if ( (init != null) && RulesUtil.isWithinNode( node, init ) )
						var = varDeclFrag.getName();
				}
			}
			if ( var != null )
			{
				// The result may still be a null binding, which the caller filters out with
				// isNullBinding.
				return RulesUtil.getVariableBinding( var );
			}
			return null;
		}

		private List<IXMethodInvocation> getDNSMethInvs( List<IXMethodInvocation> methInvs )
		{
			List<IXMethodInvocation> hostNameMethInvs = new ArrayList<IXMethodInvocation>( );
			for ( Iterator<IXMethodInvocation> iter = methInvs.iterator(); iter.hasNext(); )
			{
				IXMethodInvocation methInv = iter.next();
				if ( isGetHostName( methInv ) )
					hostNameMethInvs.add( methInv );
			}
			return hostNameMethInvs;
		}

		/**
		 * Determine if the nested method invocation is a nested expression of
		 * the enclosing method invocation.
		 */
		private boolean isChainedMethInv( IXMethodInvocation methInv, IXMethodInvocation enclMethInv )
		{
			// True only when the lookup itself is the receiver, as in
			// addr.getHostName().equals(x); in x.equals(addr.getHostName()) the lookup is an
			// argument and the result is false.
			IXExpression expr = enclMethInv.getExpression();
			if ( expr != null )
			{
				expr = RulesUtil.findExpression( expr );
				return expr.equals( methInv );
			}
			return false;
		}

		/**
		 * Determine if method invocation's declaring class is java.lang.String
		 * and the return type is boolean.
		 */
		private boolean isCheckedStringMethod( IXMethodInvocation methInv )
		{
			IXMethodBinding methBind = methInv.resolveMethodBinding();
			if ( !isNullBinding( methBind ) )
			{
				IXTypeBinding typeBind = methBind.getDeclaringClass();
				String sQN = typeBind.getQualifiedName2();
				if ( IJavaCommonTypeNames.JAVA_LANG_STRING.equals( sQN ) )
				{
					// Any String method that returns boolean qualifies, such as equals, startsWith
					// or contains; compareTo returns int and is ignored.
					return methBind.getReturnType().isBooleanType();
				}
			}
			return false;
		}

		private boolean isGetHostName( IXMethodInvocation methInv )
		{
			IXMethodBinding methBind = methInv.resolveMethodBinding();
			if ( !isNullBinding( methBind ) )
			{
				String sName = methBind.getName();
				if ( GET_CANONICAL_HOST_NAME.equals( sName ) || GET_HOST_NAME.equals( sName ) )
				{
					// Requiring no parameters excludes any same-named overload that takes
					// arguments.
					if ( methBind.getParameterTypes().length == 0 )
					{
						IXTypeBinding typeBind = methBind.getDeclaringClass();
						return isInetAddress( typeBind );
					}
				}
			}
			return false;
		}

		private boolean isInetAddress( IXTypeBinding typeBind )
		{
			// The declaring class is accepted when java.net.InetAddress appears in the class
			// hierarchy list built for it.
			List<IXTypeBinding> hier = typeBind.getTypeHierarchyList( IXTypeBinding.CLASS, true, true );
			return typeBind.isHierarchyContain( hier, JAVA_NET_INETADDRESS );
		}
	}

	// type declaration
	private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

	// method invocation
	private static final int[] METH_INV = new int[] { IXASTNode.METHOD_INVOCATION };

	// variable declaration fragment
	private static final int[] VAR_DECL_FRAG = new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };

	private static final String JAVA_NET_INETADDRESS = "java.net.InetAddress";

	private static final String GET_CANONICAL_HOST_NAME = "getCanonicalHostName";

	private static final String GET_HOST_NAME = "getHostName";

	public DNSL( JtestRuleTemplate ruleTemplate )
	{
		super( ruleTemplate );
	}

	@Override
	protected void build( Node head_node )
	{
		head_node.setNodeChecker( new DNSLookupChecker() );
		head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODES;
	}
}
