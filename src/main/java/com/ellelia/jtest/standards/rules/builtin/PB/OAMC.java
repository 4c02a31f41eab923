/*
 * Reports loops whose condition tests an iterator's hasNext(), a List's size() or an array's
 * length while nothing in the loop moves through that object. check scans the loop body through
 * getBodyCalls into a NextsAndGets holder, and for a basic for loop it scans each updater and
 * merges the results in. It then walks the method calls and qualified names in the condition and
 * compares each receiver's variable binding against those sets. A receiver is exempt when the loop
 * passes it to a call or copies it as a whole right-hand side, since other code may then move it.
 * Any errors are stored as one list under ERRORS on the head node.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OAMC extends JavaRule
{
    /**
     * Constructor. A JavaRule needs to be constructed with a JtestRuleTemplate 
     * object.
     * 
     * @param ruleTemplate - JtestRuleTemplate for the rule we are implementing.
     */
    public OAMC(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }
    
    /**
     * The rule runs on each node type in LOOPS; check then drops enhanced for loops and loops
     * without a condition or body.
     */
    protected int[] getHeadNodeTypes() 
    {
        return LOOPS;
    }
    
    /**
     * Attaches a fresh LoopChecker and a DefaultJavaErrorDisplay to the head node; check returns
     * TRUE only after storing its error list under ERRORS.
     */
    protected void build(Node head_node) 
    {
        head_node.setNodeChecker (new LoopChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }
    
    /**
     * Private class encapsulating all of the functionality for checking
     * loop nodes.
     */
    private final class LoopChecker implements IJavaNodeChecker
    {

        /**
         * Returns TRUE only when at least one error was stored. A missing condition or body gives
         * FALSE. Any resolved call in the condition other than hasNext or size also gives FALSE,
         * and that drops errors already found in the same loop.
         */
        public CheckType.CType check(Node node, IXASTNode javanode) 
        {
            // Skip the for..each loops
            if ( javanode.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT ){
                return ICheckerType.FALSE;
            }
            
            IXExpression condition = RulesUtil.getCondition(javanode);
            if ( condition == null ){
                return ICheckerType.FALSE;
            }
            IXStatement body = RulesUtil.getBody(javanode);
            if ( body == null ){
                return ICheckerType.FALSE;
            }
            
            // The five locals are the same Set objects that bodyCalls holds, so the updater
            // results merged into bodyCalls below show up in them too.
            NextsAndGets bodyCalls = getBodyCalls(body);
            Set nexts = bodyCalls.getNexts();
            Set gets = bodyCalls.getGets();
            Set arraysAccessed = bodyCalls.getArraysAccessed();
            Set passedAsArgument = bodyCalls.getPassedAsArgument();
            Set reassigned = bodyCalls.getReassigned();
            // Add the Nexts and Gets found in the updaters of the for loop
            int nodetype = javanode.getNodeType();
            // In for (...; it.hasNext(); it.next()) the advancing call sits in an updater, so each
            // updater is scanned like the body and merged into bodyCalls.
            if ( nodetype == IXASTNode.FOR_STATEMENT ){
                IXForStatement forStmt = (IXForStatement)javanode;
                List<IXExpression> updaters = forStmt.updaters();
                for ( int i = 0; i < updaters.size(); i++ ){
                    IXExpression updater = updaters.get(i);
                    NextsAndGets updaterCalls = getBodyCalls(updater);
                    bodyCalls.add(updaterCalls);
                }
            }
            

            // These are the candidates for the tested object: method calls for hasNext() and
            // size(), and qualified names for arr.length.
            List possSizes = condition.findNodes(new int[] {IXASTNode.METHOD_INVOCATION, IXASTNode.QUALIFIED_NAME});
            List errors = new ArrayList();
            int size = possSizes.size();
            for ( int i = 0; i < size; i++ ){
                IXASTNode currNode = (IXASTNode)possSizes.get(i);
                // If method check if it is java.util.List#size(), java.util.Iterator#hasNext()
                // If these are not called then return ICheckerType.FALSE
                if ( currNode.getNodeType() == IXASTNode.METHOD_INVOCATION ){
                    IXMethodInvocation methInv = (IXMethodInvocation)possSizes.get(i);
                    IXMethodBinding mbind = methInv.resolveMethodBinding();
                    // A call that does not resolve is skipped without effect, unlike a resolved
                    // call to some other method.
                    if ( isNullBinding(mbind) ){
                        continue;
                    }
                    boolean isHasNext = isHasNext(mbind);
                    boolean isSize = isSize(mbind);
                    // Any other resolved call, e.g. list.isEmpty(), ends the check with FALSE for
                    // the whole loop, even if earlier entries already produced errors.
                    if ( !isHasNext && !isSize ){
                        return ICheckerType.FALSE;
                    }
                    // Ensure the object whose hasNext or size is called is a Name
                    IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
                    // A receiver such as getList().size() is a call rather than a name and is left
                    // unchecked.
                    if ( ! (expr instanceof IXName) ){
                        continue;
                    }
                    IXName name = (IXName)expr;
                    IXBinding bind = name.resolveBinding();
                    // If binding is not a variable binding continue
                    if ( isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE ){
                        continue;
                    }
                    // If binding is being passed to another method as an argument don't report on it
                    if ( passedAsArgument.contains(bind) ){
                        continue;
                    }
                    // If variable is being reassigned do not flag it.
                    if ( reassigned.contains(bind) ){
                        continue;
                    }
                    if ( isHasNext ){
                        // nexts also holds every variable that had a List get-style call in the
                        // loop, so either kind of call clears this message-1 report.
                        if ( !nexts.contains(bind) ){
                            JtestError err = new JtestError(getPosition(expr), 
                                                            getErrorMessage(1, bind.getName()));
                            errors.add(err);
                        }
                    }
                    else if ( isSize ){
                        // If this is a comparison operator the size on the LHS
                        // must be modified in the body of the for loop.
                        // If this is not the case the condition may still be true
                        // without ever running through the body of the loop.
                        boolean isLHSCond = isLHSCond(methInv, condition);
                        if ( (!isLHSCond && !gets.contains(bind)) ||
                             (isLHSCond && !hasAddRemove(name, body) &&
                                            !gets.contains(bind)) ){
                            JtestError err = new JtestError(getPosition(expr), 
                                                            getErrorMessage(2, bind.getName()));
                            errors.add(err);
                        }
                    }
                }
                // * If qualified name check if length, produce error message
                // Ensure it is a call to array.length
                else if ( currNode.getNodeType() == IXASTNode.QUALIFIED_NAME ){
                    // Only qualified names ending in length go further, and their qualifier must
                    // resolve to a variable.
                    IXQualifiedName qn = (IXQualifiedName)currNode;
                    IXSimpleName name = qn.getName();
                    String id = name.getIdentifier();
                    if ( ! LENGTH.equals(id) ){
                        continue;
                    }
                    IXName var = qn.getQualifier();
                    IXBinding bind = var.resolveBinding();
                    if ( isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE ){
                        continue;
                    }
                    IXVariableBinding arrayVar = (IXVariableBinding)bind;
                    IXTypeBinding tbind = arrayVar.getType();
                    // for (i = 0; i < arr.length; i++) is reported with message 3 unless the loop
                    // indexes arr by plain name, as in arr[i]. A length on a variable that is not
                    // an array is skipped.
                    if ( !tbind.isArray() || arraysAccessed.contains(arrayVar) ){
                        continue;
                    }
                    
                    JtestError err = new JtestError(getPosition(qn), getErrorMessage(3, arrayVar.getName()));
                    errors.add(err);
                }
            }
            if ( errors.size() != 0 ){
                // ERRORS receives the whole list, one entry per offending object found in the
                // condition.
                node.setAttribute(ERRORS, errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
        
        /**
         * Scans one subtree, either a loop body or a single updater, and returns fresh sets of
         * bindings: variables with a next() or get-style call made directly on them, arrays
         * indexed by plain name, names passed as call arguments, and names that form a whole
         * right-hand side or initializer.
         */
        private NextsAndGets getBodyCalls(IXASTNode body) 
        {
            Set nexts = new HashSet();
            Set gets = new HashSet();
            Set passedAsArgument = new HashSet();
            Set arraysAccessed = new HashSet();
            List<IXMethodInvocation> methInvs = body.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
            for ( int i = 0; i < methInvs.size(); i++ ){
                IXMethodInvocation methInv = methInvs.get(i);
                IXMethodBinding mbind = methInv.resolveMethodBinding();
                // Objects passed in as arguments to another function should be noted
                List<IXExpression> args = methInv.arguments();
                // Arguments are recorded before the method binding is checked, so a name passed
                // even to an unresolved call still exempts its variable.
                for ( int j = 0; j < args.size(); j++ ){
                    IXExpression arg = RulesUtil.findExpression((IXExpression)args.get(j));
                    if ( arg instanceof IXName ){
                        IXBinding bind = ((IXName)arg).resolveBinding();
                        passedAsArgument.add(bind);
                    }
                }
                if ( isNullBinding(mbind) ){
                    continue;
                }
                boolean isNext = isNext(mbind);
                boolean isGet = isGet(mbind);
                if ( !isNext && !isGet ){
                    continue;
                }
                // Make sure the expression of the method invocation is simply a name
                // For java.util.Iterator.next it would be unusual for statements such as:
                // it.get().next();
                IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
                if ( ! (expr instanceof IXName) ){
                    continue;
                }
                IXBinding bind = ((IXName)expr).resolveBinding();
                if ( isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE ){
                    continue;
                }
                // Both sets get the binding whichever of next or get matched, so nexts and gets
                // always hold the same bindings.
                nexts.add(bind);
                gets.add(bind);
            }
            // Grab the arrays accessed in the body. These are used when
            // length is called on an array in the loop condition.
            List<IXArrayAccess> arrayAccs = body.findNodes(new int[] {IXASTNode.ARRAY_ACCESS});
            int size = arrayAccs.size();
            for ( int i = 0; i < size; i++ ){
                IXArrayAccess arrayAcc = arrayAccs.get(i);
                IXExpression array = arrayAcc.getArray();
                // Only a plain array name counts, so arr[i] is recorded but getArr()[i] is not.
                if ( ! (array instanceof IXName) ){
                    continue;
                }
                IXBinding bind = ((IXName)array).resolveBinding();
                if ( isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE ){
                    continue;
                }
                
                arraysAccessed.add(bind);
            }
            // Note which bindings are assigned to other variables in the body of the loop
            Set reassigned = new HashSet();
            // Only a whole right-hand side counts: copy = it is recorded, while copy = wrap(it) is
            // caught instead through passedAsArgument.
            List<? extends IXASTNode> assignments = body.findNodes(new int[] { IXASTNode.ASSIGNMENT,
                                                                               IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
            IXExpression rhs;
            for ( int i = 0; i < assignments.size(); i++ ){
                IXASTNode curr = assignments.get(i);
                // Reset for each node, so a node whose initializer or right-hand side is not a
                // name never reuses the previous node's value.
                rhs = null;
                if ( curr.getNodeType() == IXASTNode.ASSIGNMENT ) {
                    IXAssignment assign = (IXAssignment)curr;
                    rhs = RulesUtil.findExpression(assign.getRightHandSide());
                }
                else if ( curr.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT ){
                    IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment)curr;
                    rhs = RulesUtil.findExpression(vdf.getInitializer());
                }
                if ( rhs instanceof IXName ){
                    IXBinding bind = ((IXName)rhs).resolveBinding();
                    reassigned.add(bind);
                }
            }
            return new NextsAndGets(nexts, gets, arraysAccessed, passedAsArgument, reassigned);
        }
        
        /**
         * Matches the receiver by the text from getFullyQualifiedName rather than by binding, and
         * the receiver expression itself must be a name. Any method whose name starts with add or
         * remove counts, e.g. addAll or removeIf.
         */
        private boolean hasAddRemove(IXName xn, IXStatement body)
        {
            List<IXMethodInvocation> xmis = body.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
            for ( Iterator iter0 = xmis.iterator(); iter0.hasNext(); ){
                IXMethodInvocation xmi = (IXMethodInvocation)iter0.next();
                IXExpression xe = xmi.getExpression();
                if ( !(xe instanceof IXName) ){
                    continue;
                }
                String name = xn.getFullyQualifiedName();
                String exprName = ((IXName)xe).getFullyQualifiedName();
                if ( ! name.equals(exprName) ){
                    continue;
                }
                String methName = xmi.getName().getIdentifier();
                if ( methName.startsWith("add") || methName.startsWith("remove") ){
                    return true;
                }
            }
            return false;
        }
        
        /**
         * The declaring type must have java.util.List in its interface hierarchy. Accepted names
         * are elementAt, pop and any name starting with get or remove, so remove(0) counts as
         * taking an element.
         */
        private boolean isGet(IXMethodBinding mbind)
        {
            IXTypeBinding declClass = mbind.getDeclaringClass();
            if ( isNullBinding(declClass) ){
                return false;
            }
            // Make sure the declaring class is a List
            List hier = declClass.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
            if ( ! declClass.isHierarchyContain(hier, JAVA_UTIL_LIST) ){
                return false;
            }
            // Make sure the method name is elementAt or pop, or starts with get or remove
            String name = mbind.getName();
            if ( ! ("elementAt".equals(name) || name.startsWith("get")
                             || name.startsWith("remove") || "pop".equals(name)) ){
                return false;
            }
            return true;
        }
        
        /**
         * The declaring type is compared by exact qualified name, not by hierarchy as in isGet and
         * isSize, and the method must take no parameters.
         */
        private boolean isHasNext(IXMethodBinding mbind)
        {
            // Check that the declaring class is java.util.Iterator
            IXTypeBinding declClass = mbind.getDeclaringClass();
            if ( isNullBinding(declClass) || !ITERATOR.equals(declClass.getQualifiedName()) ){
                return false;
            }
            // Make sure the method name is hasNext and has no parameters
            if ( ! "hasNext".equals(mbind.getName()) ){
                return false;
            }
            if ( mbind.getParameterTypes().length != 0 ){
                return false;
            }
            return true;
        }
        
        /**
         * True only when the whole condition is a comparison whose left operand contains the call.
         * In a && list.size() > 0 the top operator is &&, so the result is false.
         */
        private boolean isLHSCond(IXMethodInvocation xmi, IXExpression xe)
        {
            if ( xe.getNodeType() == IXASTNode.INFIX_EXPRESSION ){
                IXInfixExpression xie = (IXInfixExpression)xe;
                IXOperator xo = xie.getXOperator();
                if ( xo == null || !xo.isComparisonOperator()){
                    return false;
                }
                IXExpression lhs = xie.getLeftOperand();
                if ( RulesUtil.isWithinNode(xmi, lhs)){
                    return true;
                }
            }
            else {
                return false;
            }
            return false;
        }
        
        /**
         * The same List hierarchy test that isGet performs inline.
         */
        private boolean isListType(IXTypeBinding tbind)
        {
            List hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
            return tbind.isHierarchyContain(hier, JAVA_UTIL_LIST);
        }
        
        /**
         * Mirrors isHasNext for next(): the declaring type must be exactly java.util.Iterator and
         * the method must take no parameters.
         */
        private boolean isNext(IXMethodBinding mbind)
        {
            IXTypeBinding declClass = mbind.getDeclaringClass();
            if ( isNullBinding(declClass) || !ITERATOR.equals(declClass.getQualifiedName()) ){
                return false;
            }
            if ( ! "next".equals(mbind.getName()) ){
                return false;
            }
            if ( mbind.getParameterTypes().length != 0 ){
                return false;
            }
            return true;
        }
        
        /**
         * A size() whose declaring type lacks List in its hierarchy yields false, and in check
         * that ends the whole loop's check with FALSE.
         */
        private boolean isSize(IXMethodBinding mbind)
        {
        	IXTypeBinding declClass = mbind.getDeclaringClass();
            if ( isNullBinding(declClass) ){
                return false;
            }
        	// Make sure the declaring class is a List
        	if ( ! isListType(declClass) ){
        		return false;
        	}
        	// If method name is not size invocation is ok
            if ( ! "size".equals(mbind.getName()) ){
                return false;
            }
            if ( mbind.getParameterTypes().length != 0 ){
                return false;
            }
        	return true;
        }
        
        private static final String LENGTH = "length";
        
        /**
         * Holds the five binding sets from one scan; callers read the live sets through the
         * getters rather than copies.
         */
        private class NextsAndGets
        {
            NextsAndGets(Set nexts, Set gets, Set arraysAccessed, Set passedAsArgument, Set reassigned){
                _nexts = nexts;
                _gets = gets;
                _arraysAccessed = arraysAccessed;
                _passedAsArgument = passedAsArgument;
                _reassigned = reassigned;
            }
            /**
             * Merges another holder's sets into this holder's own sets in place, so earlier
             * references to this holder's sets see the union.
             */
            void add(NextsAndGets nags){
                _nexts.addAll(nags._nexts);
                _gets.addAll(nags._gets);
                _arraysAccessed.addAll(nags._arraysAccessed);
                _passedAsArgument.addAll(nags._passedAsArgument);
                _reassigned.addAll(nags._reassigned);
            }
            Set getArraysAccessed() {
                return _arraysAccessed;
            }
            Set getGets(){
                return _gets;
            }
            Set getNexts(){
                return _nexts;
            }
            Set getPassedAsArgument(){
                return _passedAsArgument;
            }
            Set getReassigned() {
                return _reassigned;
            }
            private final Set _nexts;
            private final Set _gets;
            private final Set _passedAsArgument;
            private final Set _reassigned;
            private final Set _arraysAccessed;
        }
    }
    /**
     * Compared with the declaring class's qualified name in isHasNext and isNext.
     */
    private static final String ITERATOR = "java.util.Iterator";
    private static final String JAVA_UTIL_LIST = IJavaCommonTypeNames.JAVA_UTIL_LIST;
}
