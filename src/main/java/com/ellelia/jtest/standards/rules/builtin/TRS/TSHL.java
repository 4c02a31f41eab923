/*
 * Reports Thread.sleep calls that take one argument and run while a lock is held. A call inside a
 * synchronized(this) block gets message 1, and a call in a synchronized method gets message 2. The
 * checker runs once per method invocation. It applies the cheap name and argument-count tests
 * first, then resolves the binding, then inspects the enclosing method. When it reports, it stores
 * the error under the "ERROR" attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Implements rule TSHL.
 */
public class TSHL extends JavaRule {

    private class NodeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
                throws Exception {
            // The cast comes before the virtual check; it holds because method invocation is the
            // only head node type registered.
            IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
            if (javaNode.isVirtualNode()) return ICheckerType.FALSE;
            
            // The name is compared before the binding is resolved, so most invocations are
            // rejected without resolution.
            if (!SLEEP_METHOD_NAME.equals(xMethodInvocation.getName().getIdentifier())) return  ICheckerType.FALSE;
            
            // Only the one-argument form is checked; sleep(millis, nanos) is never reported.
            if (xMethodInvocation.arguments().size() != 1) return  ICheckerType.FALSE;
            
            IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
            if (isNullBinding(xMethodBinding)) return  ICheckerType.FALSE;
            
            IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
            // Static sleep methods of other classes with the same name are excluded by requiring
            // the declaring class to be java.lang.Thread.
            if (isNullBinding(xTypeBinding) || !IJavaCommonTypeNames.JAVA_LANG_THREAD.equals(xTypeBinding.getQualifiedName())) {
                return  ICheckerType.FALSE;
            }
               
            IXMethodDeclaration xEnclosingMethodDeclaration = javaNode.getEnclosingMethod();
            // Calls outside a method body, such as in field initializers or initializer blocks,
            // are not reported.
            if (xEnclosingMethodDeclaration == null || xEnclosingMethodDeclaration.getBody() == null) return ICheckerType.FALSE;
            
            Integer iErrorMessageIndex = null;
            // The block test runs first, so synchronized(this) inside a synchronized method gives
            // message 1; a synchronized(lock) block inside a synchronized method fails the block
            // test and falls through to message 2.
            if (invokedInSynchronizedBlock(xMethodInvocation, xEnclosingMethodDeclaration)) {
                iErrorMessageIndex = 1;
            } else if (XModifierUtil.isSynchronized(xEnclosingMethodDeclaration.getModifiers())) {
                iErrorMessageIndex = 2;
            } else {
                return ICheckerType.FALSE;
            }
               
            node.setAttribute("ERROR",
                new JtestError(getPosition(xMethodInvocation.getName()),
                    getErrorMessage(iErrorMessageIndex)));
            
           return ICheckerType.TRUE;   
        }
    
        /**
         * Searches the enclosing method body for synchronized statements that contain the call;
         * true only if the containing statement locks on this.
         */
        private boolean invokedInSynchronizedBlock(IXMethodInvocation xMethodInvocation,
                IXMethodDeclaration xEnclosingMethodDeclaration) {
            
            // synchronized statement nodes
            List<IXSynchronizedStatement> xSynchronizedStatementList = xEnclosingMethodDeclaration.getBody()
                .findSubNodes(new int[] {IXASTNode.SYNCHRONIZED_STATEMENT});
            
            // find the first synchronized block that contains the target method invocation
            for (IXSynchronizedStatement xSynchronizedStatement : xSynchronizedStatementList) {
                // The first containing statement in the returned list decides, so for nested
                // blocks the result depends on the order findSubNodes yields them.
                if (xSynchronizedStatement.contain(xMethodInvocation, false)) {
                    // statement is already known to be a sub statement of the enclosing method,
                    // now check the expression is a this expression
                    IXExpression xExpression = xSynchronizedStatement.getExpression();
                    // Any other lock expression makes this return false without examining outer
                    // blocks.
                    return xExpression != null && xExpression.getNodeType() == IXASTNode.THIS_EXPRESSION;
                }
            }
            
            return false;
        }
    }

    // method invocation nodes
    private static final int[] HEAD_NODE_TYPES = {IXASTNode.METHOD_INVOCATION};
    /**
     * Compared with the invocation's simple identifier.
     */
    private static final String SLEEP_METHOD_NAME = "sleep"; //$NON-NLS-1$

    public TSHL(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }

}
