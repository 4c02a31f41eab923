/*
 * Reports constructors declared public inside types that are neither public nor member classes.
 * The checker resolves each type declaration's binding, decides whether the type qualifies, and
 * then walks its methods. It collects one error per explicitly declared public constructor and
 * stores the list under the "ERRORS" attribute. ErrorChecker reads that same attribute back to
 * produce the displayed errors, so the two classes must agree on the key.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA.READ;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an implementation of PCTOR rule. 
 */
public class PCTOR extends JavaRule
{
	/**
	 * Configures this rule.
	 * 
	 * @param ruleTemplate
	 *            the rule template
	 */
	public PCTOR( JtestRuleTemplate ruleTemplate )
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
		headNode.setErrorDisplay(new ErrorChecker());
	}

	/**
	 * It only reads back the list the node checker stored, so it assumes check returned TRUE and
	 * set "ERRORS" first.
	 */
	private static final class ErrorChecker implements IJavaErrorDisplay
	{
		@Override
		public List<IJtestError> getErrors( List< IXASTNode > javaNodes, Node<IXASTNode, IXCompilationUnit> node )
		{
			@SuppressWarnings( "unchecked" )
			List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
			return toJtestErrorArray( errors );
		}
	}
	
	private final class NodeChecker implements IJavaNodeChecker
	{
		@Override
		public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode )
		{
			if ( javaNode.isVirtualNode() )
			{
				return ICheckerType.FALSE;
			}
			List<JtestError> errors = new ArrayList<JtestError>();
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
			// An unresolved type binding means modifiers and nesting cannot be known, so the type
			// is treated as compliant.
			if ( XASTNodeUtil.isNullBinding( typeBinding ) )
			{
				return ICheckerType.FALSE;
			}
			
			// A member class counts as inner, while anonymous and local classes do not. For
			// example, a package-private top-level class or a local class inside a method is
			// checked, but a nested member class is exempt whatever its access.
			final boolean isInnerClass = typeBinding.isNested() && !typeBinding.isAnonymous() && !typeBinding.isLocal();
			final int modifiers = typeBinding.getModifiers();
			final boolean isPublic = XModifierUtil.isPublic( modifiers );

			if ( !isInnerClass && !isPublic )
			{
				IXMethodDeclaration[] declarations = typeDeclaration.getMethods();
				for ( IXMethodDeclaration method : declarations )
				{
					IXMethodBinding methodBinding = method.resolveBinding();
					// An unresolved method binding stops the whole type with FALSE. Errors already
					// gathered for earlier constructors of this type are then not reported.
					if ( XASTNodeUtil.isNullBinding( methodBinding ) )
					{
						return ICheckerType.FALSE;
					}
					
					IXSimpleName methodSimpleName = method.getName();					
					// The isDefaultConstructor check leaves out a constructor the binding marks as
					// default, so only constructors explicitly written public are flagged.
					if ( method.isConstructor() && !methodBinding.isDefaultConstructor() &&
							XModifierUtil.isPublic( methodBinding.getModifiers() ))
					{
						errors.add(	new JtestError( getPosition( methodSimpleName ), getErrorMessage( 1, methodBinding.getMethodDefinition(false) ) ) );
					}
				}
			}

			if ( !errors.isEmpty() )
			{
				// The attribute is set only when there is at least one error, so ErrorChecker
				// always finds a non-empty list.
				node.setAttribute( "ERRORS", errors );
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}
	}
	private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };
}
