/*
 * Checks the gap between a method or annotation member name and its opening parenthesis. build
 * reads METHOD_SPACE: a value of 0 selects one-space mode, which flags any gap other than exactly
 * one space, and any other value flags every nonzero gap. check measures the gap from the end of
 * the name to the parenthesis and skips gaps that cross a line break. Outside one-space mode it
 * stores the width under NUM_OF_SPACES. getErrors picks message 1 in one-space mode, or message 2
 * or 3 from the stored width.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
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

public class MSP extends AbstractParameterizedRule implements IJavaNodeChecker, IJavaErrorDisplay {

    // method declarations and annotation type member declarations
    private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_DECLARATION, IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION};

    public static final String ONE_SPACE_ATTR = "ONE_SPACE_ATTR";

    public static final String METHOD_SPACE = "METHOD_SPACE";

    public static final String ONE_METHOD_SPACE = "ONE_METHOD_SPACE";
    public static final String NO_METHOD_SPACE = "NO_METHOD_SPACE";

    /**
     * Node attribute key written by check and read by getErrors; it is set only outside one-space
     * mode.
     */
    private static final String NUM_OF_SPACES = "NUM_OF_SPACES";

    // Set the default method spacing.
    public static final int METHOD_SPACE_DEFAULT = 0;

    private int _methodSpace = METHOD_SPACE_DEFAULT;

    public MSP(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {

        // Virtual nodes are never flagged.
        if (javaNode.isVirtualNode()) {
            return ICheckerType.FALSE;
        }

        IXName methodName = null;
        int psp = -1;
        if (javaNode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
            IXMethodDeclaration method = (IXMethodDeclaration)javaNode;
            // Compact constructors are left out of the check.
            if (method.isCompactConstructor()) {
                return ICheckerType.DONT_CARE;
            }

            psp = method.getParenthesizedBlock().getOpenParenthesis().getStartPosition();
            methodName = method.getName();
        } else if (javaNode.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
            IXAnnotationTypeMemberDeclaration atmdecl = (IXAnnotationTypeMemberDeclaration)javaNode;
            psp = atmdecl.getParenthesizedBlock().getOpenParenthesis().getStartPosition();
            methodName = atmdecl.getName();
        } else {
            return ICheckerType.DONT_CARE;
        }

        // Offset just past the name's last character, so the gap is the text up to the
        // parenthesis; a name at 10 of length 3 with the parenthesis at 14 gives a one-character
        // gap.
        int index = methodName.getStartPosition() + methodName.getLength();
        String source = getCompilationUnit().getFileContent();

        String gap = source.substring(index, psp);
        // a line break between the name and the parenthesis is not checked
        if (gap.indexOf('\r') >= 0 || gap.indexOf('\n') >= 0) {
            return ICheckerType.FALSE;
        }

        // here we need to convert all characters in front of the open parenthesis to
        // spaces if they aren't already spaces, because there can be comments.
        gap = PositionUtil.toSpace(getFile(), gap);

        // the gap could not be converted, nothing to report
        if (gap == null) {
            return ICheckerType.FALSE;
        }

        // The converted gap's length is the width judged below.
        boolean is_one_space = isOneSpace();
        int numOfSpaces = gap.length();
        if (is_one_space) {
            // In one-space mode, "foo(" gives 0 and "foo  (" gives 2, so both are flagged, while
            // "foo (" passes.
            if ((numOfSpaces == 0) || (numOfSpaces > 1)) {
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

        // Stored before the verdict so getErrors can choose between messages 2 and 3.
        node.setAttribute(NUM_OF_SPACES, numOfSpaces);
        // Outside one-space mode only a zero-width gap passes, and both nonzero branches report.
        if(numOfSpaces == 0) {
            return ICheckerType.FALSE;
        } else if(numOfSpaces == 1) {
            return ICheckerType.TRUE;
        } else {
            return ICheckerType.TRUE;
        }

    }

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {

        IXASTNode astNode = node.getCurrentJavaNode();
        IXSimpleName methodName = null;

        if (astNode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
            methodName = ((IXMethodDeclaration) astNode).getName();
        } else if (astNode.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION) {
            methodName = ((IXAnnotationTypeMemberDeclaration) astNode).getName();
        }

        JtestError error = null;
        if(methodName != null) {
            // Uses the same mode test as check, so the message matches the reason the node was
            // flagged.
            if(isOneSpace()) {
                error = new JtestError(getPosition(methodName), getErrorMessage(1, methodName.getIdentifier()));
                // Tags the error as a one-space violation through an extra marker attribute.
                error.addExtraMarkerAttribute(ONE_SPACE_ATTR, "true");
            } else {
                Integer intValue = (Integer) node.getAttribute(NUM_OF_SPACES);
                // A missing width leaves error null, which is passed to toJtestErrorArray as it
                // is.
                if (intValue != null) {
                    // Message 2 is for exactly one space, and message 3 is for two or more.
                    if (intValue == 1) {
                        error = new JtestError(getPosition(methodName), getErrorMessage(2, methodName.getIdentifier()));
                    } else {
                        error = new JtestError(getPosition(methodName), getErrorMessage(3, methodName.getIdentifier()));
                    }
                }
            }
        }
        return toJtestErrorArray(error);
    }

    /**
     * True only for METHOD_SPACE_DEFAULT (0); every other configured value selects the no-space
     * mode.
     */
    private boolean isOneSpace() {
        if (_methodSpace == METHOD_SPACE_DEFAULT) {
            return true;
        }
        return false;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(this);
        headNode.setErrorDisplay(this);
        // Read on every build, so the mode follows the current rule configuration.
        _methodSpace = getIntStoreValue(METHOD_SPACE);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

}
