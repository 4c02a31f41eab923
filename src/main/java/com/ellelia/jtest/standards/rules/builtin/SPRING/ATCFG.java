/*
 * Flags Spring '@Configuration' types that are final, that are declared inside a method, or that
 * lack a usable constructor. The rule attaches the nested checker to type-declaration nodes. For
 * each annotated type, the checker runs three independent tests and buffers one error per failed
 * test in a list it owns. It then hands that list to the node and starts a new one, so a single
 * type can carry up to three errors.
 */
package com.ellelia.jtest.standards.rules.builtin.SPRING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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
 * Detects all classes annotated with '@Configuration' which do not fulfill
 * following conditions: <li> class is not final <li> class is not local <li>
 * class declares no constructor or has a non-private, no-arguments constructor
 * without '@Autowired'.
 */
public class ATCFG extends JavaRule {
    public ATCFG(JtestRuleTemplate template) {
        super(template);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The checker attaches its errors as a list under the "ERRORS" attribute, and this display
        // is registered on the same head node to present them.
        headNode.setNodeChecker(new ConfigurationNodeChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // type declarations
        return new int[] { IXASTNode.TYPE_DECLARATION };
    }

    /**
     * Detects all classes annotated with '@Configuration' which do not fulfill
     * following conditions: <li> class is not final <li> class is not local
     * <li> class declares no constructor or has a non-private, no-arguments
     * constructor without '@Autowired'.
     */
    private final class ConfigurationNodeChecker implements IJavaNodeChecker {

        /**
         * Message numbers passed to getErrorMessage, one for each failed condition.
         */
        private static final int FINAL_CLASS_ERROR = 1;
        private static final int LOCAL_CLASS_ERROR = 2;
        private static final int MISSING_PROPHER_CONSTRUCTOR_ERROR = 3;

        /**
         * Errors gathered for the type being checked. addError fills it and reportErrors swaps it
         * for a new list, so one checker instance can serve successive nodes without carrying
         * errors from one to the next.
         */
        private List<JtestError> _aErrorsList = new ArrayList<JtestError>();

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            boolean bShouldTrigger = false;
            IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javanode;
            // Types without the annotation are skipped before any other test runs, so they never
            // produce an error.
            if (!xTypeDeclaration.hasAnnotations(new String[] { "org.springframework.context.annotation.Configuration" })) {
                return ICheckerType.FALSE;
            }
            int modifiers = xTypeDeclaration.getModifiers();
            // The three tests are not exclusive: each failure adds its own error and sets the
            // trigger flag, so a final local type gets two errors.
            if (isFinal(modifiers)) {
                addError(xTypeDeclaration, node, FINAL_CLASS_ERROR);
                bShouldTrigger = true;
            }
            // isNonLocal returns true when the type has an enclosing method, so this branch fires
            // for types declared inside a method body.
            if (isNonLocal(xTypeDeclaration)) {
                addError(xTypeDeclaration, node, LOCAL_CLASS_ERROR);
                bShouldTrigger = true;
            }
            if (haveInvalidConstructor(xTypeDeclaration)) {
                addError(xTypeDeclaration, node, MISSING_PROPHER_CONSTRUCTOR_ERROR);
                bShouldTrigger = true;
            }
            // Errors are handed over only when at least one test failed. Otherwise nothing was
            // added and the buffered list is still empty.
            if (bShouldTrigger) {
                reportErrors(node);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

        private void addError(IXASTNode xast, Node node, int number) {
            _aErrorsList.add(new JtestError(getPosition(xast), getErrorMessage(number)));
        }

        /**
         * Returns true only when the type declares at least one constructor and none of them
         * passes isValidConstructor. A type with no constructors keeps hasDefaultConstructor true
         * and yields false. For example, a class whose only constructor is private with no
         * arguments sets hasDefaultConstructor to false, finds no valid constructor, and returns
         * true.
         */
        private boolean haveInvalidConstructor(IXTypeDeclaration xType) {
            boolean result = true;
            boolean hasDefaultConstructor = true;
            for (IXMethodDeclaration method : xType.getMethods()) {
                if (method.isConstructor()) {
                    hasDefaultConstructor = false;
                    if (isValidConstructor(method)) {
                        result = false;
                        // One valid constructor is enough, so the scan stops at the first one
                        // found.
                        break;
                    }
                }
            }
            if (result && hasDefaultConstructor) {
                result = false;
            }
            return result;
        }

        private boolean isFinal(int modifiers) {
            return XModifierUtil.isFinal(modifiers);
        }

        private boolean isNonLocal(IXTypeDeclaration xType) {
            if (xType.getEnclosingMethod() != null) {
                return true;
            }
            return false;
        }

        private boolean isPrivate(int modifiers) {
            return XModifierUtil.isPrivate(modifiers);
        }

        private boolean isValidConstructor(IXMethodDeclaration constructor) {
            if (!constructor.hasAnnotations(new String[] { "org.springframework.beans.factory.annotation.Autowired" }) && !isPrivate(constructor.getModifiers())
                    && constructor.parameters().size() == 0) {
                return true;
            }
            return false;
        }

        /**
         * The current list moves to the node attribute, and replacing the field keeps later checks
         * from adding to a list that has already been reported.
         */
        private void reportErrors(Node node) {
            node.setAttribute("ERRORS", _aErrorsList);
            _aErrorsList = new ArrayList<JtestError>();
        }
    }
}
