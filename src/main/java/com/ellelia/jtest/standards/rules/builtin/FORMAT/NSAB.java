/*
 * Flags a code block whose first statement starts on the same line as its opening brace. check
 * compares the line of the block start with the line of its first statement. When
 * IGNORE_ONE_LINE_BLOCK is set, it lets through a block that opens and closes on one line.
 * getErrors places a zero-width error at the start of the flagged block.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXStatement;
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

import java.util.ArrayList;
import java.util.List;

public class NSAB extends AbstractParameterizedRule implements IJavaNodeChecker, IJavaErrorDisplay {
    /**
     * Index of the single message this rule reports.
     */
    private static final int DEFAULT_MESSAGE = 1;

    // blocks
    private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.BLOCK };

    public static final String IGNORE_ONE_LINE_BLOCK = "IGNORE_ONE_LINE_BLOCK";
    public static final boolean DEFAULT_IGNORE_ONE_LINE_BLOCK = true;

    /**
     * Overwritten in build from IGNORE_ONE_LINE_BLOCK, so this initial value matters only before
     * build runs.
     */
    private boolean _ignoreOneLineBlock = false;

    public NSAB(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {

        // statement : { statement }
        IXBlock block = (IXBlock)javaNode;
        List<IXStatement> statements = block.statements();
        IXStatement first = null;
        // An empty block has no first statement and is never flagged.
        if (statements.size() > 0) {
            first = statements.get(0);

            String source = getCompilationUnit().getFileContent();
            // The block starts at its opening brace, so this is the brace's line.
            int blockStartLine = PositionUtil.getLine(source, block.getStartPosition());
            int firstStatementLine = PositionUtil.getLine(source, first.getStartPosition());

            // first statement on the same line as the opening brace
            if (firstStatementLine == blockStartLine) {
                // configurable
                // if one line block, default ignore
                int endOfBlock = block.getStartPosition() + block.getLength();
                // start + length is the offset just past the closing brace; a block at 40 of
                // length 10 is measured at 50.
                int blockEndLine = PositionUtil.getLine(source, endOfBlock);

                boolean isOneLin = blockEndLine == blockStartLine;
                // "{ x(); }" on one line matches on all three lines and is skipped when the option
                // is on; "{ x();" with the closing brace on a later line is always flagged.
                if (_ignoreOneLineBlock && isOneLin) {
                    return ICheckerType.FALSE;
                }
                else {
                    return ICheckerType.TRUE;
                }
            }
        }

        return ICheckerType.FALSE;
    }

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {

        List<JtestError> errors = new ArrayList<>();

        // Only the first node is reported, even when several are passed in.
        if ( javaNodes.size() > 0 ) {
            IXASTNode block = javaNodes.get(0);

            String message = getErrorMessage(DEFAULT_MESSAGE);

            // Start and end are the same point, the block's opening position.
            JtestError error = new JtestError(block.getStartLine(), block.getStartColumn(), block.getStartLine(), block.getStartColumn(), message);
            errors.add(error);
        }

        return toJtestErrorArray(errors);
    }

    @Override
    protected void build(Node headNode) {
        headNode.setNodeChecker(this);
        headNode.setErrorDisplay(this);

        _ignoreOneLineBlock = getBooleanStoreValue(IGNORE_ONE_LINE_BLOCK);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }
}
