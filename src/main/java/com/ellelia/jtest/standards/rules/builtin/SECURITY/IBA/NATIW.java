/*
 * Attaches a Checker to each type-declaration node. The Checker scans the type's method
 * declarations and matches calls to private native methods by resolved binding. It stores any
 * errors it builds on the node under the "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports non-private native methods, and private native methods once for every call after the first.
 */
public class NATIW extends LicensedJavaRule
{

	public NATIW(JtestRuleTemplate ruleTemplate) 
	{
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) 
	{
		head_node.setNodeChecker(new Checker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() 
	{
		// Only type declarations are head nodes, so check receives each one and casts it without
		// testing.
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}

	private final class Checker implements IJavaNodeChecker
	{
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) 
		{
			IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
			List<IXMethodDeclaration> methDecList = typeDecl.findNodes(new int[] { IXASTNode.METHOD_DECLARATION });
			List errors = new ArrayList();

			// Invocations are looked up lazily, only once a private native method appears, and the
			// list is reused for every later private native method in the same type.
			List<IXMethodInvocation> methInvList = null;
			for (IXMethodDeclaration methDecl : methDecList) 
			{
				int mods = methDecl.getModifiers();
				if (XModifierUtil.isNative(mods)) 
				{
					if (XModifierUtil.isPrivate(mods))
					// Native method is private
					{
						if (methInvList == null) {
							methInvList = typeDecl
									.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
						}
						// Calls are matched by resolved binding; the first match is skipped and
						// each later one adds an error at the declaration name. So three calls
						// give two errors, and zero or one call gives none.
						boolean neverCalled = true;
						for (IXMethodInvocation methInv : methInvList) {
							if (methInv.resolveMethodBinding().equals(methDecl.resolveBinding())) {
								if (neverCalled) {
									neverCalled = false;
								} else {
									errors.add(new JtestError(getPosition(methDecl.getName()),
											getErrorMessage(1, methDecl.getName().getIdentifier())));
								}
							}
						}
					} else 
					{
						// Non-private native methods are reported once, whether or not they are
						// called.
						errors.add(new JtestError(getPosition(methDecl.getName()), getErrorMessage(1, methDecl
								.getName().getIdentifier())));
					}
				}
			}
			// Errors are attached only when at least one was found; otherwise FALSE is returned
			// and the node is left unchanged.
			if(!errors.isEmpty()) 
			{
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			
			return ICheckerType.FALSE;
		}
	}
}
