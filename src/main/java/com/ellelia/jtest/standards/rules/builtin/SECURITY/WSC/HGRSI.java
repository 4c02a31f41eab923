/*
 * Flags each method invocation named getRequestedSessionId whose receiver expression has the
 * static type javax.servlet.http.HttpServletRequest. build registers check as the checker for
 * method-invocation head nodes. check passes each node through a chain of early exits: no
 * receiver, an unresolved type, another type, or another name. Only when all pass does it attach a
 * one-element error list under "ERRORS" and return TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;

public class HGRSI extends LicensedJavaRule {

	public HGRSI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this::check);
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
		IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) javanode;

		IXExpression expression = ixMethodInvocation.getExpression();
		// An unqualified call such as getRequestedSessionId() made inside a class has no receiver
		// expression, so it is never reported.
		if (expression == null) {
			return ICheckerType.FALSE;
		}
		
		IXTypeBinding ixTypeBinding = expression.resolveTypeBinding();
		if (isNullBinding(ixTypeBinding)) {
			return ICheckerType.FALSE;
		}
		
		// The comparison is on the exact qualified name, so a receiver declared as a subtype or
		// wrapper of the request interface is skipped.
		if (!HTTP_SERVLET_REQUEST.equals(ixTypeBinding.getQualifiedName())) {
			return ICheckerType.FALSE;			
		}

		IXSimpleName name = ixMethodInvocation.getName();
		String identifier = name.getIdentifier();
		if (!GET_REQUESTED_SESSION_ID.equals(identifier)) {
			return ICheckerType.FALSE;
		}

		// Message index 1 is the only message this rule uses, and the error spans the whole
		// invocation.
		node.setAttribute("ERRORS", //$NON-NLS-1$
				Collections.singletonList(new JtestError(getPosition(ixMethodInvocation), getErrorMessage(1))));
		return ICheckerType.TRUE;
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		// method invocation nodes
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}

	private static final String HTTP_SERVLET_REQUEST = "javax.servlet.http.HttpServletRequest"; //$NON-NLS-1$
	private static final String GET_REQUESTED_SESSION_ID = "getRequestedSessionId"; //$NON-NLS-1$
}
