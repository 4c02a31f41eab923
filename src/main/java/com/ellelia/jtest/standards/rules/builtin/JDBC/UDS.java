/*
 * Reports direct JDBC connection calls by checking each method invocation in the code. build
 * attaches the checker and a single-error display to the head node, whose types getHeadNodeTypes
 * limits to method invocations. For each call, the checker resolves the method binding and builds
 * the declaring class name joined with '#' and the method name. It compares that text exactly with
 * two fixed keys. A match stores one JtestError under "ERROR" and returns TRUE; virtual nodes and
 * unresolved bindings return FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports every call to DriverManager.getConnection or Driver.connect.
 */
public class UDS extends JavaRule {

    private final class NodeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            // Virtual nodes never produce a report.
            if (javaNode.isVirtualNode()) { return ICheckerType.FALSE; }

            // The cast relies on the head node types being METHOD_INVOCATION only; adding other
            // node types to _NODE_TYPES would break it.
            IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;
            IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
            // Calls whose target cannot be resolved are skipped, so an unresolved call is never
            // reported.
            if (XASTNodeUtil.isNullBinding(methodBinding)) { return ICheckerType.FALSE; }

            if (isSQLConnectOrGetConnect(methodBinding)) {
                // The error is placed at the invoked method's name rather than the whole call
                // expression.
                node.setAttribute("ERROR", new JtestError(getPosition(methodInvocation.getName()), getErrorMessage(1)));
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

        /**
         * Builds "declaringClass#methodName", for example "java.sql.DriverManager#getConnection",
         * and compares it exactly. Parameters are ignored, so every overload matches. A method
         * whose declaring class is some other type does not match.
         */
        private boolean isSQLConnectOrGetConnect(IXMethodBinding methodBinding) {
            IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
            if (isNullBinding(typeBinding)) { return false; }
            // String.valueOf turns a null qualified name into "null", so the comparison below
            // fails instead of throwing.
            String fullMethName = new StringBuilder(String.valueOf(typeBinding.getQualifiedName())).append('#').append(methodBinding.getName()).toString();
            if (_GET_CONNECTION.equals(fullMethName) || _CONNECT.equals(fullMethName)) { return true; }

            return false;
        }

    }

    private static final int[] _NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };

    /**
     * Both keys use the "class#method" form built in isSQLConnectOrGetConnect, so changing the
     * separator there means changing these too.
     */
    private static final String _GET_CONNECTION = "java.sql.DriverManager#getConnection"; //$NON-NLS-1$
    private static final String _CONNECT = "java.sql.Driver#connect"; //$NON-NLS-1$

    public UDS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return _NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        // check stores a single JtestError under "ERROR" rather than a list, and this display is
        // the one set alongside it.
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

}
