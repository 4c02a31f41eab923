/*
 * Reports Hibernate Query setter calls that bind a value by int position rather than by name. For
 * each method invocation, NodeChecker resolves the binding and requires four things: a Query type
 * in the declaring class's interface hierarchy, a name beginning with "set", a declaration of that
 * method somewhere in that hierarchy, and an int first parameter. A match attaches an error at the
 * first argument under the "ERRORS" attribute. ErrorChecker then returns that stored list, so the
 * two classes communicate only through that attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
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

/**
 * <p>Rule definition:</p>
 * <pre>
 * Use named-parameter rather than positional-parameter.
 * </pre>
 * <p>Detects the use of <code>org.hibernate.Query</code> setter methods whose first
 * parameter is an <code>int</code> position of the bound value. Use a named parameter instead.</p>
 */
public class UNP extends JavaRule {

    //---------------------------------------------------------------------------------------
    // Constants

    // method invocations
    private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };
    /**
     * This is checked against the declaring class's interface hierarchy, so subinterfaces of Query
     * qualify too.
     */
    private static final String HIBERNATE_QUERY = "org.hibernate.Query";
    /**
     * This is a prefix test only: any method whose name starts with it, such as setString or
     * setParameter, is a candidate.
     */
    private static final String SET = "set";
    /**
     * This is compared with the first parameter's qualified name; the primitive int matches, while
     * the wrapper java.lang.Integer does not.
     */
    private static final String INT = "int";

    //---------------------------------------------------------------------------------------    
    // Constructor

    public UNP(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    //---------------------------------------------------------------------------------------
    // JavaRule methods

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        // ErrorChecker only reads back what NodeChecker stored under "ERRORS", so check must
        // already have returned TRUE for the node.
        headNode.setErrorDisplay(new ErrorChecker());
    }

    private class NodeChecker implements IJavaNodeChecker {

        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {

            // exclude virtual nodes
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }

            // At most one error ends up here, since only the first parameter is inspected.
            List<JtestError> errors = new ArrayList<JtestError>();
            IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;
            IXMethodBinding methodInvocationBinding = methodInvocation.resolveMethodBinding();

            if (XASTNodeUtil.isNullBinding(methodInvocationBinding)) {
                return ICheckerType.FALSE;
            }

            IXTypeBinding declaringClass = methodInvocationBinding.getDeclaringClass();
            List<IXTypeBinding> hierarchyList = declaringClass.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
            if (!declaringClass.isHierarchyContain(hierarchyList, HIBERNATE_QUERY)) {
                return ICheckerType.FALSE;
            }

            // Check method name
            if (!methodInvocationBinding.getName().startsWith(SET)) {
                return ICheckerType.FALSE;
            }

            // Some type in the hierarchy must declare the invoked method
            boolean declared = false;
            for (IXTypeBinding typeBinding : hierarchyList) {
                // List.of rejects null elements, so the declared-methods array must hold none. A
                // method absent from every type in the list ends the check with no report.
                if (List.of(typeBinding.getDeclaredMethods()).contains(methodInvocationBinding)) {
                    // One match is enough, so the remaining types are not examined.
                    declared = true;
                    break;
                }
            }
            if (!declared) {
                return ICheckerType.FALSE;
            }

            // Check method arguments
            IXTypeBinding[] paramTypes = methodInvocationBinding.getParameterTypes();
            // A set method with no parameters is never reported.
            if (paramTypes.length > 0) {
                IXTypeBinding typeBinding = paramTypes[0];
                if (XASTNodeUtil.isNullBinding(typeBinding)) {
                    return ICheckerType.FALSE;
                }
                // As a trace, q.setString(0, name) resolves to a Query method starting with "set"
                // whose first parameter is int, so one error is placed on the argument 0.
                if (typeBinding.getQualifiedName2().equals(INT)) {
                    // Index 0 is read only after confirming that the method has a first parameter.
                    IXExpression argument = methodInvocation.arguments().get(0);
                    errors.add(new JtestError(getPosition(argument), getErrorMessage(1)));
                }
            }

            if (!errors.isEmpty()) {
                // The list is stored under "ERRORS" for ErrorChecker to pick up.
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
    }

    private static final class ErrorChecker implements IJavaErrorDisplay {

        /**
         * Returns the list that NodeChecker attached; the unchecked cast matches the
         * List<JtestError> written in check.
         */
        public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
            @SuppressWarnings("unchecked")
            List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }

    }

}
