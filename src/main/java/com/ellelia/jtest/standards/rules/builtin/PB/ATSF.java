package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Broken Finally
 * <dl>
 * <dt>Description:</dt>
 * <dd><p>This checker looks at finally blocks for statements that abruptly
 * end the block or may throw exceptions out of it. Depending on the rule
 * parameters, it reports return statements, throw statements, break and
 * continue statements leaving a loop or switch that encloses the finally
 * block, and method calls or constructor calls that declare exceptions.</p>
 * <p>Throw statements and calls whose exceptions are caught by a catch
 * clause within the finally block are not reported. Optionally, throw
 * statements inside a catch clause within the finally block are allowed as
 * rethrows.</p>
 * </dd>
 * <dt>Mnemonic Code:</dt>
 * <dd>ATSF</dd>
 * </dl>
 */

public class ATSF extends AbstractParameterizedRule
{
    /**
     * The head node type searched for. Each match is handed to BrokenFinallyChecker.check as a
     * finally block.
     */
    private static final int[] FINALLY_STMTS = {
        -126
    };

    /**
     * Message indices passed to getErrorMessage for method calls and for constructor calls.
     */
    private static final int METH_NUM = 2;
    private static final int CONST_NUM = 3;

    public static final String ALLOW_RETHROW = "ALLOW_RETHROW";
    public static final String CHECK_RETURN = "CHECK_RETURN";
    public static final String CHECK_THROW = "CHECK_THROW";
    public static final String CHECK_BREAK = "CHECK_BREAK";
    public static final String CHECK_METH_THROW = "CHECK_METH_THROW";
    public static final String WHAT_TO_CHECK = "WHAT_TO_CHECK";
    
    public static final boolean CHECK_THROW_DEFAULT = true;
    public static final boolean CHECK_RETURN_DEFAULT = false;
    public static final boolean CHECK_BREAK_DEFAULT = false;
    public static final boolean CHECK_METH_THROW_DEFAULT = false;
    public static final boolean ALLOW_RETHROW_DEFAULT = false;

    private boolean _bCheckReturnObj = false;
    private boolean _bCheckThrowObj = false;
    private boolean _bCheckBreakObj = false;
    private boolean _bCheckMethThrowObj = false;
    private boolean _bAllowRethrowObj = false;

    public ATSF(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    protected void build(Node head_node)
    {
        //
        // Object used for rule checking.
        //

        head_node.setNodeChecker(new BrokenFinallyChecker());

        //
        // Object used for error display.
        //

        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
        // The parameters are read when build runs and are kept in fields shared with the inner
        // checker. Each check sees the values from the last build.
        _bAllowRethrowObj = getBooleanStoreValue(ALLOW_RETHROW);
        _bCheckBreakObj = getBooleanStoreValue(CHECK_BREAK);
        _bCheckMethThrowObj = getBooleanStoreValue(CHECK_METH_THROW);
        _bCheckReturnObj = getBooleanStoreValue(CHECK_RETURN);
        _bCheckThrowObj = getBooleanStoreValue(CHECK_THROW);
    }

    protected int[] getHeadNodeTypes() 
    {
        return FINALLY_STMTS;
    }

    //
    // Checker to look for abnormal program flow stemming from throw statements
    // or method calls in a finally block. These are checked for any uncaught
    // exceptions that may be thrown in the block. A return, break or continue
    // will abruptly end the block execution.
    //
    private final class BrokenFinallyChecker implements IJavaNodeChecker
    {
        public CheckType.CType check(Node node, IXASTNode javanode)
        {
            // check casts every head node to IXFinallyBlock, so the types in FINALLY_STMTS must
            // select only finally blocks. The start offset sp is the reference point for the loop
            // test below.
            IXFinallyBlock finalBlock = (IXFinallyBlock) javanode;
            int sp = finalBlock.getStartPosition();
            IXBlock block = finalBlock.getBody();
            List<JtestError> errors = new ArrayList<JtestError>();

            //
            // Finds types of statements to look for, based on the rule
            // parameters.
            //

            List<Integer> nodeTypes = new ArrayList<Integer>();
            // Each enabled parameter adds the node types it covers. The types collected here
            // decide which branches below can ever be reached.
            if (_bCheckReturnObj)
            {
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.RETURN_STATEMENT)));
            }
            if (_bCheckThrowObj)
            {
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.THROW_STATEMENT)));
            }
            if (_bCheckBreakObj)
            {
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.BREAK_STATEMENT)));
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.CONTINUE_STATEMENT)));
            }
            if (_bCheckMethThrowObj)
            {
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.METHOD_INVOCATION)));
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.CLASS_INSTANCE_CREATION)));
                nodeTypes.add(Integer.valueOf(Integer.toString(IXASTNode.SUPER_METHOD_INVOCATION)));
            }
            int size = nodeTypes.size();
            int[] nodeTypeArray = new int[size];
            for (int i = 0; i < size; i++)
            {
                nodeTypeArray[i] = nodeTypes.get(i).intValue();
            }

            //
            // Checks each found statement.
            //

            List<? extends IXASTNode> interruptStmts = block.findNodes(nodeTypeArray);
            size = interruptStmts.size();
            for (int i = 0; i < size; i++)
            {
                IXASTNode xastnode = interruptStmts.get(i);
                // Calls are reported at the whole call node. The statements below narrow the
                // reported position to their keyword.
                IXASTNode errNode = xastnode;
                String strRep = null;

                int nodeType = xastnode.getNodeType();
                // Break and continue share the same enclosing-loop test and differ only in the
                // keyword reported.
                if ((nodeType == IXASTNode.BREAK_STATEMENT) || 
                        (nodeType == IXASTNode.CONTINUE_STATEMENT))
                {
                    //
                    // Break and continue are skipped when their enclosing
                    // loop or switch lies within the finally block.
                    //

                    IXASTNode enclLoop = xastnode.getEnclosingNode(nodeType == IXASTNode.BREAK_STATEMENT
                            ? new int[]{IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT,
                                    IXASTNode.ENHANCED_FOR_STATEMENT,
                                    IXASTNode.SWITCH_STATEMENT} : new int[]{IXASTNode.FOR_STATEMENT,
                                    IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT,
                                    IXASTNode.ENHANCED_FOR_STATEMENT});
                    // A null result means no enclosing loop or switch was found, so the statement
                    // is skipped. A start offset past the finally block's start means the target
                    // lies inside the block. For example, with the finally block at offset 100, a
                    // loop at 120 is skipped and a loop at 40 is reported.
                    if ((enclLoop == null) || (enclLoop.getStartPosition() > sp)) {
                        continue;
                    }
                    if (nodeType == IXASTNode.BREAK_STATEMENT)
                    {
                        errNode = ((IXBreakStatement) xastnode).getBreakKeyword();
                        strRep = "break";
                    }
                    else
                    {
                        errNode = ((IXContinueStatement) xastnode).getContinueKeyword();
                        strRep = "continue";
                    }
                }
                else if (nodeType == IXASTNode.RETURN_STATEMENT)
                {
                    errNode = ((IXReturnStatement) xastnode).getReturnKeyword();
                    strRep = "return";
                }
                else if (nodeType == IXASTNode.THROW_STATEMENT)
                {
                    errNode = ((IXThrowStatement) xastnode).getThrowKeyword();
                    strRep = "throw";

                    //
                    // If a try-catch block is present, it will be used to see
                    // if throw statements are caught by it.
                    //

                    IXExpression thrownExcept = ((IXThrowStatement) xastnode).getExpression();
                    IXTypeBinding thrownType = thrownExcept.resolveTypeBinding();
                    // A throw whose expression type does not resolve cannot be matched against
                    // catch clauses, so it is left unreported rather than guessed at.
                    if (isNullBinding(thrownType))
                    {
                        continue;
                    }
                    List<IXTypeBinding> excepts = new ArrayList<IXTypeBinding>();
                    excepts.add(thrownType);
                    // Because && binds tighter than ||, the rethrow test only runs when rethrows
                    // are allowed. A caught throw is skipped whatever that parameter says.
                    if (isCaughtInFinallyBlock(excepts, xastnode, finalBlock) || 
                        _bAllowRethrowObj && isRethrown(xastnode, finalBlock))
                    {
                        continue;
                    }
                }

                //
                // Generic error is raised when control statement is found and
                // uncaught exceptions are found.
                //

                if (strRep != null)
                {
                    // Message 1 takes the keyword text as its argument. Messages for calls use
                    // METH_NUM or CONST_NUM and take no argument.
                    JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1, strRep));
                    errors.add(err);
                }
                else
                {

                    //
                    // Checks for any uncaught exceptions that were thrown in
                    // method calls.
                    //

                    int errNum = METH_NUM;
                    IXMethodBinding mbind = null;
                    if (nodeType == IXASTNode.METHOD_INVOCATION)
                    {
                        mbind = ((IXMethodInvocation) xastnode).resolveMethodBinding();
                        errNum = METH_NUM;
                    }
                    else if (nodeType == IXASTNode.SUPER_METHOD_INVOCATION)
                    {
                        mbind = ((IXSuperMethodInvocation) xastnode).resolveMethodBinding();
                        errNum = METH_NUM;
                    }
                    else if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION)
                    {
                        mbind = ((IXClassInstanceCreation) xastnode).resolveConstructorBinding();
                        errNum = CONST_NUM;
                    }
                    // A call or constructor with an unresolved binding is skipped for the same
                    // reason: its declared exceptions are unknown.
                    if (isNullBinding(mbind))
                    {
                        continue;
                    }
                    // Only declared exception types are considered. A call whose binding declares
                    // none is never reported, whatever it may throw at run time.
                    List<IXTypeBinding> excepts = Arrays.asList(mbind.getExceptionTypes());
                    if ((excepts == null) || (excepts.size() == 0))
                    {
                        continue;
                    }

                    //
                    // Checks to see if any thrown exceptions are caught in
                    // enclosing try statements.
                    //

                    if (isCaughtInFinallyBlock(excepts, xastnode, finalBlock))
                    {
                        continue;
                    }
                    JtestError err = new JtestError(getPosition(errNode), getErrorMessage(errNum));
                    errors.add(err);
                }
            }

            //
            // Errors are added to the node if any were found.
            //

            if (errors.size() == 0)
            {
                return ICheckerType.FALSE;
            }
            else
            {
                // The collected errors are stored under the "ERRORS" attribute. TRUE tells the
                // framework that this finally block has violations.
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
        }

        //
        // Loops though each thrown exception to see if any enclosing
        // try-catch-blocks within the finally block are meant to catch the
        // exception.
        //

        private boolean isCaughtInFinallyBlock(List<IXTypeBinding> excepts, IXASTNode throwingStmt, IXFinallyBlock finalBlock)
        {
            int size = excepts.size();
            // The method returns true only when every listed exception is matched. A call that
            // declares two exceptions where only one is caught inside the block is therefore
            // reported.
            for (int i = 0; i < size; i++)
            {
                IXTypeBinding thrownType = excepts.get(i);
                List<IXTypeBinding> hier = thrownType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
                boolean caught = false;

                //
                // Loops through each enclosing try statement to see if a
                // catch clause of that statement is able to catch the
                // exception thrown.
                //

                List<IXTryStatement> enclTrys = throwingStmt.getEnclosingNodes(new int[]{IXASTNode.TRY_STATEMENT});
                // The list may include try statements both inside and outside the finally block.
                // The within-block test at the catch clause filters them.
                for (int j = 0; j < enclTrys.size(); j++)
                {
                    IXTryStatement tryStat = enclTrys.get(j);
                    IXBlock tryBody = tryStat.getBody();

                    //
                    // Checks if the throwing statement is within the try block
                    // at all. If it is not, it is impossible for an
                    // enclosing exception clause to catch the exception.
                    //

                    if (RulesUtil.isWithinNode(throwingStmt, tryBody))
                    {
                        List<IXCatchClause> catchCls = tryStat.catchClauses();

                        //
                        // Loops through each catch clause of the current try
                        // statement to see if it may be in reaction to the
                        // thrown exception.
                        //
                        for (int k = 0; k < catchCls.size(); k++)
                        {
                            IXCatchClause currCatch = catchCls.get(k);
                            IXSingleVariableDeclaration except = currCatch.getException();
                            IXTypeBinding tbind = except.getType().resolveBinding();

                            //
                            // A matching catch clause within the finally
                            // block handles the exception there.
                            //

                            if (isNullBinding(tbind))
                            {
                                continue;
                            }
                            // The catch clause must itself lie within the finally block. A try
                            // that encloses the whole try-finally also matches the enclosing-try
                            // search, but its catch clauses sit outside, so they never excuse the
                            // statement.
                            if (thrownType.isHierarchyContain(hier, tbind.getQualifiedName()) && 
                                RulesUtil.isWithinNode(currCatch, finalBlock))
                            {
                                caught = true;
                            }
                        }
                    }
                }
                if (!caught)
                {
                    return false;
                }
            }

            //
            // Every exception is caught by a catch clause within the
            // finally block; no error should be reported.
            //

            return true;
        }

        //
        // This checks if the throwing statement is rethrowing from within a
        // catch clause inside the finally block.
        //

        private boolean isRethrown(IXASTNode throwingStmt, IXFinallyBlock finalBlock)
        {
            // Only throw statements can qualify as rethrows. Any other node returns false.
            if (throwingStmt instanceof IXThrowStatement)
            {
                // The statement counts as a rethrow when its nearest enclosing node of this type
                // exists and lies inside the finally block.
                IXASTNode xastnode = throwingStmt.getEnclosingNode(new int[]{IXASTNode.CATCH_CLAUSE});
                if ((xastnode != null) && RulesUtil.isWithinNode(xastnode, finalBlock))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
