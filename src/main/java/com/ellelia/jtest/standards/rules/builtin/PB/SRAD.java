/*
 * Reports annotation type declarations whose resolved binding carries no
 * java.lang.annotation.Retention annotation. build() attaches a RetentionChecker and a
 * DefaultJavaSingleErrorDisplay to each head node of the kind listed in HEAD_NODES. The checker
 * scans the binding's annotations and, when none is Retention, builds a JtestError positioned at
 * the declaration's name, stores it on the node and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class SRAD extends JavaRule {

    /**
     * Only annotation type declarations become head nodes, which is what lets check() cast
     * javanode to IXAnnotationTypeDeclaration without a type test.
     */
    private final static int[] HEAD_NODES = { IXASTNode.ANNOTATION_TYPE_DECLARATION };

    private static final String JAVA_LANG_ANNOTATION_RETENTION = "java.lang.annotation.Retention";

    public SRAD(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new RetentionChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    private final class RetentionChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXAnnotationTypeDeclaration xatd = (IXAnnotationTypeDeclaration) javanode;
            IXTypeBinding ixtb = xatd.resolveBinding();
            // Declarations whose binding cannot be resolved are never reported.
            if (!isNullBinding(ixtb) && !hasRetentionAnnotation(ixtb)) {
                IXSimpleName xsn = xatd.getName();
                // Message number 1 is filled with the annotation type's simple name; for example,
                // a declaration named Marker without @Retention yields an error at the Marker
                // identifier.
                JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier()));
                // The error is created here and stored under "ERROR" on the node.
                node.setAttribute("ERROR", error);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        private boolean hasRetentionAnnotation(IXTypeBinding ixtb) {
            // When the type has no annotations, the loop does nothing and the method returns
            // false, so the declaration is reported.
            IXAnnotationBinding[] ixabs = ixtb.getAnnotations();
            for (IXAnnotationBinding annotation : ixabs) {
                IXTypeBinding annotationType = annotation.getAnnotationType();
                String qn = annotationType.getQualifiedName2();
                // The annotation is compared by fully qualified name, so another annotation whose
                // simple name is Retention does not satisfy the rule.
                if (JAVA_LANG_ANNOTATION_RETENTION.equals(qn)) {
                    // The first match ends the scan, so a repeated or extra annotation does not
                    // change the result.
                    return true; // found annotation, rule passed
                }
            }
            return false;
        }
    }

}
