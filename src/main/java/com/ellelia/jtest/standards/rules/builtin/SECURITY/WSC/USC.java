/*
 * Flags fields and local variables whose declared type is one of eight networking or permission
 * types. build installs NodeChecker, and check then runs on every variable declaration fragment
 * and single variable declaration node. check resolves the variable binding and drops parameters
 * and unresolved types. It then looks up the exact qualified type name in a constant map to pick a
 * message index. On a match it stores a JtestError under the "ERROR" attribute for the default
 * single error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Map;

public class USC extends JavaRule {
	private class NodeChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}

			IXSimpleName xSimpleName = null;
			IXVariableBinding xVariableBinding = null;

			// a single variable declaration, otherwise a variable declaration fragment
			if (javaNode.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
				IXSingleVariableDeclaration xSingleVariableDeclaration = (IXSingleVariableDeclaration) javaNode;
				xVariableBinding = xSingleVariableDeclaration.resolveBinding();
				xSimpleName = xSingleVariableDeclaration.getName();
			} else {
				IXVariableDeclarationFragment xVariableDeclarationFragment = (IXVariableDeclarationFragment) javaNode;
				xVariableBinding = xVariableDeclarationFragment.resolveBinding();
				xSimpleName = xVariableDeclarationFragment.getName();
			}

			// we care about only local variables and fields
			if (xVariableBinding.isParameter()) {
				return ICheckerType.FALSE;
			}

			IXTypeBinding xTypeBinding = xVariableBinding.getType();
			if (isNullBinding(xTypeBinding)) {
				return ICheckerType.FALSE;
			}

			// Only the declared type's own name is compared, with an exact string match, so
			// subclasses of the listed types are not reported. For example, a variable declared as
			// java.net.Socket yields index 6.
			Integer iErrorMessageIndex = NOT_RECOMMENDED_TYPE_NAMES_TO_MESSAGE_INDEX
					.get(xTypeBinding.getQualifiedName2());
			if (iErrorMessageIndex != null) {
				// The message gets two arguments: FIELD or VARIABLE, chosen by isField, and then
				// the identifier. For example, a field declared as ServerSocket named ss uses
				// message 7 with FIELD and "ss".
				node.setAttribute("ERROR", new JtestError(getPosition(xSimpleName), getErrorMessage(
						iErrorMessageIndex, xVariableBinding.isField()
								? Messages.FIELD
								: Messages.VARIABLE,
						xSimpleName.getIdentifier())));
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}
	}

	/**
	 * Variable declaration fragment and single variable declaration nodes
	 */
	private static final int[] HEAD_NODE_TYPES = new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
			IXASTNode.SINGLE_VARIABLE_DECLARATION};

	/**
	 * Each listed type has its own message index, from 1 to 8, which is passed straight to
	 * getErrorMessage. A type missing from this map is never reported.
	 */
	private static final Map<String, Integer> NOT_RECOMMENDED_TYPE_NAMES_TO_MESSAGE_INDEX = Map.of(
			"javax.net.ServerSocketFactory", 1,
			"javax.net.SocketFactory", 2,
			"java.net.HttpURLConnection", 3,
			"java.rmi.server.RMIClientSocketFactory", 4,
			"java.rmi.server.RMIServerSocketFactory", 5,
			"java.net.Socket", 6,
			"java.net.ServerSocket", 7,
			"java.security.Permission", 8);

	public USC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Returns the shared static array itself rather than a copy, so callers must not modify
		// it.
		return HEAD_NODE_TYPES;
	}
}
