/*
 * Flags local variables that are never changed after their declaration and so could be declared
 * final. The framework passes each variable declaration fragment to LocalVariableChecker. The
 * checker drops fields and variables that are already final, then filters by type using the two
 * options that build stores in instance fields. Last, it asks RulesUtil.isModified whether
 * anything changes the variable. LocalVariableError then reports the warning at the variable's
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
Rule Description:

This rule is reported when a non-final local variable is not modified or reassigned.
By default only primitive variables are checked.
<br><DL>
How to fix:</DL>
<DL><DD>
Declare the variable to be <code>final</code>. </DD>
</DL>
*
*/


public class FLV extends AbstractParameterizedRule {

    public FLV(JtestRuleTemplate t) {
        super(t);
    }

    /**
     * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new LocalVariableChecker());
        head_node.setErrorDisplay(new LocalVariableError());
        _bIgnoreMutableObj = getBooleanStoreValue(IGNORE_MUTABLE);
        // Both options are read once here into fields, so check never looks up the rule's stored
        // values itself.
        _intTypesToCheckObj = getIntStoreValue(TYPES_TO_CHECK);
    }

    // int option, default 0 checks primitive types only
    public static final String TYPES_TO_CHECK = "TYPES_TO_CHECK";

    //Actual option is stored as a boolean, default is false
    public static final String IGNORE_MUTABLE = "IGNORE_MUTABLE";

    public static final String PRIMITIVE_ONLY = "PRIMITIVE_ONLY";
    public static final String ALL_TYPES_STR = "ALL_TYPES";
    public static final String TYPES_TO_CHECK_LABEL = "TYPES_TO_CHECK_LABEL";
    
    private boolean _bIgnoreMutableObj = false;
    /**
     * Zero limits the rule to primitive variables; any other value also admits non-primitive ones,
     * which IGNORE_MUTABLE may then filter.
     */
    private int _intTypesToCheckObj = 0;

    /**
     * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return VAR_DECL_FRAGS;
    }
    /**
     * Field declarations are also made of these fragments, which is why check must filter out
     * fields itself.
     */
    static final int[] VAR_DECL_FRAGS = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };//VariableDeclarationFragment

    private final class LocalVariableChecker implements IJavaNodeChecker {
        /**
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
         */
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) javanode;
            IXVariableBinding vbind = vdf.resolveBinding();
            if(isNullBinding(vbind)) {
                return FALSE;
            }
            // Fields and variables already declared final are outside this rule.
            if(vbind.isField() || XModifierUtil.isFinal(vbind.getModifiers())) {
                return FALSE;
            }
            IXTypeBinding tbind = vbind.getType();
            boolean check = false;
            // Primitive variables are always checked, whatever IGNORE_MUTABLE says, because that
            // option only applies to non-primitive types.
            if(tbind.isPrimitive()) {
                check = true;
            } else {
                // Non-primitive types are skipped when only primitive types are checked
                if (_intTypesToCheckObj == 0)
                    return FALSE;
            }
            //TYPES_TO_CHECK option has priority over IGNORE_MUTABLE option for non-primitive type
            if (!check && (!_bIgnoreMutableObj || ImmutabilityUtil.isImmutable(tbind, vdf.getJavaProject()))) {
                // A non-primitive variable reaches here only when TYPES_TO_CHECK is nonzero. It is
                // checked if ignore-mutable is off, or if ImmutabilityUtil reports its type
                // immutable. For example, with IGNORE_MUTABLE true and a type that is not reported
                // immutable, check stays false and the variable is skipped.
                check = true;
            }
            
            if( !check ) {
                return FALSE;
            }
            // This runs after the cheaper binding and type tests, so it only searches for
            // modifications of variables that could actually be reported.
            if(RulesUtil.isModified(vdf, vbind)) {
                return FALSE;
            }
            return TRUE;
        }
    }

    private final class LocalVariableError implements IJavaErrorDisplay {
        /**
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay#getErrors(java.util.List, com.ellelia.jtest.standards.rules.framework.java.Node)
         */
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            // The reported node is the first matched one, the fragment that check approved, and
            // the error sits on its name so the marker covers just the identifier.
            IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) javanodes.get(0);
            IXSimpleName name = vdf.getName();
            JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
            return toJtestErrorArray(err);
        }
    }

    /**
     * Matches the zero default of _intTypesToCheckObj, so by default only primitive variables are
     * checked.
     */
    public static final int TYPES_TO_CHECK_DEFAULT = 0;
    public static final boolean IGNORE_MUTABLE_DEFAULT=false;
}
