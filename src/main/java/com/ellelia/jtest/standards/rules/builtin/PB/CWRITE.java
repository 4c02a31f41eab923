/*
 * Reports each call to java.io.File.canWrite(). The checker compares the invoked simple name first
 * and resolves the binding only after that cheap string test passes. The qualified name must then
 * match exactly, so methods named canWrite on other types are not reported. A match stores one
 * JtestError, message 1 positioned at the call, under ERROR and returns TRUE for the single-error
 * display.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class CWRITE extends JavaRule {

    private final class CWRITEChecker implements IJavaNodeChecker {           
        public CheckType.CType check(Node javanode, IXASTNode parentNode) {
            IXMethodInvocation xMethodInvocation = (IXMethodInvocation)parentNode;
            if (S_CAN_WRITE_METHOD_NAME.equals(xMethodInvocation.getName().getFullyQualifiedName())) {
                IXMethodBinding methodBinding = xMethodInvocation.resolveMethodBinding();
                if (S_CAN_WRITE_METHOD_QUALIFIEDNAME.equals(methodBinding.getFullyQualifiedName())) {
                    javanode.setAttribute("ERROR", new JtestError(getPosition(xMethodInvocation),getErrorMessage(1)));
                    return ICheckerType.TRUE;
                }
            }
            return ICheckerType.FALSE;
        }
    }

    private static final String S_CAN_WRITE_METHOD_NAME = "canWrite";
    /**
     * Qualified form compared with the binding's getFullyQualifiedName: the declaring type, a $
     * separator, then the method name with its empty parameter list.
     */
    private static final String S_CAN_WRITE_METHOD_QUALIFIEDNAME = "java.io.File$canWrite()";

    public CWRITE(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    @Override
    protected void build(Node headNode) {
        headNode.setNodeChecker(new CWRITEChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }
    
    @Override
    protected int[] getHeadNodeTypes() {
        return new int[]{IXASTNode.METHOD_INVOCATION};
    }
}
