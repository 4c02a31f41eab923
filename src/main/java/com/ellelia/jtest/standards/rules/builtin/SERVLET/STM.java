/*
 * Reports servlet classes that list javax.servlet.SingleThreadModel among the interface types of
 * their declaration. The checker runs on each type declaration and skips virtual nodes and classes
 * that ServletRulesUtil does not accept. It stops at the first matching interface and stores one
 * JtestError naming the class under the node attribute "ERROR".
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <p>SingleThreadModel not allowed</p>
 *
 */
public class STM extends JavaRule
{
	private final class NodeChecker implements IJavaNodeChecker
	{
		@Override
		public CheckType.CType check(
			Node<IXASTNode, IXCompilationUnit> node,
			IXASTNode javaNode)
		{
			if(javaNode.isVirtualNode())
			{
				return FALSE;
			}

			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
			if(!ServletRulesUtil.isServletClass(typeDeclaration))
			{
				return FALSE;
			}

			// 实现了javax.servlet.SingleThreadModel接口
			List<IXType> interfaceTypes = typeDeclaration.superInterfaceTypes();
			// Only interface types written in this declaration are scanned; an interface reached
			// through a superclass or a super-interface is not seen here.
			for(IXType interfaceType : interfaceTypes)
			{
				IXTypeBinding typeBinding = interfaceType.resolveBinding();
				if(isNullBinding(typeBinding))
				{
					// An unresolved interface is skipped; the remaining interfaces are
					// still checked.
					continue;
				}

				// The comparison is against the full name "javax.servlet.SingleThreadModel", so an
				// interface with the same simple name in another package does not match.
				if(SINGLE_THREAD_MODEL.equals(typeBinding.getQualifiedName2()))
				{
					IXSimpleName typeDeclarationName = typeDeclaration.getName();
					node.setAttribute(
						"ERROR",
						new JtestError(
							getPosition(typeDeclarationName),
							getErrorMessage(1, typeDeclarationName.getIdentifier())));
					// Returning at the first match yields at most one error per class, even if the
					// interface appears twice.
					return TRUE;
				}
			}

			return FALSE;
		}
	}

	public STM(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
	{
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	// ------------------------------------------------------------------------
	// Data members
	// ------------------------------------------------------------------------

	// type declarations
	private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

	private static final String SINGLE_THREAD_MODEL = "javax.servlet.SingleThreadModel";
}
