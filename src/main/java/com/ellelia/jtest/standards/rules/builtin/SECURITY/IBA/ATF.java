/*
 * Reports calls named createTempFile whose receiver expression resolves to the type java.io.File.
 * build installs ATFChecker and a DefaultJavaErrorDisplay on the head node. The framework passes
 * each METHOD_INVOCATION node to the checker. The checker collects zero or one JtestError in a
 * list and stores a non-empty list under the "ERRORS" attribute for the display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class ATF extends JavaRule {
    /**
     * Holds the fully qualified class name that is compared with the receiver's qualified type
     * name.
     */
    private static final String PACKAGE_NAME = "java.io.File";
    private static final String METHOD_NAME = "createTempFile";

    @Override
    protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new ATFChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // method invocation nodes
        return new int[] { IXASTNode.METHOD_INVOCATION };
    }

    public ATF(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private final class ATFChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) throws Exception {
            List<JtestError> errors = new ArrayList<JtestError>();
            IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javanode;
            // The simple-name test filters out other calls before any type binding is resolved.
            if (xMethodInvocation.getName().getIdentifier().equals(METHOD_NAME)) {
                // A call with no receiver expression has no receiver type to compare, so it is not
                // reported.
                if (xMethodInvocation.getExpression() == null) {
                    return ICheckerType.FALSE;
                }
                IXTypeBinding receiverType = xMethodInvocation.getExpression().resolveTypeBinding();
                // An unresolved (null) receiver type gives no error. The match is an exact string
                // comparison, so a receiver typed as a subclass of File does not match.
                if (receiverType != null && receiverType.getQualifiedName().equals(PACKAGE_NAME)) {
                    errors.add(new JtestError(getPosition(xMethodInvocation.getName()), getErrorMessage(1)));
                }
            }
            // At this point the list holds either no entries or one entry.
            if(errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }
}
