/*
 * Reports each named nested class declaration, one that is nested but neither anonymous nor local,
 * with one error at its simple name; virtual nodes, unresolved bindings and types whose binding is
 * not a class are skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class AUIC extends JavaRule {
	private final class NodeChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			// Virtual nodes are dropped before the cast and the binding lookup.
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();

			if (isNullBinding(typeBinding) || !typeBinding.isClass()) {
				return ICheckerType.FALSE;
			}
			// For class Outer { class Inner {} }, Inner is reported; a class declared inside a
			// method body is local and is not.
			boolean isInnerClass = !typeBinding.isAnonymous() && !typeBinding.isLocal() && typeBinding.isNested();
			IXSimpleName typeSimpleName = typeDeclaration.getName();

			if (isInnerClass) {
				// One JtestError, not a list, is stored under "ERROR", and the message receives
				// the class's simple name.
				node.setAttribute("ERROR",
						new JtestError(getPosition(typeSimpleName), getErrorMessage(1, typeSimpleName.getIdentifier())));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

	}

	/**
	 * Only type declarations reach the checker, which relies on this for its cast.
	 */
	private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

	public AUIC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

}
