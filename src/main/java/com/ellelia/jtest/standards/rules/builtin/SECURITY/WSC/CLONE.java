/*
 * Flags clone methods that override an inherited clone yet are not final, when they sit in a
 * named, non-final class whose supertypes include java.lang.Cloneable. NodeChecker runs a chain of
 * early exits, cheapest first: the method name, the override flag, the enclosing type's binding
 * and modifiers, the Cloneable test, and last the method's own final modifier. Only a node that
 * passes every step gets an "ERROR" attribute for the default single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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

/**
 * Reports overriding clone() methods that are not final in non-final, non-anonymous
 * classes implementing Cloneable.
 */
public class CLONE extends JavaRule {

    // method declaration nodes
    private final static int[] HEAD_NODE_TYPES = { IXASTNode.METHOD_DECLARATION };

    private static final String CLONE_METHOD_NAME = "clone"; //$NON-NLS-1$

    private static final String JAVA_LANG_CLONEABLE = "java.lang.Cloneable"; //$NON-NLS-1$

    private class NodeChecker implements IJavaNodeChecker {

        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
            if (javaNode.isVirtualNode())
                return ICheckerType.FALSE;

            IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;
            IXSimpleName xSimpleName = xMethodDeclaration.getName();
            // The name test runs before any binding is resolved, so most methods leave after a
            // string comparison.
            if (!xSimpleName.getIdentifier().equals(CLONE_METHOD_NAME))
                return ICheckerType.FALSE;

            IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
            // A clone that the binding does not mark as overriding passes, whatever its class.
            if (!xMethodBinding.isOverridden())
                return ICheckerType.FALSE;

            // The type that directly encloses the method is the one whose modifiers, binding and
            // interfaces decide the case.
            IXAbstractTypeDeclaration xAbstractTypeDeclaration = javaNode.getEnclosingType2();
            IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();
            if (isNullBinding(xTypeBinding))
                return ICheckerType.FALSE;
            // final and anonymous classes are skipped
            if (XModifierUtil.isFinal(xAbstractTypeDeclaration.getModifiers()) || xTypeBinding.isAnonymous())
                return ICheckerType.FALSE;

            // The class must have Cloneable among its super-interfaces, as isSuperInterfaceContain
            // reports them with its flag set to true; without it, clone is not a concern here.
            if (!xTypeBinding.isSuperInterfaceContain(JAVA_LANG_CLONEABLE, true))
                return ICheckerType.FALSE;

            // A final clone cannot be overridden again by a subclass, so only a non-final one is
            // reported, at its name with message 1 and no arguments.
            if (!XModifierUtil.isFinal(xMethodDeclaration.getModifiers())) {
                node.setAttribute("ERROR", new JtestError(getPosition(xSimpleName), getErrorMessage(1)));
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }
    }

    public CLONE(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }
}
