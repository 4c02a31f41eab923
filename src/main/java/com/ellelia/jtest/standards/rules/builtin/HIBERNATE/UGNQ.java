/*
 * Reports each call to createQuery whose resolved binding is declared directly on the
 * org.hibernate.Session interface. The rule listens on method invocation nodes. NodeChecker
 * filters out virtual nodes, declaration names, other method names and unresolved bindings. On a
 * match it attaches an error under the "ERROR" node attribute and returns TRUE, leaving reporting
 * to the default single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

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
 * <p>Detects calls to org.hibernate.Session.createQuery.</p>
 */
public class UGNQ extends JavaRule {

    //---------------------------------------------------------------------------------------
    // Constants

    // method invocations
    private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };
    /**
     * This is compared with the invoked simple name before any binding is resolved, so calls with
     * other names drop out without resolution.
     */
    private static final String CREATE_QUERY_METHOD = "createQuery";
    /**
     * This must equal the declaring interface's qualified name exactly, and the hierarchy is not
     * walked, so only a createQuery whose binding is declared on Session itself is reported.
     */
    private static final String ORG_HIBERNATE_SESSION = "org.hibernate.Session";

    //---------------------------------------------------------------------------------------    
    // Constructor

    public UGNQ(JtestRuleTemplate ruleTemplate) {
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
        // The checker decides per invocation and stores the error on the node; the default
        // single-error display paired with it does the reporting.
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    private final class NodeChecker implements IJavaNodeChecker {

        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }

            IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;
            // Names marked as declarations are skipped, so only call sites go on to the name test.
            boolean isDeclaration = methodInvocation.getName().isDeclaration();
            if (!isDeclaration) {
                String methodName = methodInvocation.getName().getFullyQualifiedName();
                if (CREATE_QUERY_METHOD.equals(methodName)) {
                    IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
                    // An unresolved method or declaring type ends the check with no report.
                    if (XASTNodeUtil.isNullBinding(methodBinding)) {
                        return ICheckerType.FALSE;
                    }
                    IXTypeBinding bindingDeclaringClass = methodBinding.getDeclaringClass();
                    if (XASTNodeUtil.isNullBinding(bindingDeclaringClass)) {
                        return ICheckerType.FALSE;
                    }
                    // A class that declares createQuery is never matched, even when its qualified
                    // name is compared.
                    if (bindingDeclaringClass.isInterface()) {
                        String qualifiedName = bindingDeclaringClass.getQualifiedName2();
                        if (ORG_HIBERNATE_SESSION.equals(qualifiedName)) {
                            // The error is placed on the method name, so the marker points at
                            // createQuery rather than at the receiver.
                            node.setAttribute("ERROR", new JtestError(getPosition(methodInvocation.getName()),
                                    getErrorMessage(1)));
                            return ICheckerType.TRUE;
                        }
                    }
                }
            }
            return ICheckerType.FALSE;
        }
    }
}
