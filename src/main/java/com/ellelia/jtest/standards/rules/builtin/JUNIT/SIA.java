package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reports test case methods that contain no invocation of an assertion method.
 */
public final class SIA extends AbstractParameterizedRule implements IJtestLogger {
    // rule variables
    // type declaration nodes
    private static final int TYPE_DECLS[] = { IXASTNode.TYPE_DECLARATION };

    /** parameter : Maximum level to dig into called methods to find if they contain assertion methods */
    public static final String MAX_LEVEL_ALLOWED = "MAX_LEVEL_ALLOWED";
    public static final int DEFAULT_MAX_LEVEL_ALLOWED = 2;
    private int _maxLevelAllowed = DEFAULT_MAX_LEVEL_ALLOWED;

    public SIA(final JtestRuleTemplate ruletemplate) {
        super(ruletemplate);
    }

    @Override
    protected void build(final Node head_node) {
        // The stored value replaces the default of 2. Depth starts at 1 for the test method, so
        // with 2 the search covers the test body and the bodies of methods it calls directly. With
        // 1 only the test body is searched.
        _maxLevelAllowed = getIntStoreValue(MAX_LEVEL_ALLOWED);

        head_node.setNodeChecker(new TestCaseChecker());
        head_node.setErrorDisplay(new TestCaseError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return TYPE_DECLS;
    }

    private final class TestCaseChecker implements IJavaNodeChecker, IJtestLogger {
        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode) {
            final IXTypeDeclaration type_decl = (IXTypeDeclaration) javanode;
            // Types not recognized as test case classes are skipped before any method is examined.
            if (!JUnitUtil.isTestCaseClass(type_decl)) {
                return ICheckerType.FALSE;
            }

            final IXMethodDeclaration methods[] = type_decl.getMethods();
            final List<IXMethodDeclaration> errorNodes = new ArrayList<>();
            for (final IXMethodDeclaration method : methods) {
                final IXAnnotation ann = JUnitUtil.getTestAnnotation(method, null);

                // A method is reported when it has a test annotation or matches the JUnit 3 naming
                // rules, unless an assertion is found or the annotation carries an expected
                // argument.
                if((ann != null || isTestCaseMethod(method)) && !(hasAssertionMethod(method, 1) || hasExpectedAnnoArg(ann))) {
                    errorNodes.add(method);
                }
            }

            if (errorNodes.isEmpty()) {
                return ICheckerType.FALSE;
            }
            node.setAttribute("ERRORS", errorNodes);

            return ICheckerType.TRUE;
        }

        /**
         * Returns true if the given method invokes an assertion method, directly or through
         * called methods up to the maximum allowed level. Also returns true when the method
         * cannot be resolved.
         *
         * @param method the method to search
         * @param depth the depth from the test case method to current assertion check
         */
        private boolean hasAssertionMethod(final IXMethodDeclaration method, final int depth) {

            // An unresolvable method counts as asserting, so missing bindings never produce a
            // report. This also covers callees whose declaration comes back null.
            if (method == null || isNullBinding(method.resolveBinding())) {
                return true;
            }

            // method invocation nodes
            final List<IXMethodInvocation> methods = method.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
            for( final IXMethodInvocation invocation: methods) {

                final IXMethodBinding invocationBinding = invocation.resolveMethodBinding();
                // An unresolved invocation is skipped, and invocations after it are still
                // examined.
                if(invocationBinding == null) continue;

                if(JUnitUtil.isAssertionMethod(invocationBinding)) {
                    return true;
                } else if(depth < _maxLevelAllowed) {
                    //The depth check ensures that this will not become an infinite recursive
                    // if there are recursive calls in the code
                    try {
                        // A failure while following a callee is logged, and the scan moves on to
                        // the next invocation instead of ending the whole check.
                        if(hasAssertionMethod(invocationBinding.getMethodDeclaration(), depth + 1)) {
                            return true;
                        }
                    } catch (final Exception e) {
                        error(invocationBinding, e);
                    }
                }
            }

            return false;
        }

        /**
         * If this annotation is NormalAnnotation and has an argument named <b>expected</b>,
         * this method returns true.
         */
        @SuppressWarnings("unchecked")
        private boolean hasExpectedAnnoArg(final IXAnnotation xa) {

            if (xa == null) {
                return false;
            } else if (xa.getNodeType() != IXASTNode.NORMAL_ANNOTATION) {
                // not a normal annotation
                return false;
            }

            // Only a normal annotation, such as @Test(expected = X.class), can name the expected
            // member. A marker or single-member annotation has none.
            final List<IXMemberValuePair> values = ((IXNormalAnnotation) xa).values();
            for (final IXMemberValuePair xmvp : values) {
                final String name = xmvp.getName().getIdentifier();
                if ("expected".equals(name)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * This defines a JUnit 3 style test method: public, not abstract or native (static is
         * allowed), void, no parameters, and a name starting with "test".
         */
        private boolean isTestCaseMethod(final IXMethodDeclaration method) {
            if (method == null || isNullBinding(method.resolveBinding())) {
                return false;
            }

            // It's not a constructor
            if (method.isConstructor()) {
                return false;
            }

            final int modifiers = method.getModifiers();

            // Doesn't continue if it's an abstract or native method,
            // but continues if the method is a static method
            if (XModifierUtil.isAbstract(modifiers) || XModifierUtil.isNative(modifiers)) {
                return false;
            }

            // It's not a public method
            if (!XModifierUtil.isPublic(modifiers)) {
                return false;
            }

            // Returns a type
            final IXType return_type = method.getReturnType2();
            if (return_type == null) {
                return false;
            }

            final IXTypeBinding return_tb = return_type.resolveBinding();
            if (isNullBinding(return_tb)) {
                return false;
            } else if (!return_tb.isVoidType()) {
                return false;
            }

            // It has a parameter (or multiple parameters)
            if (!method.parameters().isEmpty()) {
                return false;
            }

            final String methodName = method.getName().toString();
            // The prefix check is case-sensitive, so "testing" matches but "Test" does not.
            if (!methodName.startsWith("test")) {
                return false;
            }

            return true;
        }
    }

    private final class TestCaseError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {

            // A missing attribute yields no errors. Otherwise there is one error per method,
            // placed at the method name.
            List<IXMethodDeclaration> errorNodes = (List<IXMethodDeclaration>) node.getAttribute("ERRORS");
            if (errorNodes == null) {
                errorNodes = new ArrayList<>();
            }

            final List<JtestError> errors = new ArrayList<>();
            for (final IXMethodDeclaration errorNode : errorNodes) {
                IXSimpleName testCaseMethodName = errorNode.getName();
                errors.add(new JtestError(getPosition(testCaseMethodName), getErrorMessage(1, testCaseMethodName.getIdentifier())));
            }
            return toJtestErrorArray(errors);
        }
    }


}
