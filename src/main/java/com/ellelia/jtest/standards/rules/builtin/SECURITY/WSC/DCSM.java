/*
 * Reports, within each type declaration, every `new` expression whose type resolves exactly to
 * java.lang.SecurityManager. It also reports the declaration itself when its superclass's
 * hierarchy reaches SecurityManager. NodeChecker gathers all findings for one declaration into a
 * list stored under "ERRORS", and ErrorChecker hands that list back, so one type can yield several
 * reports from a single check.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports direct instantiation of java.lang.SecurityManager and classes extending it.
 */
public class DCSM extends JavaRule {
    // type declaration nodes
    private final static int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };
    private static final String JAVA_LANG_SECURITY_MANAGER = "java.lang.SecurityManager";

    public DCSM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new ErrorChecker());
    }

    private final class NodeChecker implements IJavaNodeChecker {

        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            if (javaNode.isVirtualNode())
                return ICheckerType.FALSE;
            final List<JtestError> errors = new ArrayList<JtestError>();
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
            // class instance creation nodes
            List<IXClassInstanceCreation> classInstanceCreations = typeDeclaration.findSubNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });
            for (IXClassInstanceCreation classInstanceCreation : classInstanceCreations) {
                IXTypeBinding classInstanceBinding = classInstanceCreation.getType().resolveBinding();
                // The creation test is an exact qualified-name match, so `new MySecurityManager()`
                // is not reported here; a subclass is caught by the superclass test below, on its
                // own declaration.
                if (!XASTNodeUtil.isNullBinding(classInstanceBinding) && JAVA_LANG_SECURITY_MANAGER.equals(classInstanceBinding.getQualifiedName2())) {
                    // Message 1 takes the simple name of the created type and is placed on the
                    // type node.
                    errors.add(new JtestError(getPosition(classInstanceCreation.getType()), getErrorMessage(1, classInstanceBinding.getName())));
                }
            }

            IXType superclassType = typeDeclaration.getSuperclassType();
            // A declaration without a superclass type node skips this step and can only be
            // reported for its creations.
            if (superclassType != null) {
                IXTypeBinding typeBinding = superclassType.resolveBinding();
                // isSuperClassContain runs on the superclass binding with its flag true; for
                // `class Guard extends MySecurityManager`, a match reports Guard at its name with
                // "Guard" as the argument.
                if (!XASTNodeUtil.isNullBinding(typeBinding) && typeBinding.isSuperClassContain(JAVA_LANG_SECURITY_MANAGER, true)) {
                    errors.add(new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1, typeDeclaration.getName().getIdentifier())));
                }
            }
            if (!errors.isEmpty()) {
                // The key "ERRORS" must match the one ErrorChecker reads, and the list is stored
                // only when it holds at least one error.
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }

    private final static class ErrorChecker implements IJavaErrorDisplay {

        @SuppressWarnings("unchecked")
        public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
            // Reads back the list NodeChecker stored; it is set only on nodes where check returned
            // TRUE, so it holds at least one entry there.
            final List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }

    }
}
