/*
 * Reports protected void methods named finalize that declare one or more parameters. Method
 * declarations are head nodes, and build installs OFChecker with a DefaultJavaErrorDisplay. The
 * checker reads the modifiers, resolved return type, name and parameter list of the declaration.
 * It returns early when there is no return type or its binding is unresolved. Errors are collected
 * in a list that is stored under the ERRORS attribute, unlike the single ERROR value used with
 * DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.API;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

public class OF
    extends JavaRule {

    public OF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new OFChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());

    }

    private static final String FINALIZE_NAME = "finalize";

    private final class OFChecker
        implements IJavaNodeChecker {

        @SuppressWarnings("unchecked")
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
            IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)javaNode;
            // The list can hold at most one entry here. It is attached to the node only when
            // non-empty.
            List<JtestError> errors = new ArrayList<JtestError>();
            // modifier
            @SuppressWarnings("deprecation")
            boolean bIsProtected =
                XModifierUtil.isProtected(xMethodDeclaration.getModifiers());
            // return type
            IXType xReturnType = xMethodDeclaration.getReturnType2();
            // A declaration with no return type node is skipped before any binding is resolved.
            if (xReturnType == null) {
                return ICheckerType.FALSE;
            }
            // method name
            final IXSimpleName xMethodName = xMethodDeclaration.getName();
            IXTypeBinding xReturnTypeBinding = xReturnType.resolveBinding();
            if (isNullBinding(xReturnTypeBinding)) {
                return ICheckerType.FALSE;
            }

            // All four conditions below must hold, so a public finalize(int) passes. Only the
            // parameter count matters: finalize(int) has size 1 and is reported, while finalize()
            // has size 0 and passes.
            List<IXSingleVariableDeclaration> params = xMethodDeclaration.parameters();

            // check
            if (bIsProtected &&
                xReturnTypeBinding.isVoidType() &&
                xMethodName.getFullyQualifiedName().equals(FINALIZE_NAME) &&
                params.size() > 0) {

                // The error is placed on the method name rather than on the parameter list.
                errors.add(new JtestError(getPosition(xMethodName), getErrorMessage(1)));
            }


            // An empty list means no condition matched, and the node gets no ERRORS attribute.
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

    }

    /**
     * A new array is built on every call instead of being held in a constant.
     */
    @Override
    protected int[] getHeadNodeTypes() {
        // method declaration nodes
        return new int[] { IXASTNode.METHOD_DECLARATION };
    }

}
