/*
 * Reports every call named createStatement whose resolved declaring type is exactly
 * java.sql.Connection, placing the error on the method name. The checker runs on method invocation
 * nodes and stores at most one error under the "ERRORS" attribute for the default display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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

public class UPS extends JavaRule {

	private static final String METHOD_NAME = "createStatement";//$NON-NLS-1$
	/**
	 * Holds a fully qualified interface name, compared with the declaring class of the resolved
	 * method.
	 */
	private static final String PACKAGE_NAME = "java.sql.Connection";

	private final class UPSChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
				IXASTNode javaNode) throws Exception {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
			// The identifier is compared first, so the binding is resolved only for calls with the
			// right name.
			if (xMethodInvocation.getName().getIdentifier()
					.equals(METHOD_NAME)) {
				// An unresolved binding gives no finding and avoids dereferencing it below.
				if (isNullBinding(xMethodInvocation.resolveMethodBinding())) {
					return ICheckerType.FALSE;
				}
				// Arguments are not examined, so every createStatement overload declared on
				// Connection, such as createStatement(int, int), is reported too.
				if (xMethodInvocation.resolveMethodBinding()
						.getDeclaringClass().getQualifiedName()
						.equals(PACKAGE_NAME)) {
					errors.add(new JtestError(getPosition(xMethodInvocation
							.getName()), getErrorMessage(1)));
				}
			}

			// The list holds at most one entry here, since each invocation is examined once.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors); //$NON-NLS-1$
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}
	}

	public UPS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new UPSChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Restricting head nodes to invocations is what allows the unchecked cast in UPSChecker.
		return new int[]{IXASTNode.METHOD_INVOCATION};
	}
}
