/*
 * Checks package declaration names against the configured pattern. build installs a checker that
 * flags a package whose name, as given by toString on the name node, fails the pattern under the
 * rule's case option. It also installs a display that reports one error at the name node. The
 * message number follows negate: 1 when off and 2 when on, each filled with the package name and
 * the pattern.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.JavaRegExpRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class PKG extends JavaRegExpRule {
	public PKG(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	private static final int[] NODE_TYPES = { IXASTNode.PACKAGE_DECLARATION };

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new PackageChecker());
		head_node.setErrorDisplay(new PackageError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	private final class PackageChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXPackageDeclaration pdecl = (IXPackageDeclaration) javanode;
			// There is no virtual-node test here, so every package declaration node that reaches
			// the checker is matched against the pattern.
			if (!isValidRegExp(pdecl.getName().toString(), getIgnoreCase()))
				return TRUE;
			return FALSE;
		}
	}

	private final class PackageError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			IXPackageDeclaration pdecl = (IXPackageDeclaration) node.getCurrentJavaNode();
			// The declaration is taken from the tree node's current node, and the javanodes list
			// is not consulted.
			JtestError error;
			if (!getNegate()) {
				error = new JtestError(getPosition(pdecl.getName()),
						getErrorMessage(1, pdecl.getName().toString(), getRegExp()));
			} else {
				error = new JtestError(getPosition(pdecl.getName()),
						getErrorMessage(2, pdecl.getName().toString(), getRegExp()));
			}
			return toJtestErrorArray(error);
		}
	}
}
