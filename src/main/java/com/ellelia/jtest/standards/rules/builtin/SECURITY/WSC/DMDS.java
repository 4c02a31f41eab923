/*
 * Reports uses of Spring's DriverManagerDataSource in code that is not a JUnit test class. The
 * rule registers three node kinds, and the checker gets one node at a time. It first exempts nodes
 * whose enclosing class is a JUnit 3 TestCase or carries a JUnit annotation. It then applies a
 * test for each kind: a constructor call whose resolved type is that class, a method invocation
 * whose bean type name is that class, or a variable fragment of that type that
 * isFieldInjectedByFramework accepts. A node that passes its test gets a single error stored under
 * the ERROR attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

/**
 * Checks for usage of the {@code org.springframework.jdbc.datasource.DriverManagerDataSource} class
 * outside of JUnit test classes.
 */
public class DMDS extends LicensedJavaParameterizedRule implements IIOCRule {
	/**
	 * Names are compared by exact string equality, so only this class itself matches; a subclass
	 * has a different qualified name and is not reported.
	 */
	private static final String DRIVER_MANAGER_DATA_SOURCE_NAME = "org.springframework.jdbc.datasource.DriverManagerDataSource"; //$NON-NLS-1$

	public DMDS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Installs a {@link DMDSJavaChecker} for instance creations, bean method invocations and
	 * injected fields.
	 */
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// The checker receives every node whose kind is listed by getHeadNodeTypes and decides
		// separately for each node whether to report it.
		head_node.setNodeChecker(new DMDSJavaChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// class instance creation, method invocation, variable declaration fragment
		return new int[] { IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION, IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
	}

	private final class DMDSJavaChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node node, IXASTNode xJavaNode) {
			// Only a class declaration (type declaration) is checked for JUnit markers; code in enums
			// or annotation types is never exempted as test code.
			IXAbstractTypeDeclaration xEnclosingType = xJavaNode.getEnclosingType2();
			if (xEnclosingType.getNodeType() == IXASTNode.TYPE_DECLARATION) {
				IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) xEnclosingType;
				// Either JUnit marker exempts the whole class, so any matching node inside it
				// returns FALSE before its own kind is examined.
				if (JUnitUtil.isJUnit3TestCaseClass(xTypeDeclaration)) {
					return ICheckerType.FALSE;
				} else if (JUnitUtil.hasAnyJUnitAnnotation(xTypeDeclaration)) {
					return ICheckerType.FALSE;
				}
			}

			if (xJavaNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
				IXTypeBinding xTypeBinding = ((IXClassInstanceCreation) xJavaNode).resolveTypeBinding();
				// An unresolved type binding gives no name to compare, so the creation is not
				// reported.
				if (xTypeBinding == null) {
					return ICheckerType.FALSE;
				} else if (!isDMDSType(xTypeBinding.getQualifiedName())) {
					return ICheckerType.FALSE;
				}
			} else if (xJavaNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
				IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xJavaNode;
				// An empty bean name is rejected before the comparison, so invocations with no
				// bean type are skipped.
				String sBeanQualifiedName = getBeanQualifiedName(xMethodInvocation);
				if (sBeanQualifiedName.isEmpty() || !isDMDSType(sBeanQualifiedName)) {
					return ICheckerType.FALSE;
				}
			} else if (xJavaNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				IXVariableDeclarationFragment xVDF = (IXVariableDeclarationFragment) xJavaNode;
				IXVariableBinding xVariableBinding = xVDF.resolveBinding();
				// A variable whose type cannot be resolved has no binding and is not reported.
				if (xVariableBinding == null) {
					return ICheckerType.FALSE;
				}
				// The declared type decides the match: a variable declared as
				// DriverManagerDataSource matches, while one declared as javax.sql.DataSource does
				// not.
				String qualifiedName = xVariableBinding.getType().getQualifiedName();
				if (!isDMDSType(qualifiedName)) {
					return ICheckerType.FALSE;
				} else if (!isFieldInjectedByFramework(xVDF)) {
					return ICheckerType.FALSE;
				}
			}

			// Reached only after the node's own test has found DriverManagerDataSource; the error
			// is positioned at the whole node and uses message 1.
			node.setAttribute("ERROR", new JtestError(getPosition(xJavaNode), getErrorMessage(1)));
			return ICheckerType.TRUE;
		}

		private boolean isDMDSType(String qualifiedName) {
			// Calling equals on the constant makes a null name simply fail to match instead of
			// throwing.
			return DRIVER_MANAGER_DATA_SOURCE_NAME.equals(qualifiedName);
		}
	};
}
