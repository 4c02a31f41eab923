/*
 * Flags class declarations whose superclass chain contains org.apache.struts.action.DynaActionForm
 * or org.apache.struts.action.ActionForm and whose own extends clause names a simple type. build
 * installs NodeChecker and a DefaultJavaSingleErrorDisplay on the head node. The framework then
 * passes each TYPE_DECLARATION node to check. check resolves the binding, chooses message index 1
 * for DynaActionForm or 2 for ActionForm, and stores one JtestError under the "ERROR" attribute
 * for the display to report.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class AEAF extends JavaRule {
    // type declaration nodes
    private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

    private static final String ORG_APACHE_STRUTS_ACTION_ACTION_FORM = "org.apache.struts.action.ActionForm";
    private static final String ORG_APACHE_STRUTS_ACTION_DYNA_ACTION_FORM = "org.apache.struts.action.DynaActionForm";

    public AEAF(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }

    private class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
            // Virtual nodes are rejected before the cast and before binding resolution.
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }

            IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javaNode;
            IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
            // Without a resolved binding the superclass chain cannot be examined, so the
            // declaration is not reported.
            if (isNullBinding(xTypeBinding)) {
                return ICheckerType.FALSE;
            }

            int iMessageIndex;
            // DynaActionForm is tested first, so a class that matches both checks gets message 1
            // rather than 2.
            if (xTypeBinding.isSuperClassContain(ORG_APACHE_STRUTS_ACTION_DYNA_ACTION_FORM, true)) {
                iMessageIndex = 1;
            } else if (xTypeBinding.isSuperClassContain(ORG_APACHE_STRUTS_ACTION_ACTION_FORM, true)) {
                iMessageIndex = 2;
            } else {
                return ICheckerType.FALSE;
            }

            IXSyntaxKeyword xExtendsSyntaxKeyword = xTypeDeclaration.getOptionalExtendsKeyword();
            // The error is placed on the supertype named after extends, so a declaration without
            // that keyword is not reported.
            if (xExtendsSyntaxKeyword == null) {
                return ICheckerType.FALSE;
            }

            // the node following the extends keyword must be a simple type
            IXASTNode xASTNode = xExtendsSyntaxKeyword.getNextNonWhitespaceNode();
            // If no node follows extends, or the node is of any type other than SIMPLE_TYPE, check
            // returns FALSE.
            if (xASTNode != null && xASTNode.getNodeType() == IXASTNode.SIMPLE_TYPE) {
                // The position is the supertype node after extends, and the index chosen above
                // selects the message text.
                node.setAttribute("ERROR", new JtestError(getPosition(xExtendsSyntaxKeyword.getNextNonWhitespaceNode()), getErrorMessage(iMessageIndex)));
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
    }
}
