/*
 * Reports constructors of types that ImmutabilityUtil judges immutable when they do not end by
 * setting a field whose name matches a configured regular expression. build reads the two settings
 * into the public fields and installs MethodChecker on type declaration nodes. check then walks
 * each constructor, collects the errors in one list and stores them under "ERRORS" so they are
 * reported together. An optional second check flags a matching field that lacks the volatile
 * modifier.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class INIVF extends LicensedJavaParameterizedRule
{
    public static final String VOLATILE_FLAG = "VOLATILE_FLAG";
    public static final boolean VOLATILE_FLAG_DEFAULT = true;
    public static final String REGEXP_DEFAULT = ".*init.*";

    /**
     * Set by build from the VOLATILE_FLAG setting; when true, a matching field must also be
     * volatile or error 2 is added.
     */
    public boolean _bCheckFields = false;
    /**
     * The pattern that the assigned field's name is matched against; build fills it from the
     * "REGULAR_EXPRESSION" setting, so it is null until build has run.
     */
    public String  _sRegularExpression = null;

    public INIVF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private final class MethodChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
            IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
            IXTypeBinding typeBind = tdecl.resolveBinding();
            List<JtestError> errors = new ArrayList<>();
            boolean existsFlag = false;
            List<IXMethodDeclaration> methodList;

            // Types not judged immutable produce no errors at all, whatever their constructors do.
            if (!ImmutabilityUtil.isImmutable(typeBind, tdecl.getJavaProject())) {
                return FALSE;
            }

            methodList = tdecl.findNodes(new int[] {IXASTNode.METHOD_DECLARATION});
            for (IXMethodDeclaration mdecl : methodList) {
                // Only non-virtual declarations are looked at, and of those only constructors are
                // examined below.
                if (mdecl.isVirtualNode()) {
                    continue;
                }

                // Reset for each method so that a flag found in one constructor does not satisfy
                // the next.
                existsFlag = false;
                if (mdecl.isConstructor()) {
                    IXBlock declBlock = mdecl.getBody();
                    IXBrace closeBrace = declBlock.getCloseBrace();
                    // The line on which the constructor body's closing brace ends, used below to
                    // tell whether the last assignment sits directly above it.
                    int closeBracePos = closeBrace.getEndLine();

                    // the constructor's last statement must assign the initialization flag field
                    List<IXAssignment> assignList = mdecl.findNodes(new int[] { IXASTNode.ASSIGNMENT });
                    if( null != assignList && 0 != assignList.size() ) {
                        // Only the last assignment found in the constructor is tested; earlier
                        // assignments to a matching field do not count.
                        IXAssignment last = assignList.get(assignList.size() -1 );

                        int assignline = last.getEndLine();
                        if (closeBracePos == (assignline + 1)
                                && IXAssignment.Operator.ASSIGN.equals(last.getOperator())) {
                            IXExpression left = last.getLeftHandSide();
                            // Only a field access node qualifies; any other form of left-hand side
                            // leaves existsFlag false.
                            if (left.getNodeType() == IXASTNode.FIELD_ACCESS) {
                                IXFieldAccess fieldAcc = (IXFieldAccess) left;
                                String name = fieldAcc.getName().getIdentifier();
                                if (isValidRegExp(_sRegularExpression, name, true)) {
                                    existsFlag = true;
                                    if (_bCheckFields) {
                                        // The modifiers come from the binding of the field name,
                                        // not from this use of it.
                                        int mods = fieldAcc.getName().resolveBinding().getModifiers();
                                        if (!XModifierUtil.isVolatile(mods)) {
                                            errors.add(new JtestError(getPosition(fieldAcc.getName()), getErrorMessage(2)));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // One error is added for each constructor that lacks the final flag
                    // assignment, placed on the constructor's name.
                    if (!existsFlag) {
                        errors.add(new JtestError(getPosition(mdecl.getName()), getErrorMessage(1)));
                    }
                }
            }

            // Errors from all constructors of the type are stored together, and TRUE marks the
            // node as having errors.
            if (!errors.isEmpty()) {
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }
            else {
                return FALSE;
            }
        }
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(new MethodChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());

        // Both settings are read from the rule's store each time build runs.
        _bCheckFields      = getBooleanStoreValue(VOLATILE_FLAG);
        _sRegularExpression    = getStringStoreValue("REGULAR_EXPRESSION");
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return new int[] {IXASTNode.TYPE_DECLARATION};
    }

}
