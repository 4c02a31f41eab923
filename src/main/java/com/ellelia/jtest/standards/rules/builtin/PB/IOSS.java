/*
 * Flags two-argument String.substring calls whose end argument comes from a one-argument
 * String.indexOf result, either as a direct call or through a variable assigned from one. For each
 * method body or initializer, IndexOfChecker runs a BlockVisitor that, in one pass, collects the
 * substring calls, maps variables to the one-argument and two-argument indexOf calls assigned to
 * them, and records variables assigned from String.lastIndexOf. The checker then matches each
 * substring's end argument against those records, drops matches ruled out by source order, loops,
 * if/else branches, a later reassignment or a lastIndexOf start, and stores what remains under the
 * node attribute "ERRORS". IndexOfError reads that attribute back, and build attaches both objects
 * to the head node.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * PB.IOSS<br>
 * If String.substring is used to look for a substring of a string, the
 * intuitive (and correct) thing to do is to search for the beginning of that
 * substring in the string and then substring from there to the end of the
 * string. The second argument to substring is meant to be the index within the
 * object string of where to end the substring.
 * </p>
 * <p>
 * If String.substring is called with only one argument, then it defaults to
 * return the last part of the string from there. Therefore, if the second
 * argument is greater than the length of the string, there might be a runtime
 * error or a bug in the code. This check checks for that such improper usage of
 * substring.
 * </p>
 */
public class IOSS extends JavaRule {

    /**
     * Reports the list that IndexOfChecker.check stored, so the "ERRORS" key here and in check
     * must stay identical.
     */
    private static final class IndexOfError implements IJavaErrorDisplay {

        //javadoc comment follows
        /**
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay#getErrors(java.util.List,
         *      com.ellelia.jtest.standards.rules.framework.java.Node)
         */
        @SuppressWarnings("unchecked")
        public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
            // The unchecked cast holds because check only ever stores a List of JtestError under
            // this key.
            List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }

    }

    /**
     * Runs once per head node, building a fresh error list each time and returning TRUE only when
     * at least one error was found.
     */
    private final class IndexOfChecker implements IJavaNodeChecker {

        //javadoc comment follows
        /**
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node,
         *      com.ellelia.jtest.parser.api.IXASTNode)
         */
        @SuppressWarnings("unchecked")
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXBlock body = null;
            List<JtestError> errors = new ArrayList<JtestError>();
            if (javanode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
                body = ((IXMethodDeclaration)javanode).getBody();
                // A method with no body, such as an abstract or interface method, has nothing to
                // scan.
                if (body == null) {
                    return ICheckerType.FALSE;
                }
            } else if (javanode.getNodeType() == IXASTNode.INITIALIZER) {
                body = ((IXInitializer)javanode).getBody();
            } else {
                // Only method declarations and initializers reach here, because getHeadNodeTypes
                // lists just those two.
                throw new IllegalStateException("Unexpected type of node:" + javanode.getNodeType());
            }

            //Visit the body, tracking the result of String.indexOf, and use of substring.
            BlockVisitor visitor = new BlockVisitor();
            // All four collections are filled before matching starts, so an assignment placed
            // after a substring call is still known when that call is checked.
            body.accept(visitor);

            Map<IXVariableBinding, List<IXMethodInvocation>> assigns = visitor.getOneArgAssigns();
            List<IXMethodInvocation> substringCalls = visitor.getSubstringCalls();
            int size = substringCalls.size();
            for (int i = 0; i < size; i++) {
                IXMethodInvocation substringInv = substringCalls.get(i);
                // Every recorded call resolved to a two-parameter substring in isSubstring, so
                // index 1 exists; findExpression unwraps the argument before its names and calls
                // are searched.
                IXExpression arg2 = RulesUtil.findExpression((IXExpression)substringInv.arguments().get(1));
                // Both kinds of node are gathered from anywhere inside the argument, so in
                // s.substring(1, s.indexOf('x') + 2) the nested indexOf call is found as well as
                // the names.
                List<? extends IXASTNode> nodes = arg2.findNodes(new int[]{IXASTNode.SIMPLE_NAME, IXASTNode.METHOD_INVOCATION});
                for (int j = 0; j < nodes.size(); j++) {
                    IXASTNode currNode = nodes.get(j);
                    if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                        final IXMethodInvocation methInv2 = (IXMethodInvocation)currNode;
                        // A one-argument indexOf written directly inside the end argument is
                        // reported straight away with message 1, placed at the indexOf name.
                        if (IOSS.isIndexOf(methInv2, 1)) {
                            JtestError err = new JtestError(getPosition(methInv2.getName()), getErrorMessage(1));
                            errors.add(err);
                        }
                    } else {
                        final IXSimpleName sn = (IXSimpleName)currNode;
                        // Names whose binding cannot be resolved are skipped rather than guessed.
                        IXBinding substringSecondArg = sn.resolveBinding();
                        if (isNullBinding(substringSecondArg)) {
                            continue;
                        }
                        // Only variables assigned from a one-argument indexOf have an entry; other
                        // names in the argument, such as the string variable itself, give null and
                        // are skipped.
                        List<IXMethodInvocation> indexOfCalls = assigns.get(substringSecondArg);
                        if (indexOfCalls == null) {
                            continue;
                        }
                        // Each recorded indexOf assignment is tested on its own, so a variable
                        // assigned from indexOf twice can produce two errors for one substring
                        // call.
                        for (int k = 0; k < indexOfCalls.size(); k++) {
                            IXMethodInvocation indexOfInv = indexOfCalls.get(k);
                            // The three filters below each drop a match that cannot or should not
                            // reach this substring; only a match that passes all of them is
                            // reported.
                            if (!canBePassedToSubstring(indexOfInv, substringInv)) {
                                continue;
                            }
                            if (isReassignedCorrectly(indexOfInv, substringInv, substringSecondArg, visitor.getTwoArgAssigns())) {
                                continue;
                            }
                            if (isInitializedWithLastIndexOf(substringInv, visitor.getLastIndexOfBinds())) {
                                continue;
                            }
                            // Message 2 is placed at the indexOf call that fed the variable, not
                            // at the substring call.
                            JtestError err = new JtestError(getPosition(indexOfInv.getName()), getErrorMessage(2));
                            errors.add(err);
                        }
                    }
                }
            }

            if (errors.size() == 0) {
                return ICheckerType.FALSE;
            }

            // The attribute is only set when errors exist, which is the case in which TRUE is
            // returned.
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
        }//end check(...)

        /**
         * Returns true if the result of indexOf can be passed to String.substring.
         */
        private boolean canBePassedToSubstring(IXMethodInvocation indexOf, IXMethodInvocation substring) {
            // Only the innermost loop around indexOf is compared, against every loop enclosing the
            // substring from the inside out.
            IXASTNode enclLoop = indexOf.getEnclosingNode(LOOPS);
            boolean intersectingLoops = false;
            if (enclLoop != null) {
                IXASTNode substringLoop = substring.getEnclosingNode(LOOPS);
                while (substringLoop != null) {
                    if (enclLoop.equals(substringLoop)) {
                        intersectingLoops = true;
                    }
                    substringLoop = substringLoop.getEnclosingNode(LOOPS);
                }
            }

            //The indexOf must come before String.substring in the AST IF they are not in intersecting loops
            if (!intersectingLoops && (indexOf.getStartPosition() > substring.getStartPosition())) {
                return false;
            }

            // Only the innermost if statement around the indexOf is examined.
            IXIfStatement ifStmt = indexOf.getEnclosingNode(IXASTNode.IF_STATEMENT);
            if (ifStmt != null) {
                IXASTNode elseStmt = ifStmt.getOptionalElseStatement();
                // When the indexOf lies in that if but not within its else statement, a substring
                // found in the else cannot see that value, because only one branch runs.
                if (elseStmt != null && !RulesUtil.isWithinNode(indexOf, elseStmt)) {
                    // Each enclosing node of type -125 around the substring is compared with the
                    // else statement, walking outward until none is left.
                    IXASTNode enclElse = substring.getEnclosingNode(-125);
                    while (enclElse != null) {
                        if (enclElse.equals(elseStmt)) {
                            return false;
                        }
                        enclElse = enclElse.getEnclosingNode(-125);
                    }
                    return true;
                }
            }
            return true;
        }

        /**
         * Returns true if the first argument of substring refers to a variable
         * assigned from String.lastIndexOf.
         */
        private boolean isInitializedWithLastIndexOf(IXMethodInvocation substringInv, Set<IXVariableBinding> lastIndexOfBinds) {
            // Any variable assigned from lastIndexOf anywhere in the body qualifies, with no check
            // of position, as in int k = s.lastIndexOf('/'); s.substring(k, i).
            final IXExpression arg1 = substringInv.arguments().get(0);
            List<IXSimpleName> sns = arg1.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            int size = sns.size();
            for (int i = 0; i < size; i++) {
                IXSimpleName sn = sns.get(i);
                IXBinding bind = sn.resolveBinding();
                if (isNullBinding(bind)) {
                    continue;
                }
                if (lastIndexOfBinds.contains(bind)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * int j = array.indexOf(ch, i);<br>
         * array = array.substring(j, array.length());
         */
        private boolean isReassignedCorrectly(IXMethodInvocation indexOfInv, IXMethodInvocation substringInv, IXBinding bind,
                Map<IXVariableBinding, List<IXMethodInvocation>> twoArgAssigns) {
            //Look for the reassignment between indexOf and substring.
            List<IXMethodInvocation> assigns = twoArgAssigns.get(bind);
            // No two-argument indexOf assignment to this variable means nothing could have
            // replaced the one-argument value.
            if (assigns == null) {
                return false;
            }
            int size = assigns.size();
            for (int i = 0; i < size; i++) {
                IXASTNode assign = assigns.get(i);
                // The two-argument assignment must start after the one-argument indexOf ends and
                // end before the substring ends, as in the example above, where j is overwritten
                // between the two.
                if ((assign.getStartPosition() > indexOfInv.getEndPosition()) && (assign.getEndPosition() < substringInv.getEndPosition())) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Gathers, in a single traversal of one body, the data that IndexOfChecker.check matches
     * afterwards.
     */
    private class BlockVisitor extends XASTVisitor {

        /**
         * Keyed by variable, each list holding every one-argument indexOf call assigned to it, in
         * visit order.
         */
        private final Map<IXVariableBinding, List<IXMethodInvocation>> _oneArgAssigns = new HashMap<IXVariableBinding, List<IXMethodInvocation>>();
        /**
         * The same as the one-argument map, but for indexOf calls taking two arguments.
         */
        private final Map<IXVariableBinding, List<IXMethodInvocation>> _twoArgAssigns = new HashMap<IXVariableBinding, List<IXMethodInvocation>>();
        /**
         * Two-argument substring calls whose start index is not a constant of 0 or less.
         */
        private final List<IXMethodInvocation> _substringCalls;
        /**
         * Variables assigned from String.lastIndexOf with any number of arguments.
         */
        private final Set<IXVariableBinding> _lastIndexOfBinds;

        BlockVisitor() {
            super();
            _substringCalls = new ArrayList<IXMethodInvocation>();
            _lastIndexOfBinds = new HashSet<IXVariableBinding>();
        }

        /**
         * Returning false stops the traversal from entering nested type bodies, so their code is
         * not mixed into this body's data; the same holds for the anonymous class, enum and class
         * visits below.
         */
        public boolean visit(IXAnnotationTypeDeclaration node) {
            return false;
        }

        public boolean visit(IXAnonymousClassDeclaration node) {
            return false;
        }

        public boolean visit(IXAssignment assign) {
            processAssignment(assign);
            // Returning true lets the traversal continue into the right-hand side, so substring
            // calls nested inside an assignment are still seen.
            return true;
        }

        public boolean visit(IXEnumDeclaration node) {
            return false;
        }

        public boolean visit(IXMethodInvocation methInv) {
            if (isSubstring(methInv)) {
                processSubstring(methInv);
            }
            // Children are visited too, so a substring call passed as an argument to another call
            // is still collected.
            return true;
        }

        public boolean visit(IXTypeDeclaration node) {
            return false;
        }

        public boolean visit(IXVariableDeclarationFragment frag) {
            processAssignment(frag);
            return true;
        }

        Set<IXVariableBinding> getLastIndexOfBinds() {
            return _lastIndexOfBinds;
        }

        Map<IXVariableBinding, List<IXMethodInvocation>> getOneArgAssigns() {
            return _oneArgAssigns;
        }

        List<IXMethodInvocation> getSubstringCalls() {
            return _substringCalls;
        }

        Map<IXVariableBinding, List<IXMethodInvocation>> getTwoArgAssigns() {
            return _twoArgAssigns;
        }

        private boolean isLastIndexOf(IXMethodInvocation methInv) {
            final IXMethodBinding mbind = methInv.resolveMethodBinding();
            if (isNullBinding(mbind)) {
                return false;
            }

            if (!"lastIndexOf".equals(mbind.getName())) {
                return false;
            }

            // The declaring class must be java.lang.String, which excludes lastIndexOf on other
            // types such as lists.
            if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(mbind.getDeclaringClass().getQualifiedName())) {
                return false;
            }

            return true;
        }

        private boolean isSubstring(IXMethodInvocation methInv) {
            final IXMethodBinding mbind = methInv.resolveMethodBinding();
            if (isNullBinding(mbind)) {
                return false;
            }

            if (!"substring".equals(mbind.getName())) {
                return false;
            }

            // The one-argument substring overload is not tracked, since it has no end argument.
            if (mbind.getParameterTypes().length != 2) {
                return false;
            }

            if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(mbind.getDeclaringClass().getQualifiedName())) {
                return false;
            }

            return true;
        }

        private void processAssignment(IXASTNode node) {
            // A null result means the node yields no variable and value pair, for example a
            // declaration without an initializer.
            Object[] assign = RulesUtil.getAssignment(node);
            if (assign == null) {
                return;
            }
            final IXVariableBinding vbind = (IXVariableBinding)assign[0];
            final IXExpression init = (IXExpression)assign[1];
            IXMethodInvocation methInv = null;
            // Only a value that is itself a method call is recorded, so i = s.indexOf('x') + 1
            // leaves i untracked.
            if (init.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                methInv = (IXMethodInvocation)init;
            } else {
                return;
            }

            // A lastIndexOf call is recorded here and then falls through to the return below,
            // because its name never matches indexOf.
            if (isLastIndexOf(methInv)) {
                _lastIndexOfBinds.add(vbind);
            }

            Map<IXVariableBinding, List<IXMethodInvocation>> m = null;
            if (IOSS.isIndexOf(methInv, 1)) {
                m = _oneArgAssigns;
            } else if (IOSS.isIndexOf(methInv, 2)) {
                m = _twoArgAssigns;
            } else {
                return;
            }
            // The list is created on first use, so later assignments to the same variable are
            // appended in visit order.
            List<IXMethodInvocation> l = m.get(vbind);
            if (l == null) {
                l = new ArrayList<IXMethodInvocation>();
                m.put(vbind, l);
            }
            l.add(methInv);
        }

        private void processSubstring(IXMethodInvocation methInv) {
            List<IXExpression> args = methInv.arguments();

            IXExpression arg1 = RulesUtil.findExpression(args.get(0));
            try {
                // A start argument that evaluates to a constant such as 0 makes substring(0,
                // s.indexOf('x')) exempt; a start that is not constant leaves evaluation to throw,
                // and the call is tracked.
                Number value = ExprEvaluateUtil.evaluateNumeric(arg1);
                if (value.intValue() <= 0) {
                    return;
                }
            } catch (ValueCannotBeResolvedException e) {
                //not a number
            } catch (VariableException e) {
                //not a number
            }
            //Calls whose start index is known to be 0 or less are not tracked.

            _substringCalls.add(methInv);
        }

    }

    /**
     * The template is handed unchanged to JavaRule.
     */
    public IOSS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }//end IOSS(...)

    //javadoc comment follows
    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build(Node head_node) {
        // The checker runs first and the display later reads the errors it stored on the same head
        // node.
        head_node.setNodeChecker(new IndexOfChecker());
        head_node.setErrorDisplay(new IndexOfError());
    }//end build(...)

    //javadoc comment follows
    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        // Initializers are listed as well as methods so that code in static and instance
        // initializer blocks is checked too.
        return new int[]{IXASTNode.METHOD_DECLARATION, IXASTNode.INITIALIZER};
    }//end getHeadNodeTypes()

    /**
     * Return true if the given method invocation is calling indexOf with the
     * numArgs number of arguments.
     */
    private static boolean isIndexOf(IXMethodInvocation methInv, int numArgs) {
        // Shared by the checker and the visitor; numArgs tells the one-argument indexOf, whose
        // result is reported, from the two-argument indexOf, which counts as a reassignment.
        final IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (isNullBinding(mbind)) {
            return false;
        }

        if (!"indexOf".equals(mbind.getName())) {
            return false;
        }

        if (mbind.getParameterTypes().length != numArgs) {
            return false;
        }

        // Restricting the declaring class to java.lang.String keeps indexOf calls on other types,
        // such as List.indexOf, from matching.
        if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(mbind.getDeclaringClass().getQualifiedName())) {
            return false;
        }

        return true;
    }

    // Node types of the loop statements
    private static final int[] LOOPS = {IXASTNode.FOR_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.ENHANCED_FOR_STATEMENT};

}//end class IOSS
