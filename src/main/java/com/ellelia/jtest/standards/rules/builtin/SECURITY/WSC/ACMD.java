/*
 * Reports type declarations whose direct superclass resolves to java.security.MessageDigest. build
 * registers check as the checker for TYPE_DECLARATION head nodes. On a match, check stores a
 * one-element error list under the ERRORS attribute for DefaultJavaErrorDisplay to report.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;

/**
 * ACMD  Reports classes that extend 'java.security.MessageDigest'.
 */
public class ACMD extends LicensedJavaRule {
	private static final String JAVA_SECURITY_MESSAGE_DIGEST = "java.security.MessageDigest";

    public ACMD(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    /**
     * Only the declared superclass is compared, so a class extending a subclass of MessageDigest
     * is not reported.
     */
    private CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
        IXTypeDeclaration ixTypeDeclaration = (IXTypeDeclaration) javaNode;
        IXType superclassType = ixTypeDeclaration.getSuperclassType();
        // Declarations with no extends clause stop here.
        if (superclassType == null) {
            return ICheckerType.FALSE;
        }
        IXTypeBinding ixTypeBinding = superclassType.resolveBinding();
		// A superclass whose binding cannot be resolved is not reported.
		if(isNullBinding(ixTypeBinding)) {
        	return ICheckerType.FALSE;
        }
        String qualifiedName = ixTypeBinding.getQualifiedName();
        if(JAVA_SECURITY_MESSAGE_DIGEST.equals(qualifiedName)) {
	        // The error is placed on the declared type's name.
	        node.setAttribute("ERRORS", Collections.singletonList(new JtestError(getPosition(ixTypeDeclaration.getName()), getErrorMessage(1))));
	        return ICheckerType.TRUE;
        }
        return ICheckerType.FALSE;
    }

    protected int[] getHeadNodeTypes() {
		// TYPE_DECLARATION
        return new int[]{IXASTNode.TYPE_DECLARATION};
    }
}
