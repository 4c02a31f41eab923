/*
 * Reports explicit calls named finalize with no arguments, whether plain or super calls, when they
 * occur outside a method that is itself named finalize. Matching uses identifiers only, not
 * bindings, so any receiver's finalize() counts, and super.finalize() inside a finalize override
 * is allowed. On a match the checker stores the error on the node under "ERROR" for
 * DefaultJavaSingleErrorDisplay to report.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class NCF extends JavaRule {

    private static final int[] HEAD_NODE_TYPES = { 
        IXASTNode.METHOD_INVOCATION,
        IXASTNode.SUPER_METHOD_INVOCATION
    };
    
    public NCF(JtestRuleTemplate pTemplate) {
        super(pTemplate);
    }

    protected void build(Node<IXASTNode, IXCompilationUnit> pHeadNode) {
        pHeadNode.setNodeChecker(new NodeChecker());
        pHeadNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }   

    private class NodeChecker implements IJavaNodeChecker{
        
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> pNode,IXASTNode pJavaNode) throws Exception {
            // Virtual nodes are skipped so that only calls written in the source are reported.
            if (pJavaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }
            IXSimpleName xSimpleName = null;
            List<IXExpression> xArgumentExpressionList = null;
            // The else branch casts unconditionally; that is valid only because HEAD_NODE_TYPES
            // lists just these two invocation kinds.
            if (pJavaNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                IXMethodInvocation xMethodInvocation = (IXMethodInvocation)pJavaNode;
                xSimpleName = xMethodInvocation.getName();
                xArgumentExpressionList = xMethodInvocation.arguments();
            } else {
                IXSuperMethodInvocation ixSuperMethodInvocation = (IXSuperMethodInvocation)pJavaNode;
                xSimpleName = ixSuperMethodInvocation.getName();
                xArgumentExpressionList = ixSuperMethodInvocation.arguments();
            }

            if (!xSimpleName.getIdentifier().equals(FINALIZE_METHOD_NAME)) {
                return ICheckerType.FALSE;
            }

            // Only zero-argument calls match, so a call like finalize(x) is ignored.
            if (!(xArgumentExpressionList.size() <= 0)) {
                return ICheckerType.FALSE;
            }

            // Only the enclosing method's name is compared, so a call inside an overload such as
            // finalize(int) is also allowed.
            if (!pJavaNode.getEnclosingMethod().getName().getIdentifier().equals(FINALIZE_METHOD_NAME)) {
                // The error is positioned on the called method's name.
                pNode.setAttribute("ERROR", new JtestError(getPosition(xSimpleName), getErrorMessage(1)));
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
    }

    private static final String FINALIZE_METHOD_NAME = "finalize";

}
