/*
 * Checks JSF components: for a type declaration whose resolved binding lists
 * javax.faces.component.StateHolder among its super interfaces, it scans the type's own declared
 * methods for saveState(FacesContext) and restoreState(FacesContext, Object) and reports at the
 * class name when they are missing. build installs the FaceError display and reads the
 * IGNORE_NO_OVER_METHOD option into a field that getErrors later consults, so build must run
 * before errors are produced. Message 1 stands for a missing saveState and message 2 for a missing
 * restoreState.
 */
package com.ellelia.jtest.standards.rules.builtin.JSP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class MFI extends AbstractParameterizedRule {
    /**
     * Option key; when its stored value is true, a class that declares neither state method is not
     * reported, only one that declares just one of the pair.
     */
    public static final String IGNORE_NO_OVER_METHOD = "IGNORE_NO_OVER_METHOD";
    // type declarations
    private static final int[] HEAD_TYPES = new int[]{IXASTNode.TYPE_DECLARATION};
    public static final boolean IGNORE_NO_OVER_METHOD_DEFAULT = true;

    /**
     * Stays false until build reads the stored option; FaceError reads it on each call to
     * getErrors.
     */
    private boolean _bIgnoreNoOverriddenMethods = false;

    public MFI(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setErrorDisplay(new FaceError());
        _bIgnoreNoOverriddenMethods = getBooleanStoreValue(IGNORE_NO_OVER_METHOD);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_TYPES;
    }

    private final class FaceError implements IJavaErrorDisplay {
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
                throws Exception {
            IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
            IXTypeBinding tb = tdecl.resolveBinding();
            List<JtestError> errors = new ArrayList<>();
            if (!isNullBinding(tb) && tb.isSuperInterfaceContain("javax.faces.component.StateHolder", true)) {
                IXMethodDeclaration[] methods = tdecl.getMethods();
                boolean hasSaveState = false;
                boolean hasRestoreState = false;
                IXMethodDeclaration[] declarations = methods;
                int length = methods.length;
                for (int i = 0; i < length; ++i) {
                    IXMethodDeclaration method = declarations[i];
                    IXMethodBinding mb = method.resolveBinding();
                    // Methods without a binding and constructors are skipped; matching is on the
                    // definition string with fully qualified parameter types, so an overload with
                    // other parameters does not count.
                    if (!isNullBinding(mb) && !mb.isConstructor()) {
                        String method_def = mb.getMethodDefinition(true);
                        if ("saveState(javax.faces.context.FacesContext)".equals(method_def)) {
                            hasSaveState = true;
                        } else if ("restoreState(javax.faces.context.FacesContext,java.lang.Object)".equals(method_def)) {
                            hasRestoreState = true;
                        }
                    }

                    // Stop scanning once both are found, since later methods cannot change the
                    // result.
                    if (hasSaveState && hasRestoreState) {
                        break;
                    }
                }

                if (_bIgnoreNoOverriddenMethods) {
                    // Only a one-sided pair is reported: with saveState alone, hasSaveState is
                    // true, so message 2 (restoreState missing) is used; with restoreState alone,
                    // message 1.
                    if (hasSaveState != hasRestoreState) {
                        JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(hasSaveState ? 2 : 1));
                        errors.add(err);
                    }
                } else {
                    // Each missing method gets its own error at the type name, so a class
                    // declaring neither produces two errors.
                    if (!hasSaveState) {
                        JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(1));
                        errors.add(err);
                    }

                    if (!hasRestoreState) {
                        JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(2));
                        errors.add(err);
                    }
                }
            }

            return toJtestErrorArray(errors);
        }
    }
}
