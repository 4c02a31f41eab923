/*
 * Reports methods of EJB bean classes that lack a security annotation when the class itself has
 * none. PERMITChecker runs on type-declaration head nodes and first tests the class against the
 * Stateless, Stateful and MessageDriven annotation names. It returns early if the class carries
 * RolesAllowed, PermitAll or DenyAll. Otherwise it records an error for each declared
 * non-constructor method without one of those three. The errors go into one list stored under
 * ERRORS for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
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

/**
 * Checks that EJB beans carry security annotations: either the bean itself
 * or each of its non-constructor methods must have one.
 * 
 */
public class PERMIT extends JavaRule{

    public PERMIT(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private final class PERMITChecker implements IJavaNodeChecker {
        
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            // The cast relies on getHeadNodeTypes returning only TYPE_DECLARATION; no virtual-node
            // or binding check comes before it.
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
            // Only classes annotated as EJB beans are checked
            if (!typeDeclaration.hasAnnotations(new String[] {"javax.ejb.Stateless", "javax.ejb.Stateful", "javax.ejb.MessageDriven"})) {
                return ICheckerType.FALSE;
            }
            // A security annotation on the bean covers all of its methods
            if (typeDeclaration.hasAnnotations(new String[] {"javax.annotation.security.RolesAllowed", "javax.annotation.security.PermitAll", "javax.annotation.security.DenyAll"}) ){
                return ICheckerType.FALSE;
            }
            IXMethodDeclaration[] methods = typeDeclaration.getMethods();
            List<JtestError> errors = new ArrayList<JtestError>();
            // Example: a @Stateless class with no class-level security annotation, a constructor,
            // foo() marked @PermitAll and bar() unmarked yields exactly one error, at bar.
            for (IXMethodDeclaration method : methods) {
                // Constructors are not checked
                if (method.isConstructor()){
                    continue;
                }
                // EJB bean methods should have security annotation
                if(!method.hasAnnotations(new String[] {"javax.annotation.security.RolesAllowed", "javax.annotation.security.PermitAll", "javax.annotation.security.DenyAll"})){
                    // The message template takes no arguments, so only the position tells which
                    // method was flagged.
                    errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1)));
                }
            }
            // TRUE is returned only when some method was flagged, so a bean with no methods, or
            // with only constructors, passes.
            if(errors.size()>0){
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }

    @Override
    protected void build(Node headNode) {
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
        headNode.setNodeChecker(new PERMITChecker());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // A fresh array is built on each call.
        return new int[] {IXASTNode.TYPE_DECLARATION};
    }

}
