/*
 * Reports a static, parameterless suite() method returning junit.framework.Test when its class
 * extends TestCase or the method carries @org.junit.Test, unless the body adapts JUnit 4 tests or
 * builds a real suite. NodeChecker applies a chain of filters to each method declaration; any
 * failed filter returns FALSE. What is left is exempt if some return statement directly creates a
 * JUnit4TestAdapter, or if addTestSuite is called on a TestSuite-typed receiver two or more times.
 * Otherwise one JtestError naming the enclosing class is stored under "ERROR" at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Check for wrong use of entry point methods for JUnit tests.
 */
public class ISMTC extends JavaRule {
    /**
     * Only method declarations are dispatched, so the cast in NodeChecker.check is safe for this
     * rule's head nodes.
     */
    private static final int[] _NODE_TYPES = new int[]{IXASTNode.METHOD_DECLARATION};

    public ISMTC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return _NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * Qualified names are compared with getQualifiedName2 of resolved bindings, and the two method
     * names with simple identifiers.
     */
    private static final String _JUNIT3_TESTCASE = "junit.framework.TestCase"; //$NON-NLS-1$
    private static final String _JUNIT4_TEST_ADAPTER = "junit.framework.JUnit4TestAdapter"; //$NON-NLS-1$
    private static final String _JUNIT3_TEST = "junit.framework.Test"; //$NON-NLS-1$
    private static final String _JUNIT4_TEST = "org.junit.Test"; //$NON-NLS-1$
    private static final String _SUITE_METHOD_NAME = "suite"; //$NON-NLS-1$
    private static final String _ADD_TEST_SUITE_METHOD_NAME = "addTestSuite"; //$NON-NLS-1$
    private static final String _JUNIT3_TESTSUITE = "junit.framework.TestSuite"; //$NON-NLS-1$

    /**
     * Stateless checker; all data it needs comes from the method declaration and its resolved
     * bindings.
     */
    private class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) javaNode;
            // Only a method spelled exactly suite qualifies; overloads with parameters, instance
            // methods and other return types are dropped by the next filters.
            if (!_SUITE_METHOD_NAME.equals(methodDeclaration.getName().getIdentifier())) {
                return ICheckerType.FALSE;
            }
            if (!XModifierUtil.isStatic(methodDeclaration.getModifiers())) {
                return ICheckerType.FALSE;
            }
            if (methodDeclaration.parameters().size() != 0) {
                return ICheckerType.FALSE;
            }
            IXTypeBinding returnTypeBinding = methodDeclaration.getReturnType2().resolveBinding();
            // An unresolved return type leaves nothing to compare, so the method is not reported.
            if (isNullBinding(returnTypeBinding)) {
                return ICheckerType.FALSE;
            }
            if (!_JUNIT3_TEST.equals(returnTypeBinding.getQualifiedName2())) {
                return ICheckerType.FALSE;
            }

            // The method's own @org.junit.Test annotations are fetched here but used only together
            // with the hierarchy test below.
            IXAbstractTypeDeclaration enclosingType = methodDeclaration.getEnclosingType2();
            List<IXAnnotation> junit4Annotations = methodDeclaration.getAnnotations(_JUNIT4_TEST);
            IXTypeBinding enclosingTypeBinding = enclosingType.resolveBinding();
            if (isNullBinding(enclosingTypeBinding)) {
                return ICheckerType.FALSE;
            }

            // Interfaces are excluded before the class hierarchy is computed.
            if (enclosingTypeBinding.isInterface()) {
                return ICheckerType.FALSE;
            }

            List<IXTypeBinding> hierarchyList = enclosingTypeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, new String[0], false, true);
            // Example: a class extending TestCase passes even without annotations, while a plain
            // class passes only if suite() itself has @org.junit.Test.
            if (!enclosingTypeBinding.isHierarchyContain(hierarchyList, _JUNIT3_TESTCASE) && junit4Annotations.isEmpty()) {
                return ICheckerType.FALSE;
            }

            IXBlock methodBody = methodDeclaration.getBody();
            // A declaration without a body gives nothing to inspect and is not reported.
            if (methodBody == null) {
                return ICheckerType.FALSE;
            }
            List<IXReturnStatement> bodyReturnStatements = methodBody.findNodes(IXASTNode.RETURN_STATEMENT);
            List<IXMethodInvocation> bodyMethodInvocations = methodBody.findNodes(IXASTNode.METHOD_INVOCATION);

            // Either exemption alone is enough. Example: return new
            // JUnit4TestAdapter(MyTest.class); in the body means no report.
            if (returnsNewJUnit4TestAdapter(bodyReturnStatements) || addTestSuiteCalledMoreThanOnce(bodyMethodInvocations)) {
                return ICheckerType.FALSE;
            }
            // Message 1 takes the simple name of the enclosing class, not the method name.
            JtestError error = new JtestError(
                    getPosition(methodDeclaration.getName()),
                    getErrorMessage(1, enclosingTypeBinding.getName()));
            node.setAttribute("ERROR", error);
            return ICheckerType.TRUE;
        }

        /**
         * True if any return statement's expression is a new expression whose resolved type is
         * JUnit4TestAdapter; returning a variable that holds such an adapter does not count.
         */
        private boolean returnsNewJUnit4TestAdapter(List<IXReturnStatement> returnStatements) {
            for (IXReturnStatement returnStatement : returnStatements) {
                IXExpression expression = returnStatement.getExpression();
                if (expression.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION) {
                    continue;
                }
                IXClassInstanceCreation classInstanceCreation = (IXClassInstanceCreation) expression;
                IXTypeBinding returnTypeBinding = classInstanceCreation.resolveTypeBinding();
                if (isNullBinding(returnTypeBinding)) {
                    continue;
                }
                if (_JUNIT4_TEST_ADAPTER.equals(returnTypeBinding.getQualifiedName2())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts addTestSuite calls whose receiver resolves to TestSuite and returns true at the
         * second one. Example: suite.addTestSuite(A.class); suite.addTestSuite(B.class); sets
         * foundOnce on the first call and returns true on the second, while a single call ends the
         * loop with false.
         */
        private boolean addTestSuiteCalledMoreThanOnce(List<IXMethodInvocation> bodyMethodInvocations) {
            boolean foundOnce = false;
            for (IXMethodInvocation methodInvocation : bodyMethodInvocations) {
                if (!_ADD_TEST_SUITE_METHOD_NAME.equals(methodInvocation.getName().getIdentifier())) {
                    continue;
                }
                IXExpression expression = methodInvocation.getExpression();
                // A call without a receiver, like addTestSuite(X.class), has no expression and is
                // not counted.
                if (expression == null) {
                    continue;
                }
                IXTypeBinding typeBinding = expression.resolveTypeBinding();
                if (isNullBinding(typeBinding)) {
                    continue;
                }
                // The receiver must be typed exactly as TestSuite by qualified name; a declared
                // subclass type is not matched.
                if (!_JUNIT3_TESTSUITE.equals(typeBinding.getQualifiedName2())) {
                    continue;
                }
                if (foundOnce) {
                    return true;
                }
                foundOnce = true;
            }
            return false;
        }
    }
}
