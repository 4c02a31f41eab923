/*
 * Checks for loops for two problems: an update clause that never touches the loop's index or
 * condition variables, and an inner loop body that uses an outer loop's index without reading its
 * own. IndexChecker.check resets the "ERRORS" global attribute and runs MyVisitor over the for
 * statement, and IndexError later returns that same list. MyVisitor keeps a stack of open loops in
 * the FOR_STMTS global attribute. visit pushes one level per for statement and endVisit pops it,
 * so nested loops see every enclosing level. Index variables are found by name only: simple-name
 * assignments and declared fragments in the initializers.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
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
 * <b>DEVIATION</b>:<br/>
 * - Rule is done syntactically, not semantically.
 */
public final class INDEX extends JavaRule {

    /**
     * Returns whatever list the checker's visitor left under "ERRORS", so it must run after the
     * check for the same head node.
     */
    private static final class IndexError implements IJavaErrorDisplay {

        /**
         * The node list argument is not consulted; the global attribute is the only source of
         * errors.
         */
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            List<JtestError> errors = (List<JtestError>)Node.getGlobalAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }

    }//end IndexError

    /**
     * Runs a fresh visitor over each for-statement head node and reports TRUE when the visit
     * stored an error list.
     */
    private final class IndexChecker implements IJavaNodeChecker{

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            // Clearing first keeps errors found for a previous head node from being reported
            // again.
            Node.setGlobalAttribute("ERRORS", null);
            MyVisitor visitor = new MyVisitor();
            // Because visit returns true, nested for statements inside this loop are visited too,
            // each pushing its own level.
            javanode.accept(visitor);

            List errors = (List)Node.getGlobalAttribute("ERRORS");

            if (errors != null) {
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }

        /**
         * A stack of open loops is kept as three parallel lists that always grow and shrink
         * together, one entry per level, with the innermost loop last.
         */
        private class LoopVars {
            /**
             * Each entry holds the index names taken from one loop's initializers, and may be
             * empty.
             */
            private final List<List<String>> indexVars;
            /**
             * Each entry holds the distinct simple names found in that loop's body, one node per
             * identifier.
             */
            private final List<List<IXASTNode>> used;
            /**
             * Each entry records whether that loop's body reads one of its own index names.
             */
            private final List<Boolean> accessed;
            LoopVars() {
                indexVars  = new ArrayList<List<String>>();
                used = new ArrayList<List<IXASTNode>>();
                accessed = new ArrayList<Boolean>();
            }

            final void addAccessed(Boolean accessedFlag) {
                accessed.add(accessedFlag);
            }

            final void addIndexVars(List<String> names) {
                indexVars.add(names);
            }

            final void addUsed(List<IXASTNode> nodes) {
                used.add(nodes);
            }

            /**
             * Pops the innermost level from all three lists. At least one level must be present,
             * which holds because endVisit pairs with a prior visit.
             */
            final void destroy() {
                indexVars.remove(indexVars.size()-1);
                used.remove(used.size()-1);
                accessed.remove(accessed.size()-1);
            }

            final List<Boolean> getAccessed() {
                return accessed;
            }
            final List<List<String>> getIndexVars() {
                return indexVars;
            }
            final List<List<IXASTNode>> getUsed() {
                return used;
            }

        }//end LoopVars

        /**
         * Keeps the shared LoopVars in a global attribute rather than a field, and writes it back
         * after every change.
         */
        private final class MyVisitor extends XASTVisitor {


            /**
             * Pops the level pushed by the matching visit once the loop's subtree is done, so
             * siblings and outer loops see the right stack.
             */
            @Override
            public void endVisit(IXForStatement xfs) {
                LoopVars forStmts = (LoopVars)Node.getGlobalAttribute(FOR_STMTS);
                if (forStmts == null) {
                    return;
                }

                forStmts.destroy();

                Node.setGlobalAttribute(FOR_STMTS, forStmts);
            }

            /**
             * Gathers the index names and checks the updaters. It then pushes a level holding the
             * body's names and whether the body reads its own index, and checks for outer-index
             * misuse.
             */
            @Override
            public boolean visit(IXForStatement xfs) {

                List<IXExpression> inits = xfs.initializers();
                List<String> loopVars = new ArrayList<String>();
                LoopVars forStmts = (LoopVars)Node.getGlobalAttribute(FOR_STMTS);
                IXExpression expr = xfs.getExpression();


                // From `for (i = 0, j = n; ...)` both i and j are taken. From `for (int i = 0, k =
                // 1; ...)` both i and k are taken. Any other initializer form, such as a method
                // call, adds no name.
                Iterator<IXExpression> iter = inits.iterator();
                while (iter.hasNext()) {
                    expr = iter.next();
                    // assignment
                    if (expr.getNodeType()==IXASTNode.ASSIGNMENT) {
                        IXExpression lhs = ((IXAssignment)expr).getLeftHandSide();

                        // simple name
                        if (lhs.getNodeType()==IXASTNode.SIMPLE_NAME) {
                            String loopVar = ((IXSimpleName)lhs).getIdentifier();
                            loopVars.add(loopVar);
                        }
                    }
                    // variable declaration expression
                    else if (expr.getNodeType()==IXASTNode.VARIABLE_DECLARATION_EXPRESSION) {

                        List<IXVariableDeclarationFragment> frags = ((IXVariableDeclarationExpression)expr).fragments();

                        for (IXVariableDeclarationFragment frag : frags) {
                            IXSimpleName name = frag.getName();
                            String loopVar = name.getIdentifier();
                            loopVars.add(loopVar);
                        }

                    }
                }

                // Runs before the level is pushed, because it needs only the loop's own index
                // names.
                checkForBadIncrement(xfs, loopVars);

                // The stack is created lazily by the first loop visited.
                if (forStmts == null) {
                    forStmts = new LoopVars();
                }
                forStmts.addIndexVars(loopVars);
                forStmts.addAccessed(Boolean.FALSE);

                IXStatement body = xfs.getBody();
                // Every simple name in the body is scanned, including names inside nested loops
                // and names that are not variables.
                Collection<IXASTNode> nodes = getNodes(new int[] { IXASTNode.SIMPLE_NAME }, null, body);

                List<IXASTNode> used = new ArrayList<IXASTNode>();
                for (IXASTNode node : nodes) {
                    IXSimpleName currName = (IXSimpleName)node;
                    checkForIndices(currName, forStmts);
                    // Duplicates are dropped by identifier, keeping the first occurrence. Each
                    // name is therefore reported at most once per level, at its first position.
                    if (!contains(used, currName.getIdentifier())) {
                        used.add(node);
                    }
                }

                forStmts.addUsed(used);

                // A loop with no index names, such as `for (; it.hasNext(); )`, is still pushed so
                // the pop in endVisit stays balanced, but it is not checked.
                if (loopVars.size() != 0) {
                    checkForErrors(forStmts);
                }
                Node.setGlobalAttribute(FOR_STMTS, forStmts);

                return true;
            }

            /**
             * Reports when the updaters mention variables but none of them is an index or
             * condition variable. For example, `for (int i = 0; i < n; j++)` is reported, because
             * j is in neither [i] nor [i, n]. `for (int i = 0; i < n; i++)` returns early.
             */
            private void checkForBadIncrement(IXForStatement xfs, List<String> loopVars) {

                boolean hasVar = false;
                List<String> condVars = new ArrayList<String>();

                List<IXExpression> updates = xfs.updaters();
                // A loop with no update clause cannot have a bad increment.
                if (updates.size() == 0) {
                    return;
                }

                // Every simple name in the condition counts, so a bound such as n also makes an
                // updater acceptable.
                IXExpression condition = xfs.getExpression();
                if (condition != null) {
                    condition = condition.getRidOfParenthesizedExpression();
                    List<IXSimpleName> simpNames = condition.findNodes(new int[] {IXASTNode.SIMPLE_NAME});

                    for (IXSimpleName sn : simpNames) {
                        condVars.add(sn.getIdentifier());
                    }
                }

                // With neither index nor condition names, nothing could match, so no report is
                // made.
                if (loopVars.size() == 0
                        && condVars.size() == 0) {
                    return;
                }

                // The error spans all updaters, from the start of the first to the end of the
                // last.
                IXASTNode astnode = updates.get(0);
                int startLine = astnode.getStartLine();
                int startLineOffset = astnode.getStartColumn();

                astnode = updates.get(updates.size()-1);
                int endLine = astnode.getEndLine();
                int endLineOffset = astnode.getEndColumn();

                for (IXExpression expr : updates) {
                    List<IXSimpleName> simpNames = expr.findNodes(new int[] {IXASTNode.SIMPLE_NAME});

                    for (IXSimpleName sn : simpNames) {
                        // Only names that resolve to variables count, so a method name in `i =
                        // next()` is ignored. The first matching variable ends the check with no
                        // error.
                        if (sn.resolveBinding().getKind()==IXBinding.VARIABLE) {
                            hasVar = true;
                            if (loopVars.contains(sn.getIdentifier())
                                    || condVars.contains(sn.getIdentifier())) {
                                return;
                            }
                        }
                    }
                }

                // hasVar stays false when the updaters name no variables, and then nothing is
                // reported.
                if (hasVar) {
                    // Appends to any list already stored during this visit rather than replacing
                    // it.
                    ArrayList<JtestError> errors = (ArrayList<JtestError>)Node.getGlobalAttribute("ERRORS");

                    if (errors == null) {
                        errors = new ArrayList<JtestError>();
                    }
                    JtestError err = new JtestError(startLine, startLineOffset, endLine, endLineOffset,
                            getErrorMessage(2));
                    errors.add(err);

                    Node.setGlobalAttribute("ERRORS", errors);
                }
            }

            /**
             * For each level whose body never reads its own index, every outer-level index
             * variable used in that body is reported. For example, for (i) { for (j) { a[i] = 0; }
             * } reports i, because the inner body never reads j. Only the level just pushed is
             * checked, so each level is checked once, when its loop is visited.
             */
            private void checkForErrors(LoopVars forStmts) {
                // The three parallel lists are read here; the newest level sits at the last index
                // of each.
                List<List<String>> indexVars = forStmts.getIndexVars();
                List<List<IXASTNode>> used = forStmts.getUsed();
                List<Boolean> accessed = forStmts.getAccessed();

                // The list is shared with checkForBadIncrement and with deeper loops of the same
                // visit.
                List<JtestError> errors = (List<JtestError>)Node.getGlobalAttribute("ERRORS");

                if (errors == null) {
                    errors = new ArrayList<JtestError>();
                }

                // i is the newest level; with indexVars [[i], [j]] it is 1.
                int i = used.size() - 1;

                // If the body read its own index, outer indices in it are not reported.
                if (i >= 0 && !accessed.get(i).booleanValue()) {
                    List<IXASTNode> currList = used.get(i);
                    Iterator<IXASTNode> iter = currList.iterator();
                    while (iter.hasNext()) {
                        IXSimpleName currVar = (IXSimpleName)iter.next();
                        String name = currVar.getIdentifier();
                        // Only strictly enclosing levels are searched, so the loop's own index
                        // name never counts as an outer one.
                        if (isOuterIndex(indexVars, name, i, forStmts)) {
                            JtestError err = new JtestError(getPosition(currVar),
                                    getErrorMessage(1, name));
                            errors.add(err);
                        }
                    }
                }

                // The list is stored even when no error was added, so the attribute is set after
                // the first check.
                Node.setGlobalAttribute("ERRORS", errors);
            }

            /**
             * Marks the innermost level as accessed when a body name equals one of its index
             * names. Outer levels are not touched, since their own visit already scanned this
             * nested body.
             */
            private void checkForIndices(IXSimpleName xsn, LoopVars forStmts) {
                String name = xsn.getIdentifier();

                List<List<String>> indexVars = forStmts.getIndexVars();
                List<Boolean> accessed = forStmts.getAccessed();

                if (indexVars != null) {
                    int size = indexVars.size();

                    //Get the current loop index variable names.
                    List<String> indList = indexVars.get(size-1);

                    // With indList [j], reading `a[j]` marks the level TRUE, while reading only i
                    // leaves it FALSE.
                    if (indList.contains(name)) {
                        accessed.set(size-1, Boolean.TRUE);
                    }
                }
            }

            /**
             * A linear search by identifier over the distinct names gathered so far, used to keep
             * one node per name.
             */
            private boolean contains(List<IXASTNode> list, String name) {
                Iterator<IXASTNode> iter = list.iterator();

                while (iter.hasNext()) {
                    String currName = ((IXSimpleName)iter.next()).getIdentifier();
                    if (currName.equals(name)) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * Scans levels 0 through index-1. With indexVars [[i], [j]], index 1 and name i
             * returns true, while name j returns false. The forStmts argument is not read.
             */
            private boolean isOuterIndex(List<List<String>> indexVars, String name, int index, LoopVars forStmts) {

                for (int i = 0; i < index; ++i) {
                    List<String> currList = indexVars.get(i);
                    if (currList.contains(name)) {
                        return true;
                    }
                }
                return false;
            }
        }//end MyVisitor

    }//end IndexChecker

    // for statements
    private static final int[] NODE_TYPES = new int[] {IXASTNode.FOR_STATEMENT};
    /**
     * Global attribute key under which the LoopVars stack is shared between visit and endVisit
     * calls.
     */
    private static final String FOR_STMTS = "FOR_STMTS";

    public INDEX(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Pairs the visitor-based checker with the display that returns its accumulated errors.
     */
    @Override
    protected void build(Node headNode) {
        headNode.setNodeChecker(new IndexChecker());
        headNode.setErrorDisplay(new IndexError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

}//end INDEX
