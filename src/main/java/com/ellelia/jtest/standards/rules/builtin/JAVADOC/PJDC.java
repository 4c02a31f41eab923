/*
 * Reports class, enum and annotation type declarations whose Javadoc is missing or has no header,
 * subject to stored options. build reads the ignore list and eight switches into fields and
 * installs a checker and a display on the head node; cleanup empties the ignore list. The checker
 * filters each declaration by resolved binding, member or local status, ignore patterns on the
 * qualified name, and visibility. For a declaration it flags, it records an ErrorInfo under the
 * node attribute ERROR and returns TRUE. The display turns that ErrorInfo into one positioned
 * error and marks missing-Javadoc errors with JAVADOC_COMMENT.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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
 * Checks java class javadoc
 * 
 */
public final class PJDC extends AbstractParameterizedRule
{
    // node types of the type declarations checked by this rule
    private static final int[] HEAD_NODES =
    { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION };

    public static final String SCOPE = "SCOPE_OF_CHECKING"; //$NON-NLS-1$

    public static final String ACCESSIBILITY = "ACCESSIBILITY"; //$NON-NLS-1$

    public static final String SPECIAL_CASE = "SPECIAL_CASE"; //$NON-NLS-1$

    /**
     * Check Missing Javadoc Error
     */
    public static final String CHECK_MISSING_JAVADOC = "CHECK_MISSING_JAVADOC"; //$NON-NLS-1$

    /**
     * Check Javadoc Header Missing Error
     */
    public static final String CHECK_MISSING_DESCRIPTION = "JAVADOC.MCJCH"; //$NON-NLS-1$

    /**
     * Store keys of the four visibility switches that build reads; a type is examined only when
     * the switch for its own visibility is on.
     */
    public static final String CHECK_PUBLIC = "CHECK_PUBLIC"; //$NON-NLS-1$

    public static final String CHECK_PROTECTED = "CHECK_PROTECTED"; //$NON-NLS-1$

    public static final String CHECK_PACKAGE = "CHECK_PACKAGE"; //$NON-NLS-1$

    public static final String CHECK_PRIVATE = "CHECK_PRIVATE"; //$NON-NLS-1$

    /**
     * Store keys of the switches that skip member types and local types before any other test.
     */
    public static final String IGNORE_MEMBER_CLASS = "IGNORE_MEMBER_CLASS"; //$NON-NLS-1$

    public static final String IGNORE_LOCAL_CLASS = "IGNORE_LOCAL_CLASS"; //$NON-NLS-1$

    /**
     * Separator passed to ListModel when the IGNORE_LIST store value is loaded in build.
     */
    public static final String SEPARATOR = ";"; //$NON-NLS-1$  

    /**
     * Default values: of the checks defined here, only missing Javadoc on public types starts
     * enabled.
     */
    public static final boolean DEFAULT_CHECK_MISSING_JAVADOC = true;

    public static final boolean DEFAULT_CHECK_MISSING_DESCRIPTION = false;

    public static final boolean DEFAULT_CHECK_PUBLIC = true;

    public static final boolean DEFAULT_CHECK_PROTECTED = false;

    public static final boolean DEFAULT_CHECK_PACKAGE = false;

    public static final boolean DEFAULT_CHECK_PRIVATE = false;

    public static final String DEFAULT_IGNORE_LIST = ""; //$NON-NLS-1$

    public static final boolean DEFAULT_IGNORE_MEMBER_CLASS = false;

    public static final boolean DEFAULT_IGNORE_LOCAL_CLASS = false;

    /**
     * Switch fields filled by build from the store; the checker reads them for every declaration
     * it visits.
     */
    private boolean _bIgnoreMemberClassObject = false;

    private boolean _bIgnoreLocalClassObject = false;

    private boolean _bCheckPublicObject = false;

    private boolean _bCheckProtectedObject = false;

    private boolean _bCheckPackageObject = false;

    private boolean _bCheckPrivateObject = false;

    private boolean _bCheckMissingJavadocObject = false;

    private boolean _bCheckMissingDescriptionObject = false;

    /**
     * Patterns loaded in build; the field is null until build runs and is emptied by cleanup.
     */
    private List<String> _ignoreList = null;

    /**
     * Message indexes passed to getErrorMessage; the display also compares against
     * MISSING_JAVADOC_INDEX to decide whether to add the JAVADOC_COMMENT marker.
     */
    private static final int MISSING_JAVADOC_INDEX = 1;

    private static final int MISSING_HEADER_INDEX = 2;

    /**
     * Constructor.
     */
    public PJDC(JtestRuleTemplate ruleTemplate)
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
        _bCheckMissingJavadocObject = getBooleanStoreValue(PJDC.CHECK_MISSING_JAVADOC);
        _bCheckMissingDescriptionObject = getBooleanStoreValue(PJDC.CHECK_MISSING_DESCRIPTION);
        _bCheckPackageObject = getBooleanStoreValue(PJDC.CHECK_PACKAGE);
        _bCheckPrivateObject = getBooleanStoreValue(PJDC.CHECK_PRIVATE);
        _bCheckProtectedObject = getBooleanStoreValue(PJDC.CHECK_PROTECTED);
        _bCheckPublicObject = getBooleanStoreValue(PJDC.CHECK_PUBLIC);
        _bIgnoreLocalClassObject = getBooleanStoreValue(PJDC.IGNORE_LOCAL_CLASS);
        _bIgnoreMemberClassObject = getBooleanStoreValue(PJDC.IGNORE_MEMBER_CLASS);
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

    /**
     * Makes type, enum and annotation type declarations the head nodes, so the checker is given
     * only those node kinds.
     */
    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    private final class JavadocChecker implements IJavaNodeChecker
    {
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode)
        {
            IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration) javanode;
            IXTypeBinding tb = typeDeclaration.resolveBinding();

            // A declaration whose binding does not resolve is never reported, because modifiers
            // and the qualified name both come from the binding.
            if (isNullBinding(tb))
            {
                return ICheckerType.FALSE;
            }

            if (_bIgnoreMemberClassObject && tb.isMember())
            {
                return ICheckerType.FALSE;
            }

            if (_bIgnoreLocalClassObject && tb.isLocal())
            {
                return ICheckerType.FALSE;
            }

            // Any pattern for which isValidRegExp reports a match against the fully qualified name
            // excludes the type; this test comes before the visibility test.
            for (Iterator<String> iter = _ignoreList.iterator(); iter.hasNext();)
            {
                String regExp = iter.next();
                if (isValidRegExp(regExp, tb.getQualifiedName(),false))
                {
                    return ICheckerType.FALSE;
                }
            }
            int modifiers = tb.getModifiers();
            boolean isPublic = XModifierUtil.isPublic(modifiers);
            boolean isProtected = XModifierUtil.isProtected(modifiers);
            boolean isPrivate = XModifierUtil.isPrivate(modifiers);
            // Package visibility means none of the three modifiers is set; for example, a
            // top-level "class Foo" counts as package and is reported only if CHECK_PACKAGE is on.
            boolean isPackage = isPublic==false && isProtected==false && isPrivate==false;
            if ((_bCheckPublicObject && isPublic) ||
                    (_bCheckProtectedObject && isProtected) ||
                    (_bCheckPackageObject && isPackage) ||
                    (_bCheckPrivateObject && isPrivate))
            {
                IXJavadoc javadoc = typeDeclaration.getJavadoc();
                // If the Javadoc is absent and the missing check is off, nothing is reported; the
                // header test applies only when a Javadoc exists.
                if (javadoc == null)
                {
                    if (_bCheckMissingJavadocObject)
                    {
                        // A missing-Javadoc error is anchored on the type name node.
                        node.setAttribute("ERROR", new ErrorInfo(typeDeclaration
                                .getName(), typeDeclaration.getName()
                                .getIdentifier(), MISSING_JAVADOC_INDEX));
                        return ICheckerType.TRUE;
                    }
                }
                else
                {
                    if (_bCheckMissingDescriptionObject)
                    {
                        if (javadoc.getHeader() == null)
                        {
                            // A missing-header error is anchored on the Javadoc node itself.
                            node.setAttribute("ERROR", new ErrorInfo(javadoc,
                                    typeDeclaration.getName().getIdentifier(),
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
     * Carries data from the checker to the display through the ERROR attribute: the node to
     * position on, the type identifier for the message, and the message index.
     */
    private static class ErrorInfo
    {
        ErrorInfo(IXASTNode errorNode, String methodName, int errorType)
        {
            _errorNode = errorNode;
            _typeName = methodName;
            _errorType = errorType;
        }

        private final IXASTNode _errorNode;

        private final String _typeName;

        private final int _errorType;
    }

    private final class JavadocError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            // errorInfo is null when the checker recorded nothing for this node; err then stays
            // null and is passed to toJtestErrorArray unchanged.
            ErrorInfo errorInfo = (ErrorInfo) node.getAttribute("ERROR");
            JtestError err = null;
            if (errorInfo != null)
            {
                // The message index selects the text, and the type identifier fills it in.
                String errorMessage = getErrorMessage(errorInfo._errorType,
                        errorInfo._typeName);
                err = new JtestError(
                        getPosition(errorInfo._errorNode), errorMessage);
                if (errorInfo._errorType == MISSING_JAVADOC_INDEX)
                {
                    err.addExtraMarkerAttribute("JAVADOC_COMMENT",
                            Boolean.TRUE.toString());
                }
            }
            return toJtestErrorArray(err);
        }
    }
}
