/*
 * Flags constructors that call methods a subclass could override. The rule visits every method
 * declaration, and ConstructorChecker drops those that are not constructors. Each invocation found
 * under a constructor goes through the same test: a direct overridable call yields message 1. When
 * indirect checking is on, the called method's body is searched up to _maxDepth levels for an
 * overridable call, which yields message 2. build must run before checking, because it loads
 * _checkIndirect and _maxDepth, and the inner checker reads both from the enclosing rule.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CTOR extends AbstractParameterizedRule implements IJtestLogger {

    private final class ConstructorChecker implements IJavaNodeChecker, IJtestLogger {

        /**
         * Returns FALSE for plain methods and for constructors with no findings. Otherwise it
         * stores the collected errors on the node under ERRORS and returns TRUE.
         */
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
            IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
            if (!xmd.isConstructor())
                return ICheckerType.FALSE;
            List<JtestError> errors = new ArrayList<JtestError>();
            List<IXMethodInvocation> xmis = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            Iterator<IXMethodInvocation> iter = xmis.iterator();
            while (iter.hasNext()) {
                IXMethodInvocation xmi = iter.next();
                checkMethodInvocation(xmi, xmd, errors);
            }
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            } else
                return ICheckerType.FALSE;
        }

        /**
         * A call found overridable is never searched further for indirect calls. With
         * _checkIndirect off, only direct calls are reported.
         */
        private void checkMethodInvocation(IXMethodInvocation xmi, IXMethodDeclaration xmd, List<JtestError> errors) {
            IXMethodBinding ixmb = getCheckedBinding(xmi);
            if (!isNullBinding(ixmb)) {
                if (isOverridable(ixmb)) {
                    errors.add(getError(xmd, xmi, 1, null));
                } else if (_checkIndirect) {
                    IXMethodBinding indirect = getIndirectOverridable(ixmb, 0);
                    if (!isNullBinding(indirect))
                        errors.add(getError(xmd, xmi, 2, indirect));
                }
            }
        }

        /**
         * Returns null, meaning skip, for any call written with a receiver expression such as
         * obj.m(), for unresolved bindings and for constructor bindings. Only bare calls like m()
         * reach the overridable tests.
         */
        private IXMethodBinding getCheckedBinding(IXMethodInvocation xmi) {
            if (xmi.getExpression() != null)
                return null;
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if (isNullBinding(ixmb))
                return null;
            if (!ixmb.isConstructor())
                return ixmb;
            return null;
        }

        /**
         * Message 1 takes the called method and the constructor name. Message 2 takes the
         * overridable method found deeper, then the directly called method, then the constructor.
         * The error sits on the invocation's name.
         */
        private JtestError getError(IXMethodDeclaration xmd, IXMethodInvocation xmi, int errorInt,
                IXMethodBinding indirect) {
            String constructorName = xmd.getName().getIdentifier();
            IXSimpleName xsn = xmi.getName();
            String methodName = xsn.getIdentifier();
            String errorMessage = null;
            if (errorInt == 1) {
                errorMessage = getErrorMessage(errorInt, methodName, constructorName);
            } else if (errorInt == 2) {
                errorMessage = getErrorMessage(errorInt, indirect.getName(), methodName, constructorName);
            }
            return new JtestError(getPosition(xsn), errorMessage);
        }

        /**
         * Depth-first search through bare calls. Depth 0 is the direct callee, already known not
         * to be overridable, so only depths above 0 test the binding. With _maxDepth 1, depth 0
         * opens the callee's declaration and recurses at depth 1 for each call in it. There an
         * overridable binding is returned, or else 1 >= 1 returns null, so one level of
         * indirection is searched. The cap also ends recursion between mutually calling methods,
         * and a _maxDepth of 0 or less finds nothing.
         */
        private IXMethodBinding getIndirectOverridable(IXMethodBinding ixmb, int depth) {
            if (depth > 0 && isOverridable(ixmb))
                return ixmb;
            if (depth >= _maxDepth)
                return null;
            IXMethodDeclaration xmd = null;
            try {
                xmd = ixmb.getMethodDeclaration();
            } catch (ParseException e) {
                error(e);
            } catch (BigFileException e) {
                error(e);
            }
            // On a parse failure or a too-big file the exception is logged, xmd stays null, and
            // the search yields nothing.
            if (xmd != null) {
                List<IXMethodInvocation> xmis = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
                Iterator<IXMethodInvocation> iter = xmis.iterator();
                while (iter.hasNext()) {
                    IXMethodInvocation xmi = iter.next();
                    IXMethodBinding ixmb0 = getCheckedBinding(xmi);
                    if (!isNullBinding(ixmb0)) {
                        IXMethodBinding ixmb1 = getIndirectOverridable(ixmb0, depth + 1);

                        // The first hit ends the search, and the remaining calls in this method
                        // are not examined.
                        if (!isNullBinding(ixmb1))
                            return ixmb1;
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Walks outward through the classes enclosing ixtb and returns true at the first final
         * one. It returns false once a null binding ends the chain.
         */
        private boolean isEnclosedFinal(IXTypeBinding ixtb) {

            for (ixtb = ixtb.getDeclaringClass(); !isNullBinding(ixtb); ixtb = ixtb.getDeclaringClass()) {
                if (XModifierUtil.isFinal(ixtb.getModifiers()))
                    return true;
            }
            return false;
        }

        /**
         * A final class, or a non-static nested class anywhere inside a final class, makes its
         * methods count as not overridable. A static nested class is judged only by its own
         * modifiers.
         */
        private boolean isInstantiable(IXTypeBinding ixtb) {
            int modifiers = ixtb.getModifiers();
            if (XModifierUtil.isFinal(modifiers))
                return false;
            if (!XModifierUtil.isStatic(modifiers) && isEnclosedFinal(ixtb))
                return false;
            return true;
        }

        /**
         * For example, a public method declared in a final class returns false here.
         */
        private boolean isOverridable(IXMethodBinding ixmb) {
            int modifiers = ixmb.getModifiers();
            if (XModifierUtil.isPrivate(modifiers) || XModifierUtil.isFinal(modifiers) || XModifierUtil.isStatic(modifiers))
                return false;
            IXTypeBinding ixtb = ixmb.getDeclaringClass();
            if (!isInstantiable(ixtb))
                return false;
            return true;
        }
    }

    private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };
    public static final String CHECK_INDIRECT = "CHECK_INDIRECT";
    public static final boolean DEFAULT_CHECK_INDIRECT = false;
    public static final String DEFAULT_MAX_DEPTH = "1";

    /**
     * Overwritten on every build call.
     */
    private boolean _checkIndirect = false;
    private int _maxDepth = 1;

    
    public CTOR(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // One store value carries both settings: the boolean part enables indirect checks and the
        // string part is the maximum depth. If the string part is not an integer, Integer.parseInt
        // throws NumberFormatException.
        BooleanStringModel booleanStringModel = new BooleanStringModel(getStringStoreValue(CHECK_INDIRECT));
        _checkIndirect = booleanStringModel.getBooleanValue();
        _maxDepth = Integer.parseInt(booleanStringModel.getStringValue());
        headNode.setNodeChecker(new ConstructorChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());

    }

    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
