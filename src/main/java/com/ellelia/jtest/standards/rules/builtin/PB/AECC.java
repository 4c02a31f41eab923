package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Rule: PB.AECC - "Class extends a given class"
 * 
 */
public class AECC extends AbstractParameterizedRule {

    /** Forbidden list of classes */
    private List<String> _forbidList = null;

    /** Array of head nodes (type declarations). */
    private static final int[] TYPE_DECLS = new int[] { IXASTNode.TYPE_DECLARATION };

    /** Parameter used to hold list of forbidden classes */
    public static final String FORBIDDEN = "FORBIDDEN";
    /** Default value for FORBIDDEN: a list with no classes in it */
    public static final String DEFAULT = ""; //$NON-NLS-1$
    /** Separator for list */
    public static final String SEPARATOR = ";"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param ruleTemplate The MetaRule for this rule.
     */
    public AECC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Initialize the base rule. The extends checker also needs the list of forbidden classes
     * defined by the options.
     * 
     * @param head_node Current tree node, with code construct injected.
     */
    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new ExtendChecker());
        head_node.setErrorDisplay(new ExtendError());
        // Entries are compared by exact string equality with the resolved qualified name. They
        // must be fully qualified, for example "java.util.Date" rather than "Date".
        _forbidList = new ListModel(SEPARATOR).load(getStringStoreValue(FORBIDDEN)).getList();
    }

    /**
     * Get the head node(s). Head nodes are type declarations.
     * 
     * @return The list of head nodes.
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return TYPE_DECLS;
    }

    /**
     * Checker for ExtendChecker rule
     */
    private final class ExtendChecker implements IJavaNodeChecker {
        /**
         * @see IJavaNodeChecker#check(Node, IXASTNode)
         */
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
            IXType superclass = tdecl.getSuperclassType();
            // There is no superclass type to compare, so nothing is reported.
            if (superclass == null) {
                return ICheckerType.FALSE;
            }
            IXTypeBinding tbind = superclass.resolveBinding();
            // A superclass whose binding does not resolve has no qualified name and is never
            // reported.
            if (isNullBinding(tbind)) {
                return ICheckerType.FALSE;
            }
            String qualName = tbind.getQualifiedName();
            //subclass of a restricted class
            if (_forbidList.contains(qualName)) {
                // The message uses the declared class name and superclass.toString(), not the
                // qualified name used for matching.
                JtestError err = new JtestError(getPosition(superclass), getErrorMessage(1, tdecl.getName().getIdentifier(), superclass.toString()));
                node.setAttribute("ERROR", err);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }

    /**
     * Error generator, for single errors.
     */
    private static final class ExtendError implements IJavaErrorDisplay {
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanode, Node<IXASTNode, IXCompilationUnit> node)
                throws Exception {
            // Reads the single error that ExtendChecker stored under "ERROR"; both must use the
            // same key.
            JtestError err = (JtestError)node.getAttribute("ERROR");
            return toJtestErrorArray(err);
        }

    }

}
