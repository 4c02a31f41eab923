/*
 * Reports fields whose Javadoc is missing or lacks a header, subject to stored options. The head
 * node type is the variable declaration fragment, so each variable of a multi-variable field
 * declaration is checked and reported on its own against the Javadoc of the enclosing declaration.
 * build loads the ignore list and six switches and installs the checker and the display; cleanup
 * empties the list. The checker records an ErrorInfo under ERROR_TYPE and returns TRUE. The
 * display positions the error at the name of the current fragment.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 功能说明：检查成员变量的javadoc是否丢失或缺少描述
 *                
 */
public final class PJDF extends AbstractParameterizedRule
{
    /**
     * Option Scope of checking
     */
    public static final String SCOPE = "SCOPE_OF_CHECKING"; //$NON-NLS-1$

    /**
     * Option Accessibility
     */
    public static final String ACCESSIBILITY = "ACCESSIBILITY"; //$NON-NLS-1$

    /**
     * Option Special Case
     */
    public static final String SPECIAL_CASE = "SPECIAL_CASE"; //$NON-NLS-1$

    /**
     * Check Missing Javadoc Error
     */
    public static final String CHECK_MISSING_JAVADOC = "CHECK_MISSING_JAVADOC"; //$NON-NLS-1$

    /**
     * Check Javadoc Header Missing Error
     */
    public static final String CHECK_MISSING_DESCRIPTION = "JAVADOC.MFJCH"; //$NON-NLS-1$

    /**
     * Store keys of the four visibility switches that build reads; a field is examined only when
     * the switch for its own visibility is on.
     */
    public static final String CHECK_PUBLIC = "CHECK_PUBLIC"; //$NON-NLS-1$

    public static final String CHECK_PROTECTED = "CHECK_PROTECTED"; //$NON-NLS-1$

    public static final String CHECK_PACKAGE = "CHECK_PACKAGE"; //$NON-NLS-1$

    public static final String CHECK_PRIVATE = "CHECK_PRIVATE"; //$NON-NLS-1$

    /**
     * Default values: of the checks defined here, only missing Javadoc on public fields starts
     * enabled.
     */
    public static final boolean DEFAULT_CHECK_MISSING_JAVADOC = true;

    public static final boolean DEFAULT_CHECK_MISSING_DESCRIPTION = false;

    public static final boolean DEFAULT_CHECK_PUBLIC = true;

    public static final boolean DEFAULT_CHECK_PROTECTED = false;

    public static final boolean DEFAULT_CHECK_PACKAGE = false;

    public static final boolean DEFAULT_CHECK_PRIVATE = false;

    /**
     * Switch fields filled by build from the store and read by the checker for every fragment.
     */
    private boolean _bCheckPublicObject = false;

    private boolean _bCheckProtectedObject = false;

    private boolean _bCheckPackageObject = false;

    private boolean _bCheckPrivateObject = false;

    private boolean _bCheckMissingJavadocObject = false;

    private boolean _bCheckMissingDescriptionObject = false;

    public static final String DEFAULT_IGNORE_LIST = ""; //$NON-NLS-1$

    public static final String SEPARATOR = ";"; //$NON-NLS-1$

    /**
     * Patterns loaded in build using SEPARATOR; the field is null until build runs and is emptied
     * by cleanup.
     */
    private List<String> _ignoreList = null;

    /**
     * Message indexes passed to getErrorMessage; only MISSING_JAVADOC_INDEX also adds the
     * JAVADOC_COMMENT marker in the display.
     */
    private static final int MISSING_JAVADOC_INDEX = 1;

    private static final int MISSING_HEADER_INDEX = 2;

    /**
     * Constructor.
     */
    public PJDF(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    /**
     * Must run before any check: the checker iterates _ignoreList without a null test, so it
     * relies on build having loaded the list.
     */
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
    {
        head_node.setNodeChecker(new JavadocChecker());
        head_node.setErrorDisplay(new JavadocError());
        _ignoreList = new ListModel(SEPARATOR).load(
                getStringStoreValue("IGNORE_LIST")).getList();
        _bCheckMissingDescriptionObject = getBooleanStoreValue(PJDF.CHECK_MISSING_DESCRIPTION);
        _bCheckMissingJavadocObject = getBooleanStoreValue(PJDF.CHECK_MISSING_JAVADOC);
        _bCheckPackageObject = getBooleanStoreValue(PJDF.CHECK_PACKAGE);
        _bCheckPrivateObject = getBooleanStoreValue(PJDF.CHECK_PRIVATE);
        _bCheckProtectedObject = getBooleanStoreValue(PJDF.CHECK_PROTECTED);
        _bCheckPublicObject = getBooleanStoreValue(PJDF.CHECK_PUBLIC);
    }

    /**
     * Empties the loaded pattern list in place; the field keeps referring to the now empty list.
     */
    protected void cleanup()
    {
        if (_ignoreList != null)
        {
            _ignoreList.clear();
        }
    }

    private final class JavadocChecker implements IJavaNodeChecker
    {
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
        {
            IXVariableDeclarationFragment variableDeclaration = (IXVariableDeclarationFragment) javanode;
            // A fragment whose binding does not resolve is skipped, since the field test and the
            // modifiers both come from the binding.
            if (isNullBinding(variableDeclaration.resolveBinding()))
            {
                return ICheckerType.FALSE;
            }
            // Fragments also occur in local variable declarations; only bindings that are fields
            // go on to the later tests.
            if (!variableDeclaration.resolveBinding().isField())
            {
                return ICheckerType.FALSE;
            }

            // Patterns are matched against the simple field identifier, not a qualified name, so a
            // pattern for which isValidRegExp reports a match on "count" skips every field named
            // count.
            for (Iterator<String> iter = _ignoreList.iterator(); iter.hasNext();)
            {
                String regExp = iter.next();
                if (isValidRegExp(regExp, variableDeclaration.getName()
                        .getIdentifier(),false))
                {
                    return ICheckerType.FALSE;
                }
            }

            int modifiers = variableDeclaration.resolveBinding().getModifiers();
            boolean isPublic = XModifierUtil.isPublic(modifiers);
            boolean isProtected = XModifierUtil.isProtected(modifiers);
            boolean isPrivate = XModifierUtil.isPrivate(modifiers);
            // Package visibility means none of the three modifiers is set, for example a field
            // declared as "int size;".
            boolean isPackage = isPublic==false && isProtected==false && isPrivate==false;
            if ((_bCheckPublicObject && isPublic) ||
                    (_bCheckProtectedObject && isProtected) ||
                    (_bCheckPackageObject && isPackage) ||
                    (_bCheckPrivateObject && isPrivate))
            {
                // walk up to the enclosing field declaration, which holds the javadoc
                IXASTNode walker = variableDeclaration.getParent();
                // The walk stops at the first ancestor whose node type is FIELD_DECLARATION; that
                // node is cast to IXFieldDeclaration below.
                while (walker != null
                        && walker.getNodeType() != IXASTNode.FIELD_DECLARATION)
                {
                    walker = walker.getParent();
                }
                // If no enclosing field declaration is found, the fragment is not reported.
                if (walker == null)
                {
                    return ICheckerType.FALSE;
                }
                // The Javadoc belongs to the whole declaration, so in "int a, b;" both fragments
                // see the same Javadoc; when it is absent, each fragment gets its own error.
                IXJavadoc javadoc = ((IXFieldDeclaration) walker).getJavadoc();
                if (javadoc == null)
                {
                    if (_bCheckMissingJavadocObject)
                    {
                        // Both kinds of error store the fragment's identifier, which the display
                        // puts into the message.
                        node.setAttribute("ERROR_TYPE", new ErrorInfo(
                                variableDeclaration.getName(),
                                variableDeclaration.getName().getIdentifier(),
                                MISSING_JAVADOC_INDEX));
                        return ICheckerType.TRUE;
                    }
                }
                else
                {
                    if (_bCheckMissingDescriptionObject)
                    {
                        if (javadoc.getHeader() == null)
                        {
                            node.setAttribute("ERROR_TYPE", new ErrorInfo(
                                    javadoc, variableDeclaration.getName()
                                            .getIdentifier(),
                                    MISSING_HEADER_INDEX));
                            return ICheckerType.TRUE;
                        }
                    }
                }
            }
            return ICheckerType.FALSE;
        }
    }

    /**
     * NODE_TYPES is declared further down, but static fields are initialized before any instance
     * exists, so this method never returns null.
     */
    protected int[] getHeadNodeTypes()
    {
        return NODE_TYPES;
    }

    /**
     * Carries only the field identifier and the message index from checker to display; the
     * position comes from the current fragment in the display.
     */
    private static class ErrorInfo
    {
        ErrorInfo(IXASTNode errorNode, String methodName, int errorType)
        {
            _fieldName = methodName;
            _errorType = errorType;
        }

        private final String _fieldName;

        private final int _errorType;
    }

    private final class JavadocError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            // The key must match the ERROR_TYPE key the checker writes; errorInfo is null when
            // nothing was recorded, and err then stays null.
            ErrorInfo errorInfo = (ErrorInfo) node.getAttribute("ERROR_TYPE");
            JtestError err = null;
            if (errorInfo != null)
            {
                String errorMessage = getErrorMessage(errorInfo._errorType,
                        errorInfo._fieldName);
                // Both kinds of error, including a missing header, are positioned at the name of
                // the current fragment rather than at the Javadoc.
                IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) node
                        .getCurrentJavaNode();
                err = new JtestError(getPosition(frag.getName()), errorMessage);
                if (errorInfo._errorType == MISSING_JAVADOC_INDEX)
                {
                    err.addExtraMarkerAttribute("JAVADOC_COMMENT",
                            Boolean.TRUE.toString());
                }
            }
            return toJtestErrorArray(err);
        }
    }

    // node type of variable declaration fragments
    private static final int[] NODE_TYPES =
    { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };

}
