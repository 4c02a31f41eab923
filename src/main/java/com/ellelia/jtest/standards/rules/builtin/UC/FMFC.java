/*
 * Reports methods declared final inside a class that is itself final. NodeChecker runs on each
 * type declaration and builds one error per final method, placed at the method name with message 1
 * and taking the method and type names as arguments. It stores the list in the node attribute
 * ERRORS, which ErrorChecker later reads back and converts. The checker answers TRUE only when
 * that list is non-empty.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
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

public class FMFC extends JavaRule {

	private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION }; // type declarations

	public FMFC(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new ErrorChecker());
	}

	private final class NodeChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
			// Virtual nodes are skipped without resolving their binding.
			if (javaNode.isVirtualNode() ) {
				return ICheckerType.FALSE;
			}
			final List<JtestError> errors = new ArrayList<JtestError>();
			final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
			final IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
			// Without a type binding the modifiers cannot be read, so the type is not reported.
			if (XASTNodeUtil.isNullBinding(typeBinding)) {
				return ICheckerType.FALSE;
			}
			// only final classes are checked
			if (!XModifierUtil.isFinal(typeBinding.getModifiers())) {
				return ICheckerType.FALSE;
			}
			// An unresolved binding on any method abandons the whole type, dropping errors already
			// collected for it.
			for (final IXMethodDeclaration method : typeDeclaration.getMethods()) {
				final IXMethodBinding methodBinding = method.resolveBinding();
				if (XASTNodeUtil.isNullBinding(methodBinding)) {
					return ICheckerType.FALSE;
				}
				// report final methods of a final class
				if (XModifierUtil.isFinal(methodBinding.getModifiers())) {
					errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1, methodBinding.getName(), typeBinding.getName())));
				}
			}
			if (!errors.isEmpty()) {
				// The attribute key must match the one ErrorChecker reads.
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}

		}
	}

	private static final class ErrorChecker implements IJavaErrorDisplay {
		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) {
			// Relies on the list stored by NodeChecker for the same node under the key ERRORS.
			final List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
			return toJtestErrorArray(errors);
		}
	}

}
