/*
 * Reports instance fields declared in subclasses of the Struts Action class, except fields named
 * in the IGNORE_LIST setting. build loads that semicolon-separated list and attaches the field
 * checker and a default error display to the head node, which matches type declarations. For each
 * matching type the checker walks its declared fields, skips static ones and ignored names, and
 * collects one error per variable fragment. cleanup empties the list that build filled.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class INST extends AbstractParameterizedRule
{   
    /**
     * Exact field names exempt from reporting; null until build runs.
     */
    private List<String> _ignoreList = null;
    
    private static final String ACTION = 
        "org.apache.struts.action.Action"; //$NON-NLS-1$

    public static final String SP = ";"; //$NON-NLS-1$

    public static final String DEFAULT_IGNORE_LIST = ""; //$NON-NLS-1$

    public INST(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node head_node) {
        _ignoreList = new ListModel(SP).load(getStringStoreValue("IGNORE_LIST")).getList(); //$NON-NLS-1$
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
        head_node.setNodeChecker(new FieldDeclChecker());
    }

    protected void cleanup() {
        if (_ignoreList != null) {
            _ignoreList.clear();
        }
    }

    protected int[] getHeadNodeTypes() {
        return TYPE_DECLS;
    }

    // type declaration nodes
    private final static int[] TYPE_DECLS = {
        IXASTNode.TYPE_DECLARATION
    };

    private final class FieldDeclChecker implements IJavaNodeChecker {
        /** Check for class definition, then look for fields */
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
            List<JtestError> errors = new ArrayList<JtestError>();

            // Types outside the Action hierarchy are skipped before any fields are read.
            if (! isDescendantAction(typeDecl)) return FALSE;

            IXFieldDeclaration[] fieldDecls = typeDecl.getFields();
            for (int i = 0; i < fieldDecls.length; i++) {
                IXFieldDeclaration fieldDecl = fieldDecls[i];
                //Skip static variables
                if (XModifierUtil.isStatic(fieldDecl.getModifiers())) continue;
                // A declaration such as "int a, b;" has two fragments and so yields two separate
                // errors, each positioned at its own fragment.
                List<IXVariableDeclarationFragment> frags = fieldDecl.fragments();
                for (IXVariableDeclarationFragment frag : frags) {
                    // Matching is by exact name, so an ignored "count" does not cover "Count".
                    if (_ignoreList.contains(frag.getName().getIdentifier())) continue;
                    JtestError err = new JtestError(getPosition(frag), getErrorMessage(1));
                    errors.add(err);
                }
            }

            if (errors.size() != 0) {
                // All errors for the type are stored together under "ERRORS", and one TRUE result
                // stands for the whole list.
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }
            return FALSE;
        }

        private boolean isDescendantAction(IXTypeDeclaration typeDecl) {
            // The walk starts at the superclass, so Action itself is never matched, and it follows
            // only superclasses, not interfaces; it stops when getSuperclass returns null at the
            // root.
            IXTypeBinding parent = typeDecl.resolveBinding().getSuperclass();
            while (parent != null) {
                String qualName = parent.getQualifiedName();
                if (ACTION.equals(qualName)) return true;
                parent = parent.getSuperclass();
            }
            return false;
        }
    }
}
