package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p style="margin-top: 0"><strong>Rule : All switch statements must contain break/no fallthrough comment.</strong></p>
 *
 * <p style="margin-top: 0"><strong>Description</strong></p>
 *
 * <p style="margin-top: 0">All switch statements must contain break except the last legitimate case.</p>
 *
 * <p style="margin-top: 0">The rule verifies that all cases except the last one (can be excluded
 * via the IGNORE_LAST_SWITCH_CASE=true/false parameter) have a break.</p>
 *
 * <p style="margin-top: 0">Even with the IGNORE_LAST_SWITCH_CASE=true parameter, the rule will still report
 * any fallthough cases that have content but no break.</p>
 *
 * <p style="margin-top: 0">An "always true" termination statement is not reported.  This allow
 * the rule to not report loops that either return, throw an exception, break, or continue to the next
 * iteration.</p>
 *
 * <p style="margin-top: 0">Return, throw, continue and yield statements are accepted in place of a break.</p>
 *
 * <p style="margin-top: 0">It's allowed to skip break if a case contains a fallthrough comment. The rule will treat the following as a valid comments:</p>
 *
 * <pre>
 *      falls through
 *      fall-thru
 *      fall-through
 * </pre>
 *
 * <p style="margin-top: 0">A valid comment is case-insensitive.</p>
 *
 * <p style="margin-top: 0"><strong>Noncompliant Code Example</strong></p>
 *
 * <pre style="margin-top: 0">
 *      switch(x){
 *          case 1:
 *              System.out.println("1 was set");
 *              break;
 *          case 2:
 *              System.out.println("2 was set");        //non-compliant - missing break
 *          case 3:
 *              System.out.println("2 was not set");    //non-compliant
 *
 *          case 4:
 *              doSomething();  //non-compliant
 *      }
 * </pre>
 *
 * <p style="margin-top: 0"><strong>Compliant Solution</strong></p>
 *
 * <pre>
 *      switch(x){
 *          case 1:
 *              System.out.println("1 was set");
 *              break;
 *          case 2:
 *              System.out.println("2 was set");
 *              break;
 *          case 3:
 *              System.out.println("2 was not set");
 *              break;
 *          case 4:
 *              doSomething();
 *              break; //optional - IGNORE_LAST_SWITCH_CASE=true
 *      }
 * </pre>
 * <pre>
 *      switch(x){
 *          case 1: {
 *              ...
 *              break;
 *          }
 *          case 2: {
 *              ...
 *              break;
 *          }
 *          case 3:{
 *              ...
 *              break;
 *          }
 *          case 4:
 *              doSomething();
 *              break; //optional - IGNORE_LAST_SWITCH_CASE=true
 *      }
 * </pre>
 * <pre>
 *      switch(x){
 *          case 1: {
 *              ...
 *              break;
 *          }
 *          case 2: {
 *              ...
 *              return;
 *          }
 *          case 3:{
 *              ...
 *              throw ex;
 *          }
 *          case 4:
 *              doSomething();
 *              break; //optional - IGNORE_LAST_SWITCH_CASE=true
 *      }
 * </pre>
 * <pre>
 *      switch(x){
 *          case 1: {
 *              ...
 *          }
 *          case 2: {
 *              //comment to denote that the case should fall through: falls through
 *          }
 *          ...
 *      }
 * </pre>
 *
 * <p style="margin-top: 0"><strong>Configurable Parameters</strong></p>
 *
 * <ul><li>
 *   "IGNORE_LAST_SWITCH_CASE" - Selecting true ignores the last switch case (default value is true).
 *      If selected, the rule will treat the following code as compliant:
 * <pre>
 *      switch(x){
 *          ...
 *          case 4:
 *              doLastThing();
 *      }
 * </pre>
 * </li><li>"IGNORE_EMPTY" - Selecting true ignores empty cases (default value is true), instead of checking for
 *   break only in any case. If selected, the rule will treat the following code as compliant:
 * <pre>
 *      switch(x){
 *          case 1: {
 *          }
 *          case 2: {
 *
 *          }
 *      }
 * </pre>
 * </li></ul>
 *
 */
public final class SBC extends AbstractParameterizedRule {

    /** Rule name */
    public static final String RULE_NAME = "PB.CUB.SBC";

    /**
     * The class implements Java node checker, which is used to check the node
     * type, AST structure correctness. The method <code>check</code> is invoked
     * when the node is matched.
     */
    private final class SwitchCaseChecker implements IJavaNodeChecker {

        /**
         * Last top-level statement of the case being scanned, with a labeled statement replaced by
         * its body. It is null while the case has no statements. isValidCase starts its comment
         * search after this node, even when the terminator test has recursed into nested
         * statements.
         */
        private IXASTNode _caseLastNode = null;
        /**
         * Cases to report, handed to SwitchCaseError through the node's "ERROR" attribute.
         */
        private final List<IXSwitchCase> _errors = new ArrayList<IXSwitchCase>();

        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode) {
            // Anything that is neither a switch statement nor a switch expression leaves this list
            // empty, and the method then returns FALSE.
            _errors.clear();
            final List<IXASTNode> lStatements = new ArrayList<IXASTNode>();
            if(javanode instanceof IXSwitchExpression) {
                lStatements.addAll(((IXSwitchExpression) javanode).statements());
            }
            else if(javanode instanceof IXSwitchStatement) {
                lStatements.addAll(((IXSwitchStatement) javanode).statements());
            }

            IXSwitchCase scase = null;
            IXASTNode lastnode = null;
            for(IXASTNode n : lStatements) {
                // A new case label closes the previous case, so the previous case is checked here,
                // before scase, lastnode and _caseLastNode are reset. The first label finds scase
                // null, and checkCase ignores it.
                if(n.getNodeType() == IXASTNode.SWITCH_CASE){
                    checkCase(scase, lastnode);
                    scase = (IXSwitchCase)n;
                    lastnode = null;
                    _caseLastNode = null;
                }
                else{
                    // A labeled statement is judged by its body, so "L: break;" counts as a break.
                    if(n.getNodeType() == IXASTNode.LABELED_STATEMENT) {
                        final IXLabeledStatement ls = (IXLabeledStatement) n;
                        final IXStatement label_body = ls.getBody();
                        n = label_body;
                    }
                    lastnode = n;
                    _caseLastNode = lastnode;
                }
            }
            // The final case has nothing after it to fall into, so it is checked only when
            // IGNORE_LAST_SWITCH_CASE is false.
            if(!_bIgnoreLastSwitchCase) {
                checkCase(scase, lastnode);
            }
            if(_errors.size() > 0) {
                node.setAttribute("ERROR", new ArrayList<IXSwitchCase>(_errors));
                return ICheckerType.TRUE;
            }
            else {
                return ICheckerType.FALSE;
            }
        }

        private void addErrorNode(final IXSwitchCase scase) {
            _errors.add(scase);
        }

        /**
         * A case is reported when its last statement neither terminates nor carries a fall-through
         * comment. With IGNORE_EMPTY, a case whose caseStatementsWithComment list is empty is
         * exempt, e.g. "case 1:" placed directly above "case 2:".
         */
        private void checkCase(final IXSwitchCase scase, final IXASTNode lastnode) {
            if((scase != null) && !checkLastStatement(scase, lastnode)) {
                if(_bIgnoreEmptyObj) {
                    final List caseStmts = scase.caseStatementsWithComment();
                    if(caseStmts.size() == 0){
                        return;
                    }
                }
                addErrorNode(scase);
            }
        }

        private boolean checkInsideBlock(final IXSwitchCase scase, final IXBlock block) {
            final List<IXStatement> statements = block.statements();

            // An empty block ends nothing. Returning false lets checkLastStatement fall back to
            // the comment search.
            if(statements.size() == 0) {
                return false;
            }

            final IXASTNode lastnode = statements.get(statements.size() - 1);
            return checkLastStatement(scase, lastnode);
        }

        /**
         * A do loop ends the case only when its condition is always true. In that case a body that
         * does not end in a terminator counts, since it can leave only by an inner jump. A final
         * break leaves only the loop and falls into the next case, so it fails. Return, throw,
         * continue, yield or a fall-through comment (which leaves _statement at -1) still count. A
         * condition that can be false lets control fall out of the loop.
         */
        private boolean checkInsideDoStatement (final IXSwitchCase scase, final IXDoStatement dostat) {
            final IXStatement stat = dostat.getBody();
            final boolean result = checkLastStatement(scase, stat);
            final boolean istrue = isAlwaysTrue(dostat.getExpression());
            if(istrue) {
                if(!result) {
                    return true;
                }
                // _statement holds the kind found by the checkLastStatement call just above.
                // isAlwaysTrue does not change it, so it is still current.
                if(_statement == BREAK) {
                    return false;
                }
                else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same rule as checkInsideDoStatement. A missing condition, as in "for(;;)", counts as
         * always true.
         */
        private boolean checkInsideForStatement (final IXSwitchCase scase, final IXForStatement forstat) {
            final IXStatement stat = forstat.getBody();
            final boolean result = checkLastStatement(scase, stat);
            final boolean istrue = isAlwaysTrue(forstat.getExpression());
            if(istrue) {
                if(!result) {
                    return true;
                }
                if(_statement == BREAK) {
                    return false;
                }
                else {
                    return true;
                }
            }
            return false;
        }

        /**
         * The then branch must terminate. If the condition is always true, the else branch is
         * never reached and is not checked. Otherwise the else branch must terminate too. If
         * getElseStatementBody gives null, isValidCase receives null, and the case passes only
         * through a fall-through comment.
         */
        private boolean checkInsideIfStatement(final IXSwitchCase scase, final IXIfStatement ifstat) {
            final IXStatement thenstat = ifstat.getThenStatement();
            if(!checkLastStatement(scase, thenstat)) {
                return false;
            }

            if(isAlwaysTrue(ifstat.getExpression())) {
                return true;
            }

            final IXStatement elsestat = ifstat.getElseStatementBody();
            if(!checkLastStatement(scase, elsestat)) {
                return false;
            }

            return true;
        }

        /**
         * A nested switch ends the case only through its default branch. Statements from the
         * default label to the end are examined in order, and the first one that passes
         * checkLastStatement decides. A break there leaves only the inner switch and gives false;
         * any other accepted ending gives true. With no default label the result is false.
         */
        private boolean checkInsideSwitchStatement(final IXSwitchCase scase, final IXSwitchStatement switchstat) {
            final List<IXASTNode> list = switchstat.statements();
            IXSwitchCase default_case = null;
            IXASTNode last_default_case_statement = null;
            for(IXASTNode l : list) {
                if(l.getNodeType() == IXASTNode.SWITCH_CASE) {
                    final IXSwitchCase sc = (IXSwitchCase) l;
                    if(sc.isDefault()) {
                        default_case = sc;
                    }
                }
                else if(default_case != null) {
                    last_default_case_statement = l;
                    if(l.getNodeType() == IXASTNode.LABELED_STATEMENT) {
                        final IXLabeledStatement lstat = (IXLabeledStatement) l;
                        last_default_case_statement = lstat.getBody();
                    }

                    final boolean result = checkLastStatement(scase, last_default_case_statement);
                    if(result) {
                        if(_statement == BREAK) {
                            return false;
                        }
                        else {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * When a finally block exists, only its last statement counts, and an empty finally block
         * fails. Otherwise the try block and every catch block must end in a terminator, and an
         * empty one fails.
         */
        private boolean checkInsideTryStatement(final IXSwitchCase scase, final IXTryStatement trystat) {
            final IXBlock fblock = trystat.getFinallyBody();
            if(fblock != null) {
                final List<IXStatement> flist = fblock.statements();
                if(flist.size() == 0) {
                    return false;
                }
                final IXASTNode flastnode = flist.get(flist.size() - 1);
                return checkLastStatement(scase, flastnode);
            }

            if(!checkInsideBlock(scase, trystat.getBody())) {
                return false;
            }

            final List<IXCatchClause> castlist = trystat.catchClauses();
            for(final IXCatchClause cc : castlist) {
                final IXBlock cb = cc.getBody();
                final List<IXStatement> clist = cb.statements();
                if(clist.size() == 0) {
                    return false;
                }
                final IXASTNode clastnode = clist.get(clist.size() - 1);
                if(!checkLastStatement(scase, clastnode)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Same rule as checkInsideDoStatement.
         */
        private boolean checkInsideWhileStatement (final IXSwitchCase scase, final IXWhileStatement whilestat) {
            final IXStatement stat = whilestat.getBody();
            final boolean result = checkLastStatement(scase, stat);
            final boolean istrue = isAlwaysTrue(whilestat.getExpression());
            if(istrue) {
                if(!result) {
                    return true;
                }
                if(_statement == BREAK) {
                    return false;
                }
                else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Compound statements are examined by their own rules first. When they fail, isValidCase
         * still receives the node, which is not a terminator kind, so only a fall-through comment
         * can accept it.
         */
        private boolean checkLastStatement(final IXSwitchCase scase, final IXASTNode lastnode) {
            if(lastnode != null) {
                if(lastnode.getNodeType() == IXASTNode.BLOCK) {
                    if(checkInsideBlock(scase, (IXBlock) lastnode)) {
                        return true;
                    }
                }
                else if(lastnode.getNodeType() == IXASTNode.IF_STATEMENT) {
                    if(checkInsideIfStatement(scase, (IXIfStatement) lastnode)) {
                        return true;
                    }
                }
                else if(lastnode.getNodeType() == IXASTNode.WHILE_STATEMENT) {
                    if(checkInsideWhileStatement(scase, (IXWhileStatement) lastnode)) {
                        return true;
                    }
                }
                else if(lastnode.getNodeType() == IXASTNode.DO_STATEMENT) {
                    if(checkInsideDoStatement(scase, (IXDoStatement) lastnode)) {
                        return true;
                    }
                }
                else if(lastnode.getNodeType() == IXASTNode.FOR_STATEMENT) {
                    if(checkInsideForStatement(scase, (IXForStatement) lastnode)) {
                        return true;
                    }
                }
                else if(lastnode.getNodeType() == IXASTNode.TRY_STATEMENT) {
                    if(checkInsideTryStatement(scase, (IXTryStatement) lastnode)) {
                        return true;
                    }
                }
                else if(lastnode.getNodeType() == IXASTNode.SWITCH_STATEMENT) {
                    if(checkInsideSwitchStatement(scase, (IXSwitchStatement) lastnode)) {
                        return true;
                    }
                }
            }

            return isValidCase(scase, lastnode);
        }

        /**
         * Removes one level of parentheses only: "((true))" becomes "(true)", which isAlwaysTrue
         * then rejects.
         */
        private IXExpression getRidOfExpression(final IXExpression exp) {
            if((exp != null) && (exp.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION)) {
                return ((IXParenthesizedExpression) exp).getExpression();
            }
            return exp;
        }

        /**
         * Conservative test. It gives true only for a missing condition, the literal true,
         * "!false", or an infix whose every operand (extended ones included) is itself always
         * true, e.g. "true && (true)". Anything with a variable or a call gives false.
         */
        private boolean isAlwaysTrue(IXExpression exp) {
            if(exp == null) {
                return true;
            }
            exp = getRidOfExpression(exp);

            if(exp.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
                final IXBooleanLiteral bl = (IXBooleanLiteral) exp;
                if(bl.booleanValue()) {
                    return true;
                }
                else {
                    return false;
                }
            }
            if(exp.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
                final IXPrefixExpression prefix = (IXPrefixExpression) exp;
                if("!".equals(prefix.getOperator().toString())) {
                    final IXExpression e = prefix.getOperand();
                    // Only a literal operand is negated, so "!x" is never always true.
                    if(e.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
                        return !isAlwaysTrue(prefix.getOperand());
                    }
                }
                return false;
            }
            if(exp.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
                final IXInfixExpression infix = (IXInfixExpression) exp;
                if(!isAlwaysTrue(getRidOfExpression(infix.getLeftOperand()))) {
                    return false;
                }
                if(!isAlwaysTrue(getRidOfExpression(infix.getRightOperand()))) {
                    return false;
                }

                final List<IXExpression> extra = infix.extendedOperands();
                for(final IXExpression e : extra) {
                    if(!isAlwaysTrue(getRidOfExpression(e))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Records in _statement the kind of terminator found, or -1 when there is none. The loop
         * and nested-switch checks read it afterwards. Without a terminator, the case passes only
         * if a non-Javadoc comment with a fall-through phrase lies between the end of the case's
         * last statement and the next code token.
         */
        private boolean isValidCase(final IXSwitchCase scase, final IXASTNode lastnode){
            if(lastnode != null) {
                final int type = lastnode.getNodeType();
                if(type == IXASTNode.RETURN_STATEMENT) {
                    _statement = RETURN;
                    return true;
                }
                else if(type == IXASTNode.BREAK_STATEMENT) {
                    _statement = BREAK;
                    return true;
                }
                else if(type == IXASTNode.THROW_STATEMENT) {
                    _statement = THROW;
                    return true;
                }
                else if(type == IXASTNode.CONTINUE_STATEMENT) {
                    _statement = CONTINUE;
                    return true;
                }
                else if(type == IXASTNode.YIELD_STATEMENT) { // yield statement
                    _statement = YIELD;
                    return true;
                }
            }
            _statement = -1;

            int sp = -1;
            IXASTNode next = null;
            // An empty case searches from the end of its label instead.
            if(_caseLastNode == null) {
                sp = scase.getStartPosition() + scase.getLength();
                next = scase.getLastNonWhitespaceToken().getNextNonWhitespaceAndCommentNode();
            }
            else{
                sp = _caseLastNode.getStartPosition() + _caseLastNode.getLength();
                IXASTNode nextNonSpace = _caseLastNode.getLastNonWhitespaceToken();
                if (nextNonSpace != null) {
                    // For a block, the search for the next code token starts after its closing
                    // brace.
                    if (nextNonSpace.getNodeType() == IXASTNode.BLOCK) {
                        nextNonSpace = ((IXBlock)nextNonSpace).getCloseBrace();
                    }
                    next = nextNonSpace.getNextNonWhitespaceAndCommentNode();
                }
            }

            // With no following code token there is no range to search.
            if (next == null)
                return false;

            // The range is inclusive at both ends. For example, sp = 120 and next code starting at
            // 150 asks getNodes for 30 characters from 120.
            final Collection<IXASTNode> xastnodes = getComment(sp, next.getStartPosition()-1);
            for(final IXASTNode xastnode : xastnodes) {
                if(xastnode instanceof IXNonJavadocComment) {
                    final IXNonJavadocComment comment = (IXNonJavadocComment) xastnode;
                    final String comment_str = comment.getBody();
                    if(isValidComment(comment_str)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isValidComment(final String sCommentStrParam) {
            if(sCommentStrParam != null) {
                // Case-insensitive substring match: "// Falls through to default" matches "falls
                // through". VALID_COMMENTS must therefore stay lowercase.
                final String comment_str = sCommentStrParam.toLowerCase();
                for(final String element : VALID_COMMENTS) {
                    if(comment_str.contains(element)) {
                        return true;
                    }
                }
                return false;
            }
            else {
                return false;
            }
        }
    }

    /**
     * The method checking the Java node error. It displays how the errors is
     * generated if the node is matched. The node type is obtained by using
     * <code>getHeadNodeTypes</code> method.
     */
    private final class SwitchCaseError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
            // Cases collected by SwitchCaseChecker. An absent attribute yields no errors.
            final List<IXSwitchCase> cases = (List<IXSwitchCase>) node.getAttribute("ERROR");
            final List<JtestError> errors = new ArrayList<JtestError>();
            if(cases != null) {
                for(final IXSwitchCase scase : cases) {
                    int errNum;
                    String casename = null;
                    final IXColon colon = scase.getColon();
                    // Message 2 is for default. Message 1 is for a labelled case and takes "case
                    // <first expression>". The error spans from the start of the case to the end
                    // of its colon.
                    if(scase.isDefault()) {
                        errNum = 2;
                    }
                    else {
                        errNum = 1;
                        casename = "case " + getCaseExpression(scase);
                    }
                    final JtestError error = new JtestError(scase.getStartLine(), scase.getStartColumn(),
                        colon.getEndLine(), colon.getEndColumn(), getErrorMessage(errNum, casename));
                    errors.add(error);
                }
            }
            return toJtestErrorArray(errors);
        }
    }

    /** Matches nodes of every type. */
    private static final int[] ALL_NODES = {-99999};
    /**
     * Input node types, which represent start node (head node) to look for:
     * switch statements and switch expressions.
     */
    private static final int[] HEAD_NODES = {IXASTNode.SWITCH_STATEMENT, IXASTNode.SWITCH_EXPRESSION};
    /**
     * Matched as lowercase substrings; see isValidComment.
     */
    private static final String[] VALID_COMMENTS = {"falls through", "fall-thru", "fall-through"};

    public static final String IGNORE_LAST_SWITCH_CASE = "IGNORE_LAST_SWITCH_CASE";
    public static final String IGNORE_EMPTY = "IGNORE_EMPTY";

    /**
     * Terminator kinds stored in _statement. Only BREAK is treated differently, by the loop and
     * nested-switch checks.
     */
    private static final int BREAK = 1;
    private static final int RETURN = 2;
    private static final int THROW = 3;
    private static final int CONTINUE = 4;
    private static final int YIELD = 5;

    /**
     * Filled from the rule parameters in build. The false initialisers hold only until then.
     */
    private boolean _bIgnoreLastSwitchCase = false;
    private boolean _bIgnoreEmptyObj = false;
    public static final boolean IGNORE_LAST_SWITCH_CASE_DEFAULT = true;
    public static final boolean IGNORE_EMPTY_DEFAULT = true;

    /**
     * Shared result of the latest isValidCase call. Read it right after the checkLastStatement
     * call that set it, because any later check overwrites it.
     */
    private int _statement = -1;

    public SBC(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private Collection<IXASTNode> getComment(final int sp, final int ep){
        // Collects nodes of any type in [sp, ep]; the caller keeps only comments.
        return getNodes(ALL_NODES, JavaRule.WHITESPACES_AND_LINE, sp, ep - sp + 1);
    }

    @Override
    protected void build(final Node head_node) {
        head_node.setNodeChecker(new SwitchCaseChecker());
        head_node.setErrorDisplay(new SwitchCaseError());
        _bIgnoreEmptyObj = getBooleanStoreValue(IGNORE_EMPTY);
        _bIgnoreLastSwitchCase = getBooleanStoreValue(IGNORE_LAST_SWITCH_CASE);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Only the first expression is named, so "case 1, 2:" is reported as "case 1". An empty list
     * gives the placeholder text.
     */
    private static String getCaseExpression(final IXSwitchCase switchCase) {
        final List<IXExpression> expressions = switchCase.getExpressions();
        if(expressions.isEmpty()) {
            StaticLogger.debugTrace("Got empty expressions list");
            return "NOT AVAILABLE";
        }
        return expressions.get(0).toString();
    }
}
