/*
 * Reports annotation type declarations whose names fail the regular expression configured through
 * the AbstractCheckName base. build installs AnnotChecker and AnnotError on a head node whose
 * types are limited to annotation type declarations. AnnotChecker returns TRUE when the name fails
 * isValidRegExp under the ignore-case setting and isValidMemberModifier accepts the declaration's
 * modifiers. AnnotError builds one error at the declaration's name, carrying the identifier and
 * the expression.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class NA extends AbstractCheckName {

	// annotation type declarations
	private final static int[] ANNOTATION_DECLS = {
		IXASTNode.ANNOTATION_TYPE_DECLARATION, };

	public NA(final JtestRuleTemplate rule_template) {
		super(rule_template);
	}

	/**
	 * build checker and error display
	 */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new AnnotChecker());
		head_node.setErrorDisplay(new AnnotError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return ANNOTATION_DECLS;
	}

	private final class AnnotError implements IJavaErrorDisplay {

		@SuppressWarnings("unchecked")
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			// The declaration is taken from the node's current Java node, not from the javanodes
			// list.
			IXASTNode astnode = node.getCurrentJavaNode();

			IXSimpleName name = null;
			final IXAnnotationTypeDeclaration decl = (IXAnnotationTypeDeclaration) astnode;
			name = decl.getName();

			// The error stays null when the declaration has no name.
			JtestError error = null;
			if (name != null) {
				// The negate setting picks message 2 instead of message 1. Both messages get the
				// same identifier and expression.
				if (!getNegate()) {
					error = new JtestError(
						getPosition(name), getErrorMessage(1, name.getIdentifier(), getRegExp()));
				}
				else {
					error = new JtestError(
						getPosition(name), getErrorMessage(2, name.getIdentifier(), getRegExp()));

				}
			}

			return toJtestErrorArray(error);
		}
	}

	private final class AnnotChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javanode) {
			final IXAnnotationTypeDeclaration astnode = (IXAnnotationTypeDeclaration) javanode;

			// The cast comes before this test, so it relies only on the head node types, not on
			// the node being real.
			if (astnode.isVirtualNode()) {
				return FALSE;
			}

			boolean ignore_case_sensitive = getIgnoreCase();
			// Both conditions must hold: a name that fails the expression is reported only when
			// the modifier test also accepts the declaration.
			if (!isValidRegExp(astnode.getName().getIdentifier(), ignore_case_sensitive)
					&& isValidMemberModifier(astnode.getModifiers())) {
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

}
