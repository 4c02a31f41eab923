/*
 * Finds if/else-if chains in which two branches have the same condition and the same body once all
 * whitespace is removed. DuplicateBranchChecker runs on the head of each chain that has an else
 * part. It collects one IfStmtData per branch through getBranches and addBranches, then compares
 * every pair in order. Each match is reported at the later branch's if keyword and names the
 * earlier branch's line. Two options read in build decide whether branches with empty bodies take
 * part and whether else-less ifs nested alone inside a branch body join the list.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

public class DIEB extends AbstractParameterizedRule {
    /* if statements */
    private static final int[] _HEAD_NODES = { IXASTNode.IF_STATEMENT };

    /**
     * Both flags are set from the parameter store when build runs and are read while branches are
     * collected, so build must run before any check.
     */
    private boolean _checkEmpty = false;
    private boolean _checkNested = false;

    public DIEB(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(
                new DuplicateBranchChecker());
        head_node.setErrorDisplay(
                new DefaultJavaErrorDisplay());

        _checkEmpty = getBooleanStoreValue(_CHECK_EMPTY);
        _checkNested = getBooleanStoreValue(_CHECK_NESTED);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return _HEAD_NODES;
    }

    /**
     * Keys under which the two options are looked up in the parameter store.
     */
    public static final String _CHECK_EMPTY = "CHECK_EMPTY";
    public static final String _CHECK_NESTED = "CHECK_NESTED";

    /**
     * Default values named for the two options; build itself reads only the store values.
     */
    public static final boolean _CHECK_EMPTY_DEFAULT = false;
    public static final boolean _CHECK_NESTED_DEFAULT = true;

    private final class DuplicateBranchChecker
            implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node node,
                IXASTNode javaNode) {
            IXIfStatement ifStmt = (IXIfStatement) javaNode;
            // An else-if belongs to a chain whose head is also checked, so skipping it keeps each
            // chain from being reported more than once; an if with no else has a single branch and
            // nothing to compare.
            if (ifStmt.isElseIfStatement()) {
                return ICheckerType.FALSE;
            } else if (ifStmt.getElseStatementBody() == null) {
                return ICheckerType.FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            List<IfStmtData> branches = getBranches(ifStmt);
            int size = branches.size();
            // Pairs (i, j) with i < j; with three identical branches A, B and C, the pairs A-B,
            // A-C and B-C all match, so C receives two errors, one naming A's line and one naming
            // B's.
            for (int i = 0; i < size - 1; i++) {
                IfStmtData ifStmtData0 = branches.get(i);
                String sLine0 = ifStmtData0.getLine();
                for (int j = i + 1; j < size; j++) {
                    IfStmtData ifStmtData1 = branches.get(j);
                    // Equality ignores line and keyword and compares only the stripped condition
                    // and body strings.
                    if (ifStmtData0.equals(ifStmtData1)) {
                        IXSyntaxKeyword keyword = ifStmtData1.getKeyword();
                        errors.add(new JtestError(getPosition(keyword), getErrorMessage(1, sLine0)));
                    }
                }
            }
            if (errors.size() > 0) {
            	// All duplicates found in the chain are stored together under one attribute for
            	// the multi-error display set in build.
            	node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        private void addBranches(List<IfStmtData> branches, IXIfStatement ifStmt) {
            IfStmtData ifStmtData = new IfStmtData(ifStmt);
            // A branch with no line, or with an empty body while empty bodies are not checked, is
            // dropped, and its nested ifs are then not examined either.
            if (!isChecked(ifStmtData)) {
                return;
            }
            branches.add(ifStmtData);

            if (_checkNested) {
                IXStatement thenStmt = ifStmt.getThenStatement();
                // Follows a run of lone inner ifs: for if (a) { if (b) { if (c) x(); } } the
                // branches a, b and c are added in that order, and the first inner if that fails
                // isChecked ends the walk.
                for (IXIfStatement childIfStmt = getChildIfStmt(thenStmt); childIfStmt != null; childIfStmt = getChildIfStmt(
                        thenStmt)) {
                    IfStmtData childIfStmtData = new IfStmtData(childIfStmt);
                    if (!isChecked(childIfStmtData)) {
                        return;
                    }
                    branches.add(childIfStmtData);
                    thenStmt = childIfStmt.getThenStatement();
                }
            }
        }

        private List<IfStmtData> getBranches(IXIfStatement ifStmt) {
            List<IfStmtData> branches = new ArrayList<IfStmtData>();
            addBranches(branches, ifStmt);
            // Moves ifStmt to each else body that is itself an if; a final else that is a plain
            // statement or block ends the walk and is not added as a branch.
            for (IXStatement elseStmt = ifStmt.getElseStatementBody(); elseStmt != null
                    && elseStmt.getNodeType() == IXASTNode.IF_STATEMENT /* if statement */; elseStmt = ifStmt.getElseStatementBody()) {
                ifStmt = (IXIfStatement) elseStmt;
                addBranches(branches, ifStmt);
            }
            return branches;
        }

        private IXIfStatement getChildIfStmt(IXStatement stmt) {
            int nodeType = stmt.getNodeType();
            // A block counts only when it holds exactly one statement, which is unwrapped
            // recursively, so { { if (b) ... } } still yields the inner if; an inner if with its
            // own else ends the nesting.
            if (nodeType == IXASTNode.BLOCK /* block */) {
                IXBlock block = (IXBlock) stmt;
                List<IXStatement> statements = block.statements();
                if (statements.size() == 1) {
                    IXStatement stmt0 = statements.get(0);
                    return getChildIfStmt(stmt0);
                }
            } else if (nodeType == IXASTNode.IF_STATEMENT /* if statement */) {
                IXIfStatement ifStmt = (IXIfStatement) stmt;
                if (ifStmt.getElseStatementBody() == null) {
                    return ifStmt;
                }
            }
            return null;
        }

        private boolean isChecked(IfStmtData ifStmtData) {
            // By operator precedence this reads: no line, or (empty bodies not checked and the
            // body string is empty).
            if ((ifStmtData.getLine() == null) || !_checkEmpty && ifStmtData.getStmt().length() <= 0) {
                return false;
            }

            return true;
        }

        private class IfStmtData {
            private final IXSyntaxKeyword _syntaxKeyword;
            private String _sLine;
            private final String _sExpr;
            private final String _sThenStmt;

            /**
             * Keyword, condition and body are captured now as strings; _sLine stays null when the
             * keyword's start line is -1, which makes isChecked drop the branch.
             */
            IfStmtData(IXIfStatement ifStmt) {
                _syntaxKeyword = ifStmt.getIfKeyword();
                IXStatement thenStmt = ifStmt.getThenStatement();
                _sThenStmt = getStmtString(thenStmt);
                IXExpression expr = ifStmt.getExpression();
                _sExpr = getTrimmedString(expr);
                int line = _syntaxKeyword.getStartLine();
                if (line != -1) {
                    _sLine = String.valueOf(line);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                IfStmtData ifStmtData = (IfStmtData)o;

                if (!_sExpr.equals(ifStmtData._sExpr)
                    || !_sThenStmt.equals(ifStmtData._sThenStmt)) {

                    return false;
                }

                return true;
            }

            @Override
            public int hashCode() {
                int result = 17;
                int c = _sExpr == null ? 0 : _sExpr.hashCode();
                result = 37 * result + c;
                c = _sThenStmt == null ? 0 : _sThenStmt.hashCode();
                result = 37 * result + c;
                return result;
            }

            IXSyntaxKeyword getKeyword() {
                return _syntaxKeyword;
            }

            String getLine() {
                return _sLine;
            }

            String getStmt() {
                return _sThenStmt;
            }

            /**
             * A block becomes the concatenation of its statements, so a block holding one
             * statement and that statement alone produce the same string, and an empty block
             * produces an empty string.
             */
            private String getStmtString(IXStatement stmt) {
                if (stmt.getNodeType() == IXASTNode.BLOCK /* block */) {
                    IXBlock block = (IXBlock) stmt;
                    List<IXStatement> statements = block.statements();
                    StringBuilder sb = new StringBuilder();
                    for (IXStatement stmt0 : statements) {
                        sb.append(getTrimmedString(stmt0));
                    }
                    return sb.toString();
                }
                return getTrimmedString(stmt);
            }

            /**
             * Removes every whitespace character from the node's string form, so spacing and line
             * breaks do not affect comparisons; a null node gives the empty string.
             */
            private String getTrimmedString(IXASTNode node) {
                if (node == null) {
                    return "";
                }

                String sNode = node.toString();
                if (UString.isEmptyString(sNode)) {
                    return sNode;
                }

                return sNode.replaceAll("\\s", "");
            }
        }
    }
}
