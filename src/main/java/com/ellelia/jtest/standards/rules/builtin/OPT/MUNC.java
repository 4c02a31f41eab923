/*
 * Reports null comparisons of local variables whose outcome is already settled by earlier code in
 * the same method. For each method declaration, NullChecker stores a fresh error list and a
 * StackScope in Node's global attributes under "ERRORS" and "SCOPE", then walks the method with
 * MyVisitor. NullError later returns that same list, so it reads whatever the most recent check
 * produced. The visitor pushes a Scope on entering a block, a non-else-if statement or a switch
 * case, and pops it on leaving. It records per-binding null facts with the source position where
 * each starts to hold, and tests each == null or != null comparison against the facts in force at
 * that point.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.Trilean;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 
 * Checks for comparisons against <code>null</code> of local variables that are
 * already known to be <code>null</code> or <code>non-null</code>.<br>
 * The check is local (within a method only, there is no global tracking of variables).
 *
 */
public class MUNC extends JavaRule implements IJtestLogger {

    /**
     * Runs once per method declaration head node and answers TRUE when the walk of that method
     * added at least one error to the list.
     */
    private final class NullChecker implements  IJavaNodeChecker, IJtestLogger {

        
        /* (non-Javadoc)
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
         */
        @Override
        public CheckType.CType check (Node node, IXASTNode javanode)
        {
            IXMethodDeclaration meth_decl = (IXMethodDeclaration)javanode;
            StackScope ss = new StackScope();
            // SCOPE must be set before MyVisitor is built, because its constructor reads the stack
            // from this global attribute; a new ERRORS list is stored so that errors from a
            // previous method are not carried over.
            Node.setGlobalAttribute("ERRORS", new ArrayList<JtestError>());
            Node.setGlobalAttribute("SCOPE", ss);
            MyVisitor v = new MyVisitor();
            meth_decl.accept(v);
            
            List errors = (List)Node.getGlobalAttribute("ERRORS");
            Node.setGlobalAttribute("SCOPE", v.getStackScope());
            // A non-empty stack here means some push during the walk had no matching pop; it is
            // only logged, and the result is still returned.
            if (ss.size() != 0) {
                error("Size of scope stack is not 0 at the end of the processing");
            }
            if (errors.size() != 0) {
                return ICheckerType.TRUE;
            }
            else {
                return ICheckerType.FALSE;
            }
        }
    }

    /**
     * Head node types: the checker runs on each method declaration, so facts never cross from one
     * method into another.
     */
    private static final int[] METH_DECLS = {
        IXASTNode.METHOD_DECLARATION
  } ;
    
    /**
     * Parent node types compared with getNodeType() in visit(IXIfStatement); an if whose parent
     * has one of these types is pre-scanned with processNodes, as a block would be.
     */
    static final int[] CONTROL_STRUCTURE_TYPES = {
    	25, 
    	19,
    	-125, 
    	61, 
    	24,
    	70};

    public MUNC(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) 
    {
        // Checker and error display work as a pair: NullChecker fills the ERRORS global attribute
        // and NullError reads it back.
        head_node.setNodeChecker(new NullChecker());
        head_node.setErrorDisplay(new NullError());
    }
    
    @Override
    protected int[] getHeadNodeTypes() 
    {
        return METH_DECLS;
    }
    
    private static final class NullError implements IJavaErrorDisplay
    {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) throws Exception 
        {
            // Returns the list left by the most recent NullChecker.check call, which holds that
            // method's errors or is empty when none were found.
            List<JtestError> errors = (List<JtestError>)Node.getGlobalAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }
        
    }
    
    /**
     * Stack of Scope objects with the innermost on top. A fact written through it goes to the top
     * scope and makes the binding unknown in every enclosing scope, so a fact learned in an inner
     * scope stops holding once that scope is popped.
     */
    private class StackScope implements IJtestLogger {

        private final Stack<Scope> _scopes;
        
        StackScope()
        {
            _scopes = new Stack<Scope>();
        }
        
        /**
         * Negates the three-valued result of isKnownNullInternal before taking its boolean value,
         * so it asks whether the binding is known not to be null.
         */
        boolean isKnownNotNull(IXBinding bind, int position)
        {
            return isKnownNullInternal(bind, position).negate().bool();
        }
        
        boolean isKnownNull(IXBinding bind, int position)
        {
            return isKnownNullInternal(bind, position).bool();
        }
        
        /**
         * Returns True if the binding is known to be null at the given position,
         * False if it is known not to be null, and Unknown otherwise.
         * Scopes are searched from the innermost to the outermost one.
         * 
         * @param bind
         * @param curr_pos at what point in the program we are at now
         */
        private Trilean isKnownNullInternal(IXBinding bind, int curr_pos)
        {
            int size = _scopes.size() ;
            for(int i = size - 1; i >= 0; i--){
                Scope curr_scope = _scopes.get(i);
                // Within one scope the maps are tried in the order null, unknown, not null, and an
                // entry counts only if its position is at or before curr_pos. Example: with x
                // known null from 150 in the inner scope, a query at 160 returns True, while a
                // query at 140 skips that entry and goes on to the enclosing scope.
                if (curr_scope.getKnownNull().get(bind) != null &&
                    curr_pos >= curr_scope.getKnownNull().get(bind).intValue()) {
                    return Trilean.True;
                }
                if (curr_scope.getUnknown().get(bind) != null &&
                    curr_pos >= curr_scope.getUnknown().get(bind).intValue())
                {
                    return Trilean.Unknown;
                }
                if (curr_scope.getKnownNotNull().get(bind) != null &&
                        curr_pos >= curr_scope.getKnownNotNull().get(bind).intValue())
                {
                    return Trilean.False;
                }
            }

            // Reached when no scope has an entry that applies at curr_pos, including a binding
            // never seen and an empty stack.
            return Trilean.Unknown;
        }
        
        /**
         * Logs instead of throwing when the stack is already empty.
         */
        void popScope()
        {
            if (_scopes.size() == 0)
            {
                error("Attempted to pop a scope from an empty stack in 'popScope()' method");
            }
            else {
                _scopes.pop();
            }
        }
        
        void pushScope()
        {
            _scopes.push(new Scope());
        }
        
        void setKnownNotNull(IXBinding bind, int position)
        {
            // Needs at least one pushed scope, because on an empty stack get(-1) throws. The fact
            // itself is stored only in the top scope.
            Scope curr_scope = _scopes.get(_scopes.size()-1);
            int size = _scopes.size();
            curr_scope.setKnownNotNull(bind,position);
            // Each enclosing scope marks the binding unknown from the same position. Example: the
            // outer scope holds x known null from 20, and a != null test at 80 inside an if makes
            // x known not null at 80 in the if's scope and unknown at 80 in the outer one; after
            // the pop, a check at 120 gives Unknown, not True.
            for (int i = size - 2; i >= 0; i--) {
                curr_scope = _scopes.get(i);
                curr_scope.setUnknown(bind, position);
                
            }
        }
        
        void setKnownNull(IXBinding bind, int position)
        {
            // Same pattern as setKnownNotNull: the null fact goes in the top scope, and the
            // binding becomes unknown in all enclosing scopes.
            Scope curr_scope = _scopes.get(_scopes.size()-1);
            int size = _scopes.size();
            curr_scope.setKnownNull(bind,position);
            for (int i = size - 2; i >= 0; i--) {
                curr_scope = _scopes.get(i);
                curr_scope.setUnknown(bind, position);
            }
        }
        
        void setUnknown(IXBinding bind, int position)
        {
            // Bindings that isNullBinding flags are ignored; any other binding becomes unknown
            // from this position in every scope on the stack, the top one included.
            if (isNullBinding(bind))
            {
                return;
            }
            int size = _scopes.size();
            for (int i = size - 1; i >= 0; i--) {
                Scope curr_scope = _scopes.get(i);
                curr_scope.setUnknown(bind, position);
            }
        }
        
        int size()
        {
            return _scopes.size();
        }
        
    }
    
    /**
     * Facts for one scope: each map gives, for a binding, the source position from which that fact
     * holds. A binding sits in at most one of the three maps, because each setter first removes it
     * from the other two.
     */
    private static class Scope 
    {
        private final HashMap<IXBinding,Integer> _knownNull;        
        private final HashMap<IXBinding,Integer> _knownNotNull;       
        private final HashMap<IXBinding,Integer> _unknown;  
       
        
        
        Scope()
        {
            _knownNull = new HashMap<IXBinding,Integer>();
            _knownNotNull = new HashMap<IXBinding,Integer>();
            _unknown = new HashMap<IXBinding,Integer>();
        }

        final HashMap<IXBinding,Integer> getKnownNull() {
            return _knownNull;
        }

        final HashMap<IXBinding,Integer> getKnownNotNull() {
            return _knownNotNull;
        }

        final HashMap<IXBinding,Integer> getUnknown() {
            return _unknown;
        }
        
        void setKnownNull(IXBinding bind, int position)
        {
            // Removing the other two entries keeps the binding in one map only. When a position is
            // already stored, the lower one is kept: with 40 stored, a new 90 leaves 40, while a
            // new 20 replaces it.
            _knownNotNull.remove(bind);
            _unknown.remove(bind);
          if (_knownNull.get(bind) != null &&
              position > _knownNull.get(bind).intValue())
          {
              // if there is one here lower, it is better
              return;
          }
          _knownNull.put(bind, Integer.valueOf(position));
            
        }
        
        void setKnownNotNull(IXBinding bind, int position)
        {
            // Same rule as setKnownNull, applied to the not-null map.
            _knownNull.remove(bind);
            _unknown.remove(bind);
            if (_knownNotNull.get(bind) != null &&
                    position > _knownNotNull.get(bind).intValue())
                  {
                      // if there is one here lower, it is better
                      return;
                  }
                  _knownNotNull.put(bind, Integer.valueOf(position));
            
        }
        
        void setUnknown(IXBinding bind, int position)
        {
            // Same rule again for the unknown map; the removals also drop any known fact, which is
            // how a pre-scan by processNodes erases facts for a whole block.
            _knownNull.remove(bind);
            _knownNotNull.remove(bind);
            if (_unknown.get(bind) != null &&
                    position > _unknown.get(bind).intValue())
                  {
                      // if there is one here lower, it is better
                      return;
                  }
                  _unknown.put(bind, Integer.valueOf(position));
            
        }  
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return new StringBuilder("known null: ")
            .append(_knownNull)
            .append(" known not null: ")
            .append(_knownNotNull)
            .append(" unknown: ")
            .append(_unknown).toString();
      
        }
        private static final Object UNMATCHED_COV_WORKAROUND = new Object();
    }

    /**
     * Walks one method declaration. Its visit methods push scopes and record facts, its endVisit
     * methods pop them, and the comparison visits call addError before they update any facts.
     */
    private class MyVisitor extends XASTVisitor implements IJtestLogger {

        private final StackScope _stackScopes;

        MyVisitor() 
        {
            // Takes the stack that NullChecker.check stored just before building this visitor.
            _stackScopes = (StackScope)Node.getGlobalAttribute("SCOPE"); 
        }

        public void endVisit(IXBlock node)
        {
            // Must use the same test as visit(IXBlock): blocks whose parent is an if statement
            // neither push nor pop.
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() == IXASTNode.IF_STATEMENT) {
                return;
            }
            // Pops the scope that visit(IXBlock) pushed.
            _stackScopes.popScope();
        }

        public void endVisit(IXIfStatement node) {
            // An else-if pushes nothing in visit, so only the outermost if of a chain pops here.
            if (!node.isElseIfStatement()) {
                _stackScopes.popScope();
            }
        }
        
        public void endVisit(IXSwitchCase node) {         
            // Pops the scope that visit(IXSwitchCase) pushed, so the next case sees none of this
            // case's facts.
            _stackScopes.popScope();
        }

        public boolean visit(IXAssignment node) 
        {
            IXExpression rhs = node.getRightHandSide().getRidOfParenthesizedExpression();
            IXExpression lhs = node.getLeftHandSide().getRidOfParenthesizedExpression();
            // Only a simple-name left side that binds to a non-field variable of non-primitive
            // type is tracked. Any other assignment leaves the facts unchanged.
            if (lhs.getNodeType() != IXASTNode.SIMPLE_NAME) {
                return true;
            }
            IXSimpleName simp_name = (IXSimpleName)lhs;
            IXBinding bind = simp_name.resolveBinding();
            if (!(bind instanceof IXVariableBinding)) {
                // not a basic assignment
                return true;
            }
            else {
                IXVariableBinding var_bind = (IXVariableBinding)bind;
                if (var_bind.isField()) {
                    return true;
                }
                if (var_bind.getType().isPrimitive()) {
                    return true;
                }
                // processAssignment records the fact at the right side's end position and returns
                // true, so the children are still visited.
                return processAssignment(rhs, var_bind);
            }

        }

        public boolean visit(IXBlock node)
        {
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() == IXASTNode.IF_STATEMENT) {
                return true;
            }
            // Blocks under an if share the if's scope, so only other blocks push here.
            _stackScopes.pushScope();
            // Pre-scan: any variable assigned or passed as a method argument anywhere in the block
            // loses its known facts in every scope before the block's statements are visited.
            // Example: with x known not null before the block, `if (x != null) ...; x = f();`
            // inside it is not reported, because the fact was already removed.
            processNodes(node);
            return true;
        }

        /**
         * Simple-name arguments of a constructor call become unknown from their own position.
         */
        public boolean visit(IXClassInstanceCreation node) 
        {
            List<IXExpression> args = node.arguments();
            processArgs(args);    
            return true;
        }

        /**
         * A ternary condition is checked against the current facts, but it records no fact and
         * pushes no scope.
         */
        public boolean visit(IXConditionalExpression node) 
        {
            ArrayList<JtestError> errors = (ArrayList<JtestError>)Node.getGlobalAttribute("ERRORS");  

            IXExpression expr = node.getExpression();

            // Only the expression that RulesUtil.findExpression returns is examined; a null result
            // is traced as a warning and skipped.
            expr = RulesUtil.findExpression(expr);
            if (expr == null) {
                warnTrace("Got null expr");
                return true;
            }
            if (expr.getNodeType() != IXASTNode.INFIX_EXPRESSION) {
                return true;
            }
            IXInfixExpression infix = (IXInfixExpression)expr;
            IXInfixExpression.Operator oper = infix.getOperator();
            if (!(IXInfixExpression.Operator.EQUALS.equals(oper)) &&
                oper != IXInfixExpression.Operator.NOT_EQUALS) 
            {
                return true;        
            }
            IXExpression lhs = infix.getLeftOperand().getRidOfParenthesizedExpression();
            IXExpression rhs = infix.getRightOperand().getRidOfParenthesizedExpression();

            
            // The two operand orders are handled separately: a null literal on one side and a
            // simple name on the other.
            if (lhs.getNodeType() == IXASTNode.NULL_LITERAL)
            {
                if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                    IXSimpleName simp_name = (IXSimpleName)rhs;
                    IXBinding bind = simp_name.resolveBinding();
                    if (isFieldOrNull(bind)) {
                        return true;
                    }
                    // Reports the comparison when x is already known null or not null at the end
                    // of the condition; nothing is recorded here.
                    addError(expr, bind, errors);
                }
            }
            else if (rhs.getNodeType() == IXASTNode.NULL_LITERAL &&
                    lhs.getNodeType() == IXASTNode.SIMPLE_NAME)
            {
                IXSimpleName simp_name = (IXSimpleName)lhs;
                IXBinding bind = simp_name.resolveBinding();
                if (isFieldOrNull(bind)) {
                    return true;
                }
                addError(expr, bind, errors);
            
            }
            Node.setGlobalAttribute("ERRORS", errors);
            return true;
        }

        public boolean visit(IXConstructorInvocation node) 
        {
        List<IXExpression> args = node.arguments();
        processArgs(args);   
        return true;
    }

        /**
         * The if's scope is dropped and an empty one takes its place, which
         * endVisit(IXIfStatement) later pops; facts from the then branch and from the condition go
         * with the dropped scope.
         */
        public boolean visit(IXElseStatement else_stmt) 
        {
            _stackScopes.popScope();
            _stackScopes.pushScope();
            return true;
        }

        public boolean visit(IXIfStatement node) 
        {  
        ArrayList<JtestError> errors = (ArrayList<JtestError>)Node.getGlobalAttribute(
        											"ERRORS");
        IXExpression expr = node.getExpression();
        // An else-if reuses the scope that the enclosing else pushed, so the facts from its
        // condition land there.
        if (!node.isElseIfStatement()) {
            // push a new scope
            _stackScopes.pushScope();
            // An if that is the whole body of a control structure other than an if has no block
            // of its own, so its nodes are pre-scanned here as a block would be.
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() != IXASTNode.IF_STATEMENT) {
                for (int type : CONTROL_STRUCTURE_TYPES) {
                    if (parent.getNodeType() == type) {
                        processNodes(node);
                    }
                }
            }
        }
        
        
        // Only a condition that is itself an infix expression is examined; `x == null && y`, a
        // negated test or a parenthesized whole condition records nothing and reports nothing.
        if (expr.getNodeType() != IXASTNode.INFIX_EXPRESSION) {
            return true;        
        }
        IXInfixExpression infix = (IXInfixExpression)expr;
        IXInfixExpression.Operator oper = infix.getOperator();
        if (!(IXInfixExpression.Operator.EQUALS.equals(oper)) &&
            oper != IXInfixExpression.Operator.NOT_EQUALS) 
        {
            return true;        
        }
        IXExpression lhs = infix.getLeftOperand().getRidOfParenthesizedExpression();
        IXExpression rhs = infix.getRightOperand().getRidOfParenthesizedExpression();
        
        if (lhs.getNodeType() == IXASTNode.NULL_LITERAL)
        {
            if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                IXSimpleName simp_name = (IXSimpleName)rhs;
                IXBinding bind = simp_name.resolveBinding();
                if (isFieldOrNull(bind)) {
                    return true;
                }
                // The check runs before the new fact is recorded, so it sees only what held before
                // this condition. Example: after `s = new Foo();` the test `if (null == s)` is
                // reported with message 2, and then s is recorded as known null in the if's scope.
                addError(expr, bind, errors);
                // The fact starts at the end of the right operand and holds until this if's scope
                // is popped or is replaced by an else.
                if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
                    _stackScopes.setKnownNull(bind, rhs.getEndPosition());
                }
                else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
                    _stackScopes.setKnownNotNull(bind, rhs.getEndPosition());
                }
            }
        }
        else if (rhs.getNodeType() == IXASTNode.NULL_LITERAL &&
                    lhs.getNodeType() == IXASTNode.SIMPLE_NAME)
        {
            IXSimpleName simp_name = (IXSimpleName)lhs;
            IXBinding bind = simp_name.resolveBinding();
            if (isFieldOrNull(bind)) {
                return true;
            }
            // Same handling as above, for the order with the name on the left.
            addError(expr, bind, errors);
            if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
                _stackScopes.setKnownNull(bind, rhs.getEndPosition());
            }
            else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
                _stackScopes.setKnownNotNull(bind, rhs.getEndPosition());
            }
        
        }
        // Equality with a this-expression operand records the variable as not null. != records
        // nothing, and no error is checked here.
        if (lhs.getNodeType() == IXASTNode.THIS_EXPRESSION)
        {
            if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                IXSimpleName simp_name = (IXSimpleName)rhs;
                IXBinding bind = simp_name.resolveBinding();
                if (isFieldOrNull(bind)) {
                    return true;
                }
                if ((IXInfixExpression.Operator.EQUALS.equals(oper))) 
                {
                    _stackScopes.setKnownNotNull(bind, rhs.getEndPosition());
                }
            }
        }
        else if (rhs.getNodeType() == IXASTNode.THIS_EXPRESSION &&
                    lhs.getNodeType() == IXASTNode.SIMPLE_NAME)
        {
            IXSimpleName simp_name = (IXSimpleName)lhs;
            IXBinding bind = simp_name.resolveBinding();
            if (isFieldOrNull(bind)) {
                return true;
            }
            if ((IXInfixExpression.Operator.EQUALS.equals(oper))) 
            {
                _stackScopes.setKnownNotNull(bind, rhs.getEndPosition());
            }
            
        }
        // This is the same list object read at the start, so the store only puts it back.
        Node.setGlobalAttribute("ERRORS", errors);        
        return true;
    }

        public boolean visit(IXMethodInvocation node) 
        {
            List<IXExpression> args = node.arguments();
            processArgs(args);   
            return true;
        }

        public boolean visit(IXSuperConstructorInvocation node) 
        {
            List<IXExpression> args = node.arguments();
            processArgs(args);            
            return true;
        }

        public boolean visit(IXSwitchCase switch_case)
        {
             // Each case gets its own scope and its own pre-scan, and endVisit(IXSwitchCase) pops
             // that scope.
             _stackScopes.pushScope();
             processNodes(switch_case);
             return true;
        }

        /**
         * A local declaration of reference type with an initializer records a fact just as an
         * assignment does; a declaration without an initializer records nothing.
         */
        public boolean visit(IXVariableDeclarationFragment node) 
        {
            IXVariableBinding var_bind = node.resolveBinding();
            if (isNullBinding(var_bind) || var_bind.isField()) {
                return true;
            }
            if (var_bind.getType().isPrimitive()) {
                return true;
            }
            IXExpression init = node.getInitializer();
            if (init != null) {
                IXExpression rhs = init.getRidOfParenthesizedExpression();
                return processAssignment(rhs, var_bind);
            }
            return true;
        }
        
        
        StackScope getStackScope()
        {
            return _stackScopes;
        }
        
        /**
         * Tests the facts at the end of the comparison expression: known null gives message 1
         * marked ALWAYS, known not null gives message 2 marked NEVER, and otherwise nothing is
         * added. It re-checks isFieldOrNull, so callers may pass any binding.
         */
        private void addError(IXExpression expr, IXBinding bind, List<JtestError> errors)
        {
            if (isFieldOrNull(bind)) {
                return;
            }
            String name = bind.getName();
            if (_stackScopes.isKnownNull(bind, expr.getEndPosition())) {
                JtestError error = new JtestError(getPosition(expr), getErrorMessage(1, name));
                error.addExtraMarkerAttribute(WHICH_TYPE, ALWAYS);
                errors.add(error);
            }
            else if (_stackScopes.isKnownNotNull(bind, expr.getEndPosition())) {
                JtestError error = new JtestError(getPosition(expr), getErrorMessage(2, name));
                error.addExtraMarkerAttribute(WHICH_TYPE, NEVER);
                errors.add(error);               
            }
        }
        
        /**
         * Only variable bindings that are not fields are tracked. The kind test comes before the
         * cast to IXVariableBinding, which relies on it.
         */
        private boolean isFieldOrNull(IXBinding bind)
        {
            if (isNullBinding(bind)) {
                return true;
            }
            if (bind.getKind() != IXBinding.VARIABLE) {
                return true;
            }
            if (((IXVariableBinding)bind).isField()) {
                return true;
            }
            return false;
        }
        
        /**
         * Simple-name arguments that bind to non-field variables become unknown from their end
         * position in every scope; other kinds of argument are left alone.
         */
        private void processArgs(List<? extends IXASTNode> args)
        {
            for (IXASTNode curr_arg : args) {
                if (curr_arg.getNodeType() == IXASTNode.SIMPLE_NAME) {
                    IXSimpleName simp_name = (IXSimpleName)curr_arg;
                    IXBinding bind = simp_name.resolveBinding();
                    if (bind instanceof IXVariableBinding) {
                        IXVariableBinding var_bind = (IXVariableBinding)bind;
                        if (!var_bind.isField()) {
                            _stackScopes.setUnknown(var_bind, simp_name.getEndPosition());
                        }
                    }
                }
            }
        }
        
        /**
         * Decides the fact for a variable from its right side and records it at the right side's
         * end position. It always returns true, so the visitor goes on into the children.
         */
        private boolean processAssignment(IXExpression rhs, IXBinding bind)
        { 
            int rhs_type = rhs.getNodeType();
                
            if (isNullBinding(bind)) {
                return true;
            }
            // A constant right side is evaluated: a NullObject result means known null, any other
            // value means known not null, and an evaluation exception means unknown.
            if (rhs.isConstantExpression()) {
                boolean error = false;
                Object value = null;
                try {
                        value = ExprEvaluateUtil.evaluate(rhs);
                } catch (VariableException |ValueCannotBeResolvedException e) {
                    error = true;
                }
                if (error) {
                    // the value could not be evaluated, so nothing is known about it
                    _stackScopes.setUnknown(bind, rhs.getEndPosition());
                }
                else {
                    if (value instanceof NullObject) {
                        _stackScopes.setKnownNull(bind, rhs.getEndPosition());
                    }
                    else {
                        _stackScopes.setKnownNotNull(bind, rhs.getEndPosition());
                    }
                }
            }

            // node types whose value is never null
            else if (rhs_type == IXASTNode.CONSTRUCTOR_INVOCATION ||
                     rhs_type == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION ||
                     rhs_type == -137 ||
                     rhs_type == IXASTNode.CLASS_INSTANCE_CREATION ||
                     rhs_type == IXASTNode.ARRAY_CREATION ||
                     rhs_type == IXASTNode.ARRAY_INITIALIZER)
            {
                // These right-side node types, including -137, make the variable known not null.
                _stackScopes.setKnownNotNull(bind, rhs.getEndPosition());
            }
            else {
                // Any other right side, such as a method call or another variable, makes the
                // variable unknown.
                _stackScopes.setUnknown(bind, rhs.getEndPosition());
            }
            return true;
        }

        /**
         * Pre-scan for a block, a switch case or an if body: for each assignment and method
         * invocation that getNodes returns under node, the affected simple-name variable is made
         * unknown in every scope, which removes its known facts before the statements are visited.
         */
        private void processNodes(IXASTNode node)
        {
          Collection<IXASTNode> nodes = getNodes(new int[] {IXASTNode.ASSIGNMENT,
                                                            IXASTNode.METHOD_INVOCATION}
        , null, node);
          
          Iterator<IXASTNode> iter = nodes.iterator();
          while(iter.hasNext()) {
              IXASTNode curr_node = iter.next();
              if (curr_node.getNodeType() == IXASTNode.ASSIGNMENT) {
                IXExpression lhs = ((IXAssignment)curr_node).getLeftHandSide();
                lhs = lhs.getRidOfParenthesizedExpression();
                IXExpression rhs = ((IXAssignment)curr_node).getRightHandSide();
                rhs = rhs.getRidOfParenthesizedExpression();
                int rhs_type = rhs.getNodeType();
                if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                    IXSimpleName simp_name = (IXSimpleName)lhs;
                    IXBinding bind = simp_name.resolveBinding();
                    
                    if (rhs_type == IXASTNode.CONSTRUCTOR_INVOCATION ||
                        rhs_type == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION ||
                        rhs_type == -137 ||
                        rhs_type == IXASTNode.CLASS_INSTANCE_CREATION ||
                        rhs_type == IXASTNode.ARRAY_CREATION ||
                        rhs_type == IXASTNode.ARRAY_INITIALIZER || 
                        rhs_type == IXASTNode.CLASS_INSTANCE_CREATION)
                    {
                        // A right side of one of the creation types leaves an existing not-null
                        // fact in place; otherwise the variable is made unknown from the
                        // assignment. Example: with x known not null from 10, `x = new Foo()` at
                        // 50 keeps the fact, while `x = f()` erases it.
                        if (!_stackScopes.isKnownNotNull(bind,rhs.getEndPosition())) {
                            _stackScopes.setUnknown(bind, rhs.getEndPosition());
                        }
                    }
                    else {
                        _stackScopes.setUnknown(bind, rhs.getEndPosition());
                    }
                
                }
            }
            else if (curr_node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                List<IXExpression> args = ((IXMethodInvocation)curr_node).arguments();
                Iterator<IXExpression> iter2 = args.iterator();
                while (iter2.hasNext()) {
                    Object curr_elem = iter2.next();
                    if (((IXASTNode)curr_elem).getNodeType() == IXASTNode.SIMPLE_NAME) {
                        IXBinding bind = ((IXSimpleName)curr_elem).resolveBinding();
                        // Every simple-name argument becomes unknown here, fields included, unlike
                        // in processArgs, which skips fields.
                        _stackScopes.setUnknown(bind, ((IXASTNode)curr_elem).getEndPosition());
                    }                    
                }
              }
            
          }
         
        }
           
    }
    
    /**
     * Marker values that addError stores under WHICH_TYPE: ALWAYS for a comparison whose variable
     * is known null, and NEVER for one whose variable is known not null.
     */
    public static final String ALWAYS = "0";
    
    public static final String NEVER = "1";
    
    public static final String WHICH_TYPE = "WHICH_TYPE";
}
