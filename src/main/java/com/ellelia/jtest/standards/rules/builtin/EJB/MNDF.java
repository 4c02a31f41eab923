/*
 * Reports a zero-parameter finalize method declared in a class that implements one of the
 * javax.ejb bean interfaces EntityBean, SessionBean or MessageDrivenBean. The checker drops
 * unresolved bindings and non-class types and tests the superinterfaces against a set of those
 * three types. It then walks the class's own body declarations. The first matching finalize stores
 * a single JtestError under "ERROR", which DefaultJavaSingleErrorDisplay reports.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class MNDF extends JavaRule {

    private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

    private static final String JAVAX_EJB_PACKAGE = "javax.ejb";
    private static final String ENTITY_BEAN = "EntityBean";
    private static final String SESSION_BEAN = "SessionBean";
    private static final String MESSAGE_DRIVEN_BEAN = "MessageDrivenBean";
    private static final String FINALIZE = "finalize";

	public MNDF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new EJBeanChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

	private class EJBeanChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
			IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration) javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
			// Anything that is not a class, such as an interface, is skipped before the
			// superinterface test.
			if (isNullBinding(typeBinding) || !typeBinding.isClass()) {
				return ICheckerType.FALSE;
			}
			// Rebuilt on each call to check; it holds the three bean interfaces the class must
			// have among its superinterfaces.
			IXTypeBinding.TypeSet ejbTypes = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
			ejbTypes.addClass(JAVAX_EJB_PACKAGE, ENTITY_BEAN);
			ejbTypes.addClass(JAVAX_EJB_PACKAGE, SESSION_BEAN);
			ejbTypes.addClass(JAVAX_EJB_PACKAGE, MESSAGE_DRIVEN_BEAN);
			// skip if type doesn't implements EJB interface.
			if (!typeBinding.isSuperInterfaceContain(ejbTypes, true)) {
				return ICheckerType.FALSE;
			}
			List<IXBodyDeclaration> bodyDeclarations = typeDeclaration.bodyDeclarations();
			for (IXBodyDeclaration xBodyDeclaration : bodyDeclarations) {
				// Virtual body declarations are skipped, so they cannot trigger a report.
				if (xBodyDeclaration.isVirtualNode()) {
					continue;
				}
				if (xBodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION) {
					IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) xBodyDeclaration;
					// Only the no-argument overload counts, so finalize(int) is ignored. The
					// return type and modifiers are not checked.
					if (methodDeclaration.getName().getIdentifier().equals(FINALIZE) &&
							methodDeclaration.parameters().size() == 0) {
						node.setAttribute("ERROR", new JtestError(getPosition(methodDeclaration.getName()),getErrorMessage(1)));
						// Returns on the first match, so at most one error is reported per class.
						return ICheckerType.TRUE;
					}
				}
			}
			return ICheckerType.FALSE;
		}
	}
}
