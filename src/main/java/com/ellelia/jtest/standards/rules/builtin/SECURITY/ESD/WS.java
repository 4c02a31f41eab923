/*
 * Flags every string literal that contains the plain WebSocket scheme prefix. Only string literal
 * nodes are registered, and each hit is stored as a one-element error list under the "ERRORS"
 * attribute, which the default error display reports.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Avoid plain WebSockets -- ESD.WS
 */
public class WS extends JavaRule {
	public static final String WS_PREFIX = "ws://";

	/**
	 * Registered on string literal nodes only, so every node passed in is an IXStringLiteral.
	 */
	private final class WSChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javaNode) {
			IXStringLiteral xStringLiteral = (IXStringLiteral) javaNode;
			List<JtestError> errors = new ArrayList();
			String sString = xStringLiteral.getEscapedValue();
			if (sString.contains(WS_PREFIX)) {
				errors.add(new JtestError(getPosition(xStringLiteral), getErrorMessage(1)));
			}
			// A literal produces at most one error.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

	public WS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new WSChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// string literal nodes
		return new int[] {IXASTNode.STRING_LITERAL};
	}
}
