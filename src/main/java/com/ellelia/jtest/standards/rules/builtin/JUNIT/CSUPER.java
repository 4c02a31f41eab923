/*
 * Reports setUp and tearDown methods that override a superclass method but contain no matching
 * super call, in classes that do not extend junit.framework.TestCase. For each type declaration
 * with a resolvable binding, it picks a setup method (annotated org.junit.Before, or a void
 * no-argument setUp) and a teardown method (org.junit.After, or void no-argument tearDown). Only
 * when the class has an explicit superclass does it look inside each of them for super.setUp() or
 * super.tearDown(). A missing call on an overriding method gives message 1 for setup or 2 for
 * teardown, and all errors are stored under "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

public class CSUPER extends JavaRule {

	private class NodeChecker implements IJavaNodeChecker {

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards
		 * .rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
		 */
		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
			final List<JtestError> errors = new ArrayList<>();

			final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
			final IXTypeBinding typeBinding = typeDeclaration.resolveBinding();

			// Without a resolved type binding, neither the TestCase test nor the override test can
			// be made.
			if (isNullBinding(typeBinding))
				return ICheckerType.FALSE; // broken compilation unit

			// classes extending TestCase are skipped
			if (isTestCaseClass(typeBinding))
				return ICheckerType.FALSE;

			final IXMethodDeclaration[] methods = typeDeclaration.getMethods();
			IXMethodDeclaration setUpMethod = null;
			IXMethodDeclaration tearDownMethod = null;

			// If several methods qualify, the last one found is kept. Because of the else, a
			// method that matches as setup is never taken as teardown.
			for (final IXMethodDeclaration method : methods) {
				if (findMethod(method, ORG_JUNIT_BEFORE, SETUP))
					setUpMethod = method;
				else if (findMethod(method, ORG_JUNIT_AFTER, TEAR_DOWN))
					tearDownMethod = method;
			}

			// Classes without an extends clause produce no errors.
			final IXType superclassType = typeDeclaration.getSuperclassType();
			if (superclassType != null) {
				if (setUpMethod != null) {
					checkSuperclassCall(setUpMethod, SETUP, errors, 1);
				}

				if (tearDownMethod != null) {
					checkSuperclassCall(tearDownMethod, TEAR_DOWN, errors, 2);
				}
			}

			if (!errors.isEmpty()) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;

		}

		private boolean isTestCaseClass(final IXTypeBinding typeBinding) {
			return typeBinding.isSuperClassContain("junit.framework.TestCase", false);
		}

		/**
		 * The annotation alone is enough, whatever the method's name or signature. Otherwise it
		 * needs the exact name, no parameters and a resolved void return type: protected void
		 * setUp() matches, setUp(int) does not.
		 */
		private boolean findMethod(final IXMethodDeclaration methodDeclaration, final String annotation,
				final String methodName) {
			// if JUnit4 annotation check for setUp/tearDown methods
			if (RulesUtil.hasAnnotation(methodDeclaration, annotation))
				return true;

			if (!methodDeclaration.getName().getIdentifier().equals(methodName))
				return false;

			if (methodDeclaration.parameters().size() != 0)
				return false;

			IXType retType = methodDeclaration.getReturnType2();
			if (retType == null)
				return false;
			final IXTypeBinding retTypeBind = retType.resolveBinding();
			if (isNullBinding(retTypeBind) || !retTypeBind.isVoidType())
				return false;

			return true;
		}

		private void checkSuperclassCall(final IXMethodDeclaration methodDeclaration, final String methodName,
				final List<JtestError> errors, final int errorIndex) {

			final List<IXSuperMethodInvocation> superMethodInvocations = methodDeclaration
					.findNodes(new int[] { IXASTNode.SUPER_METHOD_INVOCATION });
			for (final IXSuperMethodInvocation superMethodInvocation : superMethodInvocations) {
				if (superMethodInvocation.getName().getIdentifier().equals(methodName)) {
					return;
				}
			}

			final IXMethodBinding methodBinding = methodDeclaration.resolveBinding();

			// The error is raised only when the binding reports isOverridden(), and its message
			// uses the binding's method name.
			if (!isNullBinding(methodBinding) && methodBinding.isOverridden()) {
				errors.add(new JtestError(getPosition(methodDeclaration.getName()),
						getErrorMessage(errorIndex, methodBinding.getName())));
			}
		}
	}

	private static final String ORG_JUNIT_BEFORE = "org.junit.Before";
	private static final String ORG_JUNIT_AFTER = "org.junit.After";

	private static final String SETUP = "setUp";
	private static final String TEAR_DOWN = "tearDown";

	public CSUPER(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
	 */
	@Override
	protected int[] getHeadNodeTypes() {
		// A new array is built on each call.
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.
	 * framework.java.Node)
	 */
	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

}
