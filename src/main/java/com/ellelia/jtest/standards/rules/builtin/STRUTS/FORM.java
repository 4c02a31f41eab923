/*
 * Reports methods declared in subclasses of the Struts ActionForm class that are not accessors,
 * overrides or explicitly allowed. build reads the semicolon-separated ALLOWED_LIST setting into a
 * list and attaches a checker and an error display to the head node, which is matched against
 * method declarations. The checker runs each method through modifier, override, interface,
 * superclass, name-prefix and allow-list tests, and returns TRUE only when all of them pass; the
 * display then reports at the method name. cleanup empties the list that build filled, so build
 * must run before any check.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public final class FORM extends AbstractParameterizedRule
{
    /**
     * Exact method names exempt from the rule; null until build loads it, and matched with
     * case-sensitive equality.
     */
    private List<String> _allowedMethList = null;

    public static final String SP = ";";

    public static final String ALLOWED_LIST = "ALLOWED_LIST";
    public static final String DEFAULT_ALLOWED_LIST = "";

    public FORM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node head_node) {
        // Reloaded on every build from the stored ALLOWED_LIST value, using the ";" separator
        // given to ListModel, so a changed setting takes effect on the next run.
        _allowedMethList = new ListModel(SP).load(getStringStoreValue(ALLOWED_LIST)).getList();
        head_node.setNodeChecker(new MethNameChecker());
        head_node.setErrorDisplay(new MethNameError());
    }

    protected void cleanup() {
        if (_allowedMethList != null) {
            _allowedMethList.clear();
        }
    }

    protected int[] getHeadNodeTypes() {
        return METH_DECLS;
    }

    // method declaration nodes
    private final static int[] METH_DECLS = {
        IXASTNode.METHOD_DECLARATION
    };

    /**
     * Decides per method declaration whether to report it; the first failing test returns FALSE at
     * once, so the order of the tests only affects cost, not the result.
     */
    private final class MethNameChecker implements IJavaNodeChecker {
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
            IXSimpleName name = mdecl.getName();
            String n = name.getIdentifier();
            IXASTNode contType = mdecl.getContainingType();
            IXMethodBinding mbind = mdecl.resolveBinding();
            int mods = mbind.getModifiers();

            // private modifier implies cannot be forced override
            if (XModifierUtil.isPrivate(mods) || XModifierUtil.isAbstract(mods)) return ICheckerType.FALSE;

            // A method that overrides a superclass method, or one that implements an interface
            // method just below, has its name dictated by a parent type and so is not reported.
            IXMethodBinding overriddenBind = mbind.getOverriddenMethodBinding(false, false);
            if (overriddenBind != null) return ICheckerType.FALSE;

            IXMethodBinding implBind = mbind.getImplementedMethodBinding();
            if (implBind != null) return ICheckerType.FALSE;

            // containing type is a type declaration
            if (contType.getNodeType() == IXASTNode.TYPE_DECLARATION) {
                IXTypeDeclaration typeDecl = (IXTypeDeclaration) contType;
                // Only classes whose superclass chain reaches ActionForm are checked; methods of
                // every other class pass.
                if (!StrutsUtil.isDescendantActionForm(typeDecl)) return ICheckerType.FALSE;
                // The prefix test is case-insensitive and purely textual, so "getName" and
                // "SetValue" are exempted, and so are names like "settle" or "getaway".
                if (n.toLowerCase().startsWith("get") || n.toLowerCase().startsWith("set"))
                    return ICheckerType.FALSE;
                // Method is allowed
                if (_allowedMethList.contains(n)) return ICheckerType.FALSE;
                return ICheckerType.TRUE;
            }
            // A containing node of any other kind than a type declaration is never reported.
            return ICheckerType.FALSE;
        }
    }

    private final class MethNameError implements IJavaErrorDisplay {
        public List<IJtestError> getErrors(
            List<IXASTNode> javanodes, 
            Node<IXASTNode, IXCompilationUnit> node
        ) {
            // Only the first node is read, and the cast assumes it is a method declaration, so the
            // list must not be empty.
            IXMethodDeclaration methDecl = (IXMethodDeclaration) javanodes.get(0);
            ErrorPosition errPos = getPosition(methDecl.getName());
            // For a method named reset this yields "reset()", passed as message argument 1.
            String name = new StringBuilder(String.valueOf(methDecl.getName().getIdentifier())).append("()").toString();
            JtestError err = new JtestError(errPos, getErrorMessage(1, name));
            return toJtestErrorArray(err);
        }
    }
}
