package com.ellelia.jtest.standards.rules.builtin.DBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Reports method invocations made on the result of another method
 * whose @post contract does not promise a non-null result.
 */
public class IMNR extends JavaRule {

    // method invocations
    private static final int[] METH_INVS = new int[] {
        IXASTNode.METHOD_INVOCATION
    };
    
    /**
     * Creates new rule instance.
     *
     * @param rule_template rule template
     */
    public IMNR(JtestRuleTemplate rule_template) {
        super(rule_template);
    }

    /** @see JavaRule#build */
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(new NullRefChecker());
        head_node.setErrorDisplay(new NullRefError());
    }

    /** @see JavaRule#getHeadNodeTypes */
    protected int[] getHeadNodeTypes() {
        return METH_INVS;
    }

    private final static class NullRefChecker implements IJavaNodeChecker {

        private static final String POST = "@post";

        /** {@inheritDoc} */
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {

            IXMethodInvocation methInv = (IXMethodInvocation) javanode;
            IXExpression expr = methInv.getExpression();
            // If expr is null, then this method is called on the this
            // object, so it doesn't count for this rule
            if (expr == null) {
                return ICheckerType.FALSE;
            }

            expr = RulesUtil.findExpression(expr);

            // If the expression is a method invocation, we need to check the
            // object that the method is being called on
            
            if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION){

                IXMethodBinding methBind = ((IXMethodInvocation) expr).resolveMethodBinding();

                if (isNullBinding(methBind)) {
                    return ICheckerType.FALSE;
                }

                IXMethodDeclaration methDecl = null;
                // Inner methods whose declaration cannot be obtained, whether by an exception or
                // by null, are not reported.
                try {
                    methDecl = methBind.getMethodDeclaration();
                } catch (Exception ex) {
                    return ICheckerType.FALSE;
                }

                if (methDecl == null) {
                    return ICheckerType.FALSE;
                }

                IXJavadoc javadoc = methDecl.getJavadoc();
                // A declaration without Javadoc has no contract at all, so the call is reported.
                if (javadoc == null) {
                    // The inner invocation is stored so that NullRefError can place the error on
                    // it and name it.
                    node.setAttribute("ERROR_NODE", expr); //$NON-NLS-1$
                    return ICheckerType.TRUE;
                }

                List<IXJavadocTag> tags = javadoc.getTags(POST);

                for (Iterator<IXJavadocTag> iter = tags.iterator(); iter.hasNext();) {
                    IXJavadocTag tag = iter.next();
                    IXJavadocTagValue tagVal = tag.getValue();
                    // A @post tag with no value promises nothing, so it is skipped and later
                    // tags are still read.
                    if (tagVal == null) {
                        continue;
                    }
                    String value = tagVal.getValue();
                    if (isNotNull(value)) {
                        // If the method is postconditioned to return non-null,
                        // we do not care about checking the return value
                        return ICheckerType.FALSE;
                    }
                }
                
                // otherwise we have an error
                node.setAttribute("ERROR_NODE", expr); //$NON-NLS-1$
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
        
        /**
         * @param tagVal the post condition string
         * @return true if the tag is actually indicate the return value is not null
         */
        private static boolean isNotNull(String tagVal) {
            // Whitespace is removed and the text lowercased, so "$RESULT != null" matches. The
            // text may appear anywhere, as in "$result != null && x > 0".
            String spaceStripped = tagVal.replaceAll("\\s", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
            if (spaceStripped.indexOf("$result!=null") > -1) { //$NON-NLS-1$
                return true;
            }
            
            return false;
        }

    }


    private final class NullRefError implements IJavaErrorDisplay {
        
        /** {@inheritDoc} */
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            
            // This is set by NullRefChecker only on paths that return TRUE, so it is present
            // whenever an error is built.
            IXMethodInvocation methInv = (IXMethodInvocation) node.getAttribute("ERROR_NODE"); //$NON-NLS-1$
            // The message names the inner method whose result is being dereferenced.
            JtestError err = new JtestError(IMNR.this.getPosition(methInv), IMNR.this.getErrorMessage(1, methInv.getName().getIdentifier()));
            
            return toJtestErrorArray(err);
            
        }

    }
}
