/*
 * Naming check for enum declarations. build installs a checker that flags an enum whose identifier
 * fails the configured pattern while its modifiers pass the member-modifier filter. It also
 * installs an error display that turns a flagged node into one error at the name. Because the head
 * node types limit the walk to enum declarations, both inner classes cast the node to an enum
 * declaration without testing its type.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class NENUM extends AbstractCheckName {

	public NENUM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new EnumChecker());
		head_node.setErrorDisplay(new EnumError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return ENUM_DECLS;
	}

	private static final int[] ENUM_DECLS = { IXASTNode.ENUM_DECLARATION };

	private final class EnumChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXEnumDeclaration astnode = (IXEnumDeclaration) javanode;
			// Virtual nodes are never flagged, so they never reach the error display.
			if (astnode.isVirtualNode())
				return FALSE;

			if (!isValidRegExp(astnode.getName().getIdentifier(), getIgnoreCase())
					&& isValidMemberModifier(astnode.getModifiers()))
				return TRUE;
			return FALSE;
		}
	}

	private final class EnumError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			IXASTNode astnode = node.getCurrentJavaNode();

			IXSimpleName name = null;
			IXEnumDeclaration decl = (IXEnumDeclaration) astnode;
			name = decl.getName();

			JtestError error = null;
			if (name != null) {
				// Message 1 is used normally and message 2 when negate is set; both get the enum
				// identifier and the pattern as arguments.
				if (!getNegate()) {
					error = new JtestError(getPosition(name),
							getErrorMessage(1, name.getIdentifier(), getRegExp()));
				} else {
					error = new JtestError(getPosition(name),
							getErrorMessage(2, name.getIdentifier(), getRegExp()));
				}
			}
			// When the name is null the error stays null and is handed to toJtestErrorArray
			// unchanged.
			return toJtestErrorArray(error);
		}
	}
}
