/*
 * Flags method declarations that override any java.lang.ClassLoader method other than findClass.
 * ClassLoaderChecker resolves each method's binding and skips findClass by name. It then walks the
 * bindings the method overrides, looking for one declared in ClassLoader. A match stores an
 * "ERROR" on the node for the default single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/**
 * Reports methods that override a java.lang.ClassLoader method, except findClass.
 */
public class CLO extends LicensedJavaRule {

    // method declaration nodes
    private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };

    private final class ClassLoaderChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            final IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
            final IXMethodBinding ixmb = xmd.resolveBinding();
            // An unresolved method has no override information, so it passes.
            if (isNullBinding(ixmb)) {
                return ICheckerType.FALSE;
            }
            final String name = ixmb.getName();
            // The exemption is by simple name only, so every findClass overload is skipped,
            // whatever its parameters.
            if ("findClass".equals(name)) //$NON-NLS-1$
                return ICheckerType.FALSE;
            if (overridesClassLoaderMethod(ixmb)) {
                // Reported at the method's name with that name as the message argument; for
                // example a `loadClass` override yields message 1 with "loadClass".
                final JtestError error = new JtestError(getPosition(xmd.getName()), getErrorMessage(1, name));
                node.setAttribute("ERROR", error);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;

        }

        /**
         * Returns true as soon as any overridden binding's declaring class matches the
         * JAVA_LANG_CLASSLOADER name. The order of the list only changes how early the loop stops,
         * not the result. An empty list, as for a method that overrides nothing, gives false.
         */
        private boolean overridesClassLoaderMethod(final IXMethodBinding ixmb) {
            final List<IXMethodBinding> ixmbs = ixmb.getOverriddenMethodBindingList(true, true);
            for (Iterator<IXMethodBinding> iter = ixmbs.iterator(); iter.hasNext();) {
                IXMethodBinding ixmb0 = iter.next();
                final String qn = ixmb0.getDeclaringClass().getQualifiedName2();
                if (IJavaCommonTypeNames.JAVA_LANG_CLASSLOADER.equals(qn)) {
                    return true;
                }
            }
            return false;
        }
    }

    public CLO(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new ClassLoaderChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
