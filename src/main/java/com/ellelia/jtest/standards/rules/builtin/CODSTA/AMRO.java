/*
 * Flags method declarations whose resolved return type is java.lang.Object, subject to three
 * configurable filters. build installs a ReturnObjectChecker on the head node and copies the
 * boolean options into fields, and the framework then calls check for each method declaration.
 * check skips constructors and unresolved bindings, then defers to isChecked, which rules out
 * abstract methods, empty bodies, overriding methods and overrides of Sun API methods, and finally
 * inspects the method's non-null return statements. A match is stored as a JtestError under the
 * "ERROR" attribute and reported by the default single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/**
 * <code>AccessibleMethodReturnObject</code>
 * 
 * <p>
 * <blockquote> The return type of a method should be a class other
 * than java.lang.Object. This will make subsequent type-casting unnecessary.
 * </blockquote>
 * </p>
 */
public class AMRO extends AbstractParameterizedRule {

    public AMRO(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    // method declarations
    private final static int[] HEAD_NODES = new int[]{ IXASTNode.METHOD_DECLARATION };
    /**
     * Option keys looked up in the rule's store when build runs.
     */
    public static final String IGNORE_OVERRIDING = "IGNORE_OVERRIDING";
    public static final String IGNORE_RETURN_OBJECT = "IGNORE_RETURN_OBJECT";
    public static final String IGNORE_STUBS = "IGNORE_STUBS";
    
    public static final boolean IGNORE_OVERRIDING_DEFAULT = true;
    public static final boolean IGNORE_RETURN_OBJECT_DEFAULT = true;
    public static final boolean IGNORE_STUBS_DEFAULT = true;

    /**
     * These stay false until build copies the stored option values in, so check sees the settings
     * from the most recent build.
     */
    private boolean _ignoreOverriding = false;
    private boolean _ignoreReturnObject = false;
    private boolean _ignoreStubs = false;

    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new ReturnObjectChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
        _ignoreOverriding = getBooleanStoreValue(IGNORE_OVERRIDING);
        _ignoreReturnObject = getBooleanStoreValue(IGNORE_RETURN_OBJECT);
        _ignoreStubs = getBooleanStoreValue(IGNORE_STUBS);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    private final class ReturnObjectChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {

            IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
            // Constructors are skipped because they have no return type to judge.
            if (xmd.isConstructor()) {
                return FALSE;
            }

            IXMethodBinding ixmb = xmd.resolveBinding();
            if (!isNullBinding(ixmb)) {
                IXTypeBinding returnType = ixmb.getReturnType();
                // If the return type cannot be resolved, the method is left unreported rather than
                // guessed at.
                if (!XASTNodeUtil.isNullBinding(returnType)) {
                    String qn = returnType.getQualifiedName2();
                    // Because of &&, the costlier isChecked filters run only when the declared
                    // return type is exactly java.lang.Object.
                    if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)
                            && isChecked(xmd, ixmb)) {
                        // The error is placed on the method's name, and the method name is passed
                        // as message argument 1.
                        JtestError error = new JtestError(getPosition(xmd.getName()),
                                getErrorMessage(1, ixmb.getName()));
                        node.setAttribute("ERROR", error);
                        return TRUE;
                    }
                }
            }
            return FALSE;
        }

        /**
         * Removes entries in place through the iterator from the list findNodes returned, so that
         * list must be modifiable. For example, a body with `return null;` and `return x;` yields
         * a one-element list holding `return x;`.
         */
        private List getNonNullReturns(IXBlock xb) {
            // return statements
            List xrss = xb.findNodes(new int[]{ IXASTNode.RETURN_STATEMENT });
            for (Iterator iter = xrss.iterator(); iter.hasNext();) {
                IXReturnStatement xrs = (IXReturnStatement) iter.next();
                IXExpression xe = xrs.getExpression();
                // drop empty returns and "return null"
                if (xe == null || xe.getNodeType() == IXASTNode.NULL_LITERAL) {
                    iter.remove();
                }
            }
            return xrss;
        }

        private boolean isChecked(IXMethodDeclaration xmd, IXMethodBinding ixmb) {
            // Abstract method, abort.
            if (XModifierUtil.isAbstract(ixmb.getModifiers())) {
                return false;
            }

            // Empty Method, abort.
            IXBlock xb = xmd.getBody();
            // A missing body or an empty block means there are no return statements to judge, so
            // the method is exempt.
            if (xb == null || xb.isEmptyBlock()) {
                return false;
            }

            // Ignore Overriding with wide return type
            List<IXMethodBinding> ixmbs = ixmb.getOverriddenMethodBindingList(true, true);
            // if (overriden,  i.e. ixmbs.size()>0) then ignore
            if (_ignoreOverriding && ixmbs.size() > 0) {
                return false;
            } else {
                // ignore Sun API
                for (Iterator<IXMethodBinding> iter = ixmbs.iterator(); iter.hasNext();) {
                    IXMethodBinding ixmb0 = iter.next();
                    IXTypeBinding ixtb = ixmb0.getDeclaringClass();
                    if (ixtb.isSunAPI()) {
                        return false;
                    }
                }

                // no non-null returns, or returns only Object, abort
                List xrss = getNonNullReturns(xb);
                int numReturns = xrss.size();
                // A stub here means a body whose returns are all `return null;` (or that has
                // none), giving zero non-null returns.
                if (_ignoreStubs && numReturns == 0) {
                    return false;
                }
                // The numReturns > 0 guard is needed because returnsOnlyObject returns true for an
                // empty list.
                if (_ignoreReturnObject && numReturns > 0 && returnsOnlyObject(xrss)) {
                    return false;
                }

            }
            return true;
        }

        /**
         * Returns false as soon as one return expression resolves to a type other than Object.
         * Expressions whose type cannot be resolved do not count against the result. For example,
         * `return new Object();` with `return "s";` gives false because of String, while a lone
         * `return new Object();` gives true.
         */
        private boolean returnsOnlyObject(List xrss) {
            for (Iterator iter = xrss.iterator(); iter.hasNext();) {
                IXReturnStatement xrs = (IXReturnStatement) iter.next();
                IXExpression xe = xrs.getExpression();
                IXTypeBinding ixtb = xe.resolveTypeBinding();
                if (!isNullBinding(ixtb)) {
                    String qn = ixtb.getQualifiedName2();
                    if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

}
