package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Rule reporting possibly infinite loops, including loops over iterators
 * that are never advanced.
 */
public class AIL extends AbstractParameterizedRule {

   /**
    * Actual rule checker.
    *
    */
   private final class EmptyBlockChecker implements IJavaNodeChecker {

      /**
       * Java Thread
       */
      private static final String THREAD = "java.lang.Thread";

      /**
       * wait()
       */
      private static final String WAIT = "wait";

      /**
       * notify()
       */
      private static final String NOTIFY = "notify";

      /**
       * notifyAll
       */
      private static final String NOTIFY_ALL = "notifyAll";

      /**
       * Constant values.
       */
      private static final int CONSTANT = 0;

      /**
       * Call to hasNext.
       */
      private static final int HAS_NEXT = 1;

      /**
       * Variable boolean expression.
       */
      private static final int VARIABLE = 2;

      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) {
         // TODO Handle the case where there are multiple hasNext() calls on
         // the same variable.
         IXExpression expr;
         // The fallback cast to a do statement relies on the head node types being only while, do
         // and for.
         if (javanode.getNodeType() == IXASTNode.WHILE_STATEMENT) { // while
            expr = ((IXWhileStatement) javanode).getExpression();
         }
         else if (javanode.getNodeType() == IXASTNode.FOR_STATEMENT) { // for
            expr = ((IXForStatement) javanode).getExpression();
         }
         else {
            // No more options.
            expr = ((IXDoStatement) javanode).getExpression();
         }

         // A for statement without a condition has no expression and is never reported.
         if (expr == null) {
            return ICheckerType.FALSE;
         }

         // Checked before the condition: a loop containing such an exit call can end, so it is
         // never reported whatever its condition.
         if (callsExitMethod(javanode, RulesUtil.getBody(javanode))) {
            return ICheckerType.FALSE;
         }

         IXVariableBinding varBind = null;

         expr = RulesUtil.findExpression(expr);

         // See if we can find a constant value for the expression.
         Boolean boolValue = null;
         try {
            // A failed evaluation leaves the value null, so the condition is then matched against
            // the name, call, negation and comparison patterns below.
            boolValue = ExprEvaluateUtil.evaluateBooleanPossiblyUnknown(expr);
         }
         catch (Exception e) {
            // ignored for now.
         }

         int errNum;
         if (boolValue != null) {
            // A constant false condition means the body never repeats.
            if (!boolValue) {
               // we are fine.
               return ICheckerType.FALSE;
            }
            // Infinite expression
            errNum = CONSTANT;
         }
         else {
            if (expr.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
               IXBinding bind = ((IXName) expr).resolveBinding();
               if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) { // variable binding
                  return ICheckerType.FALSE;
               }
               varBind = (IXVariableBinding) bind;
               errNum = VARIABLE;
            }
            else if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) { // method invocation
               IXMethodInvocation methInv = (IXMethodInvocation) expr;
               IXMethodBinding mbind = methInv.resolveMethodBinding();
               if (isNullBinding(mbind)) {
                  return ICheckerType.FALSE;
               }

               // Check for iterator hasNext
               if (!checkHasNext(mbind)) {
                  // Only a hasNext-style method whose declaring class is exactly a listed type
                  // qualifies, and that class must also pass isIterator.
                  return ICheckerType.FALSE;
               }

               IXTypeBinding declClass = mbind.getDeclaringClass();
               if (isNullBinding(declClass)) {
                  return ICheckerType.FALSE;
               }

               // Check to see if class a type that will give a "constant"
               // infinite loops.
               if (!isIterator(declClass)) {
                  return ICheckerType.FALSE;
               }

               // We have an iterator, store this information and check for
               // correct use.
               errNum = HAS_NEXT;
            }
            else if (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) { // prefix expression
               varBind = getSimpleComparisonVariable((IXPrefixExpression) expr);
               if (isNullBinding(varBind)) {
                  // No way to handle
                  return ICheckerType.FALSE;
               }
               errNum = VARIABLE;
            }
            else if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) { // infix expression
               varBind = getSimpleComparisonVariable((IXInfixExpression) expr);
               if (isNullBinding(varBind)) {
                  // No way to handle
                  return ICheckerType.FALSE;
               }
               errNum = VARIABLE;
            }
            else {
               return ICheckerType.FALSE;
            }

         }

         // if errNum == VARIABLE, then the following
         if (errNum == VARIABLE) {
            // Check type
            IXTypeBinding tbind = varBind.getType();
            // Only primitive variables are tracked; a wrapper or other object may change through
            // its own methods.
            if (!tbind.isPrimitive()) {
               // non primitive type Iterator alias
               return ICheckerType.FALSE;
            }

            // check to see if the variable is modified.
            if (isModifiedInLoop(javanode, varBind)) {
               // variable is modified
               return ICheckerType.FALSE;
            }

            // Fields are skipped even when unwritten in the loop, since other methods or threads
            // can change them; a local primitive can only change through a direct write, checked
            // just above.
            if (varBind.isField()) {
               // field may be modified...
               // TODO - add some flow sensitive checks to check for method calls
               // that may be doing the "reseting".
               return ICheckerType.FALSE;
            }
         }

         // check for breaks, returns or throws...
         if (errNum != HAS_NEXT) {
            // break, return, throw
            Collection<IXASTNode> breaks = getNodes(new int[] { IXASTNode.BREAK_STATEMENT, IXASTNode.RETURN_STATEMENT,
                    IXASTNode.THROW_STATEMENT }, null, javanode);

            // Any return or throw in the loop, even inside a nested loop, suppresses the report; a
            // break only does so when its nearest enclosing loop is this one.
            Iterator<IXASTNode> iter = breaks.iterator();
            while (iter.hasNext()) {
               IXASTNode currNode = iter.next();
               if (currNode.getNodeType() == IXASTNode.RETURN_STATEMENT || currNode.getNodeType() == IXASTNode.THROW_STATEMENT) {
                  return ICheckerType.FALSE;
               }
               IXBreakStatement breakStat = (IXBreakStatement) currNode;
               // Check the breaks that are in the loop.
               if (!isInOtherLoop(breakStat, javanode)) {
                  // break in current loop, not a infinite loop
                  return ICheckerType.FALSE;
               }
            }

            // Calls to wait, notify, notifyAll or to anything declared in the Thread hierarchy
            // suppress the report, as the loop may depend on another thread.
            if (containsThreadCall(javanode)) {
               return ICheckerType.FALSE;
            }

            final String errMessage;
            if (errNum == CONSTANT) {
               // Message 1 is used for a constant true condition, message 3 with the variable name
               // for an unchanged variable, and message 2 at the end for an iterator that is never
               // advanced.
               errMessage = getErrorMessage(1);
            }
            else {
               // errNum == VARIABLE
               errMessage = getErrorMessage(3, varBind.getName());
            }

            JtestError err = new JtestError(getPosition(expr), errMessage);
            // EmptyBlockError reads the error back under this same key, so both must match.
            node.setAttribute("ERROR", err);
            return ICheckerType.TRUE;
         }

         // Check to see if it has a true method call...
         // Collect all the completed code blocks for quick lookup.
         List<Map<IXStatement, Boolean>> collector = getCompletedIfStatement(javanode);

         // method invocation, break, return
         Collection<IXASTNode> nodes = getNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.BREAK_STATEMENT,
                 IXASTNode.RETURN_STATEMENT }, null, javanode);
         Iterator<IXASTNode> iter = nodes.iterator();
         while (iter.hasNext()) {
            IXASTNode n = iter.next();
            if (n.getNodeType() == IXASTNode.METHOD_INVOCATION) {
               IXMethodInvocation methInv = (IXMethodInvocation) n;

               // Check method calls for a:
               // iterator.next() or iterator.remove()
               IXMethodBinding mbind = methInv.resolveMethodBinding();
               if (isNullBinding(mbind)) {
                  // continue...
                  continue;
               }

               IXTypeBinding declClass = mbind.getDeclaringClass();
               String name = methInv.getName().getIdentifier();
               // first check pattern: *.next(), iterator.remove(), and
               // indirectCheck second checking the pattern
               if (checkNext(mbind) || REMOVE.equals(name)
                     && isIterator(declClass) || indirectCheckMethod(methInv, 1)) {
                  // An advancing call only clears the loop when it is not inside an if of the loop
                  // or sits in a branch recorded as constant true; a call under an ordinary
                  // condition does not, and scanning goes on.
                  if (isDoneCheck(collector, javanode, methInv)) {
                     return ICheckerType.FALSE;
                  }
               }
            } // end if

            // Check to see if a break/return statement is inside an if
            // statement with a constant value that could allow the return to
            // occur.
            else {
               // Find the containing if/else block.
               IXASTNode ifstmt = findOutterIfStatement(javanode, n);
               // A break or return not inside a branch of any if within the loop exits
               // unconditionally, so the loop is not reported.
               if (ifstmt == null) {
                  // not inside ifs...
                  return ICheckerType.FALSE;
               }

               // Check to see if the ifstmt has a constant value
               try {
                  // Any exception from evaluating the condition counts as a possible exit and ends
                  // the check without a report.
                  Boolean constantValue = ExprEvaluateUtil.evaluateBoolean(((IXIfStatement) ifstmt).getExpression())
                        .booleanValue();
                  if (Boolean.FALSE == constantValue) {
                     continue;
                  }
                  return ICheckerType.FALSE;
               }
               catch (VariableException e) {
                  // an error occurred
                  return ICheckerType.FALSE;
               }
               catch (ValueCannotBeResolvedException e) {
                  // variables cannot be resolved
                  return ICheckerType.FALSE;
               }
            }
         }// end for

         // Reaching here means no accepted advancing call and no reachable exit were found.
         if (!containsThreadCall(javanode)) {
            // error
            JtestError err = new JtestError(getPosition(expr), getErrorMessage(2));
            node.setAttribute("ERROR", err);
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }

      /**
       * Check if the statement calls an exit method or a method whose exception
       * is caught outside of the loop.
       *
       * @param xStatement
       * @param xs
       * @return
       */
      private boolean callsExitMethod(IXASTNode xStatement, IXStatement xs) {
         if (xs == null) {
            return false;
         }

         // Returns true at the first invocation in the body that isExitMethod accepts; a body
         // without calls gives false.
         Iterator<?> iterator = xs.findNodes(new int[] { IXASTNode.METHOD_INVOCATION }).iterator();
         IXMethodInvocation xmi;
         do {
            if (!iterator.hasNext()) {
               return false;
            }
            xmi = (IXMethodInvocation) iterator.next();
         }
         while (!isExitMethod(xStatement, xmi));

         return true;
      }

      /**
       * Get all possible conditional statements and the constant values for the
       * possible condition values.
       *
       * @param stmts
       *           the map filled with the conditional statements and their
       *           constant values.
       * @param stmt
       *           tree node of a conditional statement. [IF or ELSE]
       */
      private void collectAllConditionalStatements(Map<IXStatement, Boolean> stmts, IXStatement stmt) {
         if (stmt.getNodeType() == -125) {
            stmts.put(stmt, Boolean.TRUE);
         }
         else if (stmt.getNodeType() == IXASTNode.IF_STATEMENT) { // if
            // possible conditional.
            IXIfStatement ifstmt = (IXIfStatement) stmt;

            // Evaluate the constant value.
            Boolean constantValue = null;
            try {
               constantValue = ExprEvaluateUtil.evaluateBoolean(ifstmt.getExpression()).booleanValue();
            }
            catch (Exception e) {
               // not a constant value.
            }

            // Non-constant conditions are stored as null and later dropped, since only TRUE
            // entries are kept.
            stmts.put(ifstmt, constantValue);
            IXElseStatement elseStmt = ifstmt.getOptionalElseStatement();
            if (elseStmt != null) {
               // An else-if body is the next if in the chain, so each if of the chain becomes its
               // own key.
               if (elseStmt.isElseIfStatement()) {
                  IXStatement body = elseStmt.getBody();
                  collectAllConditionalStatements(stmts, body);
               }
               else {
                  collectAllConditionalStatements(stmts, elseStmt);
               }
            }
         }
      }

      /**
       * Check for explicit calls to a method for synchronization.
       *
       * @param javanode
       * @return
       */
      private boolean containsThreadCall(IXASTNode javanode) {
         // Search for wait and notify calls
         Collection<IXASTNode> methInvs = getNodes(new int[] { IXASTNode.METHOD_INVOCATION }, null, javanode);

         Iterator<IXASTNode> iter = methInvs.iterator();
         while (iter.hasNext()) {
            IXASTNode n = iter.next();
            IXMethodInvocation methInv = (IXMethodInvocation) n;

            IXMethodBinding methBind = methInv.resolveMethodBinding();
            if (isNullBinding(methBind)) {
               continue;
            }

            String methName = methBind.getName();

            if (WAIT.equals(methName) || NOTIFY.equals(methName) || NOTIFY_ALL.equals(methName)) {
               return true;
            }

            IXTypeBinding tbind = methBind.getDeclaringClass();
            List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

            if (tbind.isHierarchyContain(hier, THREAD)) {
               return true;
            }

         }
         return false;
      }

      /**
       * Returns the if whose then branch, or the else whose body, contains node, comparing
       * inclusive source ranges and following the else-if chain; null when node lies in none, such
       * as inside a condition.
       */
      private IXASTNode findEncloseStatment(IXASTNode stmt, IXASTNode node) {
         if (stmt != null) {
            if (stmt.getNodeType() == IXASTNode.IF_STATEMENT) { // if
               IXIfStatement ifstmt = (IXIfStatement) stmt;
               IXStatement thenStmt = ifstmt.getThenStatement();

               // Inside then statement of the if statement.
               if (thenStmt.getStartPosition() <= node.getStartPosition()
                     && node.getEndPosition() <= thenStmt.getEndPosition()) {
                  return ifstmt;
               }

               // not inside, check the else block.
               // this will be a ifstatement or else statement.
               return findEncloseStatment(ifstmt.getOptionalElseStatement(), node);
            }

            IXElseStatement elsestmt = (IXElseStatement) stmt;
            IXStatement body = elsestmt.getBody();
            if (elsestmt.isElseIfStatement()) {
               return findEncloseStatment(body, node);
            }
            // check if within block.
            else if (body.getStartPosition() <= node.getStartPosition() && node.getEndPosition() <= body.getEndPosition()) {
               return elsestmt;
            }
         }

         return null;
      }

      /**
       * Find the branch of the out-most if statement enclosing the mv.
       *
       * @param loop
       * @param mv
       * @return the enclosing if or else statement, if none exists, return null.
       */
      private IXASTNode findOutterIfStatement(IXASTNode loop, IXASTNode mv) {
         // Find outer most if-statement.
         IXASTNode ifStmt = null;
         // Climbs enclosing ifs and stops at the first one starting before the loop, which lies
         // outside it; the last one kept is the outermost if inside the loop.
         for (IXASTNode node = mv;;) {
            IXASTNode parent = node.getEnclosingNode(new int[] { IXASTNode.IF_STATEMENT });
            if (parent == null || parent.getStartPosition() < loop.getStartPosition()) {
               break;
            }
            ifStmt = parent;
            node = parent;
         }

         return findEncloseStatment(ifStmt, mv);
      }

      /**
       * Get the map of completed ifstatments.
       *
       * @param loop
       * @return
       */
      private List<Map<IXStatement, Boolean>> getCompletedIfStatement(IXASTNode loop) {
         List<Map<IXStatement, Boolean>> collector = new ArrayList<>();
         List<IXIfStatement> nodes = loop.findNodes(new int[] { IXASTNode.IF_STATEMENT });
         for (IXIfStatement ifStatement : nodes) {
            IXASTNode pn = ifStatement.getEnclosingNode(new int[] { IXASTNode.IF_STATEMENT });
            // Only ifs not nested in another if of the loop start a chain; nested ifs are never
            // keys, so a call inside them is matched only through its outermost branch.
            if (pn != null && pn.getStartPosition() >= loop.getStartPosition()) {
               // nested in another if statement of the loop.
               continue;
            }

            Map<IXStatement, Boolean> map = new HashMap<>();
            collectAllConditionalStatements(map, ifStatement);


            // remove all the appear of false and question conditional if
            // statments.
            Iterator<Map.Entry<IXStatement, Boolean>> miter = map.entrySet().iterator();
            Map<IXStatement, Boolean> checkMap = new HashMap<>();
            while (miter.hasNext()) {
               Map.Entry<IXStatement, Boolean> entry = miter.next();
               IXStatement ifn = entry.getKey();
               Boolean value = entry.getValue();
               // Identity comparison works because the values come from autoboxing, which yields
               // the Boolean.TRUE instance; null and FALSE entries are dropped.
               if (value == Boolean.TRUE) {
                  checkMap.put(ifn, value);
               }
            }

            // Chains without a constant-true branch add nothing, so with an empty collector every
            // call inside an if fails isDoneCheck.
            if (checkMap.size() > 0) {
               collector.add(checkMap);
            }
         }

         return collector;
      }

      /**
       * Return the variable compared with a constant value.
       *
       * <pre>
       *   while(someBool == true)
       *   while(someBool != false)
       * </pre>
       *
       * @param expr
       * @return
       */
      private IXVariableBinding getSimpleComparisonVariable(IXInfixExpression expr) {
         // Only comparisons qualify; a logical operator such as && gives null. Example: `flag ==
         // true` yields flag, while `a < b` with two variables yields null.
         IXInfixExpression.Operator oper = expr.getOperator();
         if (!oper.isComparisonOperator()) {
            // not a comparison operator
            return null;
         }
         // either side should be simple name.
         IXExpression lhs = RulesUtil.findExpression(expr.getLeftOperand());
         IXExpression rhs = RulesUtil.findExpression(expr.getRightOperand());
         // Try to evaluate the two sides
         Object lhsVal = null;
         try {
            lhsVal = ExprEvaluateUtil.evaluate(lhs);
         }
         catch (Exception e) {
            // ignored
         }
         Object rhsVal = null;
         try {
            rhsVal = ExprEvaluateUtil.evaluate(rhs);
         }
         catch (Exception e) {
            // ignored
         }

         IXName name = null;
         // Exactly one side must evaluate to a constant and the other must be a name; when both or
         // neither resolve, null is returned.
         if (lhsVal != null && rhsVal == null && rhs instanceof IXName) {
            name = (IXName) rhs;
         }

         if (lhsVal == null && rhsVal != null && lhs instanceof IXName) {
            name = (IXName) lhs;
         }

         if (name != null) {
            IXBinding bind = name.resolveBinding();
            if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) { // variable binding
               // couldnt resolve name...
               return null;
            }
            return (IXVariableBinding) bind;
         }

         return null;
      }


      /**
       * Return the variable of a !variable expression.
       *
       * @param prefixExpr
       * @return
       */
      private IXVariableBinding getSimpleComparisonVariable(IXPrefixExpression prefixExpr) {
         IXPrefixExpression.Operator oper = prefixExpr.getOperator();
         // Only a single negation qualifies; `!isDone()` gives null because its operand is not a
         // name.
         if (!IXPrefixExpression.Operator.NOT.equals(oper)) {
            // not a single boolean operator
            return null;
         }

         IXExpression operand = RulesUtil.findExpression(prefixExpr.getOperand());

         if (!(operand instanceof IXName)) {
            return null;
         }

         IXBinding bind = ((IXName) operand).resolveBinding();
         if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) { // variable binding
            // couldnt resolve name...
            return null;
         }
         return (IXVariableBinding) bind;
      }


      /**
       * Returns true if the node is not inside an if statement of the loop, or
       * if its enclosing branch has a constant true condition.
       *
       * @param collector
       * @param loop
       * @param node
       * @return
       */
      private boolean isDoneCheck(List<Map<IXStatement, Boolean>> collector, IXASTNode loop, IXASTNode node) {
         IXASTNode outscope = findOutterIfStatement(loop, node);
         if (outscope == null) {
            // not inside a if statement
            return true;
         }

         Iterator<Map<IXStatement, Boolean>> iter = collector.iterator();
         while (iter.hasNext()) {
            Map<IXStatement, Boolean> map = iter.next();
            Boolean value = map.get(outscope);
            // map.get gives null for statements of other chains, and only recorded constant-true
            // branches match Boolean.TRUE.
            if (Boolean.TRUE == value) {
               return true;
            }
         }

         // not found
         return false;
      }

      /**
       * Return if a is a exit method.
       *
       * @param xStatement
       * @param xmi
       * @return
       */
      private boolean isExitMethod(IXASTNode xStatement, IXMethodInvocation xmi) {
         IXMethodBinding ixmb = xmi.resolveMethodBinding();
         if (isNullBinding(ixmb)) {
            return false;
         }

         // A declared exception caught outside of the loop leaves it.
         for (IXTypeBinding xException : ixmb.getExceptionTypes()) {
            // Exceptions are tested before the exit(int) check, so any call, not only an exit
            // call, can end the loop this way.
            if (isCaught(xException, xStatement, xmi.getParent())) {
               return true;
            }
         }

         // System.exit(), Runtime.getRuntime().exit() are considered to be
         // exit methods.
         String md = ixmb.getMethodDefinition(true);
         // Only exit(int) called through an expression typed System or Runtime counts; an
         // unqualified exit call has no expression and gives false.
         if (!EXIT_MD.equals(md)) {
            return false;
         }

         IXExpression xe = xmi.getExpression();
         if (xe != null) {
            IXTypeBinding ixtb = xe.resolveTypeBinding();
            if (!isNullBinding(ixtb)) {
               String qn = ixtb.getQualifiedName2();
               if (JAVA_LANG_SYSTEM.equals(qn) || JAVA_LANG_RUNTIME.equals(qn)) {
                  return true;
               }
            }
         }

         return false;
      }

      /**
       * Return if an exception is caught by a try/catch block outside of the
       * statement.
       * @param xException
       * @param xStatement
       * @param xParent
       * @return
       */
      private boolean isCaught(IXTypeBinding xException, IXASTNode xStatement, IXASTNode xParent) {
         // The walk has passed the root without finding a matching catch.
         if (xParent == null) {
            return false;
         }

         boolean bLevelUpLoop = true;
         // A parent still inside the loop marks a try that keeps the exception within the loop;
         // once the walk climbs past the loop, a matching catch counts as an exit.
         if (xStatement.contain(xParent, true)) {
            bLevelUpLoop = false;
         }

         List<IXTypeBinding> xHierarchyList = xException.getTypeHierarchyList(null, true, true);
         if (xParent.getNodeType() == IXASTNode.TRY_STATEMENT) { // try
            IXTryStatement xTryStatement = (IXTryStatement) xParent;
            List<IXCatchClause> xCatchClauses = xTryStatement.catchClauses();
            for (IXCatchClause xCatchClausule : xCatchClauses) {
               IXSingleVariableDeclaration xSingleVariableException = xCatchClausule.getException();
               IXVariableBinding xBindingException = xSingleVariableException.resolveBinding();
               IXTypeBinding xType = xBindingException.getType();

               for (IXTypeBinding xHierarchyLevel : xHierarchyList) {
                  // The first catch whose type name equals any entry of the exception's hierarchy
                  // list decides: caught outside the loop means leaving it, caught inside stops
                  // the search with false.
                  if (xHierarchyLevel.getQualifiedName2().equals(xType.getQualifiedName2())) {
                     if (bLevelUpLoop) {
                        return true;
                     }
                     return false;
                  }
               }
            }
         }
         return isCaught(xException, xStatement, xParent.getParent());
      }

      /**
       * Return if a breakStat is inside a different loop than javanode.
       *
       * @param breakStat
       * @param javanode
       * @return true if breakStat is in a different loop with respect to javanode.
       */
      private boolean isInOtherLoop(IXBreakStatement breakStat, IXASTNode javanode) {
         IXASTNode parent = breakStat.getParent();
         for (;;) {
            if (parent == null) {
               break;
            }

            int nodeType = parent.getNodeType();
            // for, while, do
            if (nodeType == IXASTNode.FOR_STATEMENT || nodeType == IXASTNode.WHILE_STATEMENT || nodeType == IXASTNode.DO_STATEMENT) {
               // Reference comparison: a break whose nearest loop is another node belongs to that
               // loop and cannot end this one.
               if (javanode != parent) {
                  // the break is in a different loop.
                  // This break can be ignored.
                  return true;
               }
               break;
            }

            // Find the next parent
            parent = parent.getParent();
         }
         return false;
      }

      /**
       * Checks for only simple name needing to be checked. i.e. variable = ...;
       *
       * @param javanode
       * @param vbind
       * @return
       */
      private boolean isModifiedInLoop(IXASTNode javanode, IXVariableBinding vbind) {
         // Only writes through a simple name are seen, which covers locals; fields are skipped
         // afterwards regardless.
         List<IXSimpleName> sns = javanode.findNodes(new int[] { IXASTNode.SIMPLE_NAME });

         for (int i = 0, size = sns.size(); i < size; i++) {
            IXSimpleName sn = sns.get(i);
            if (XDomUtil.isVariableWriteAccess(sn)) {
               IXBinding bind = sn.resolveBinding();
               if (vbind.equals(bind)) {
                  return true;
               }
            }
         }

         return false;
      }

   }

   /**
    * Nodes we care about: while, do {} while (), for
    */
   private static final int HEAD_NODES[] = new int[] { IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.FOR_STATEMENT };

   /**
    * Key for the maximum depth of indirect iterator checks.
    */
   public static final String DEPTH_ITERATOR = "DEPTH_ITERATOR"; //NON-NLS-1

   /**
    * Default maximum depth.
    */
   public static final int DEFAULT_MAX_LEVEL = 5;

   /**
    * remove() method name
    */
   private static final String REMOVE = "remove";

   /**
    * Enumeration method name
    */
   private static final String NEXT_ELEMENT = "nextElement";

   /**
    * StringTokenizer method name
    */
   private static final String NEXT_TOKEN = "nextToken";

   /**
    * Enumeration method name
    */
   private static final String HAS_MORE_ELEMENTS = "hasMoreElements";

   /**
    * Exit method name
    */
   private static final String EXIT_MD = "exit(int)";

   /**
    * java.lang.System
    */
   private static final String JAVA_LANG_SYSTEM = IJavaCommonTypeNames.JAVA_LANG_SYSTEM;

   /**
    * java.lang.Runtime
    */
   private static final String JAVA_LANG_RUNTIME = "java.lang.Runtime";

   /**
    * The method names used in the initializer are compile-time constants, so it does not depend on
    * declaration order.
    */
   private static final List<InfiniteType> POSSIBLE_INFINITE_TYPES = initializePossibleInfiniteTypes();

   private static List<InfiniteType> initializePossibleInfiniteTypes() {
      final List<InfiniteType> infiniteTypes = new ArrayList<>(2);
      infiniteTypes.add(new InfiniteType(IJavaCommonTypeNames.JAVA_UTIL_ITERATOR,
         new ArrayList<>(Arrays.asList("hasNext")),
         new ArrayList<>(Arrays.asList("next", REMOVE))));
      infiniteTypes.add(new InfiniteType(IJavaCommonTypeNames.JAVA_STRINGTOKENIZER,
         new ArrayList<>(Arrays.asList(HAS_MORE_ELEMENTS)),
         new ArrayList<>(Arrays.asList(NEXT_ELEMENT, NEXT_TOKEN))));
      return infiniteTypes;
   }

   /**
    * Stores the maximum number of levels to be checking. 0 means no checking.
    */
   private int _maxLevel = 0;

   /** Construct the rule. */
   public AIL(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * Does indirect checking, by checking the method to see if it contains a ".next()" to reduce false positive for:
    * <code>
    *   methodHasIterator(iter);
    *   while(iter.hasNext()){}
    * </code>
    * @param mv starting node.
    * @param level depth testing.
    * @return true if the depth pattern is matched.
    */
   boolean indirectCheckMethod(IXASTNode mv, int level) {
      // method invocation, super method invocation
      if (mv == null || (mv.getNodeType() != IXASTNode.METHOD_INVOCATION
            && mv.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION)) {
         return false;
      }

      // Called from the loop with level 1, so the default of 5 follows calls up to five levels
      // deep; a stored depth of 0 disables the check.
      if (level > _maxLevel) {
         return false;
      }

      IXMethodBinding mb = null;
      List<IXExpression> args = null;

      if (mv.getNodeType() == IXASTNode.METHOD_INVOCATION) {
         IXMethodInvocation m = (IXMethodInvocation) mv;
         mb = m.resolveMethodBinding();
         args = m.arguments();
      }
      else {
         IXSuperMethodInvocation sm = (IXSuperMethodInvocation) mv;
         mb = sm.resolveMethodBinding();
         args = sm.arguments();
      }


      if (isNullBinding(mb)) {
         return false;
      }

      IXTypeBinding tb = mb.getDeclaringClass();
      if (isNullBinding(tb)) {
         return false;
      }

      // 1. Check the arguments to see if there is an iterator in
      // it.
      boolean found = false;
      for (int i = 0, size = args.size(); i < size; i++) {
         IXExpression exp = args.get(i);

         IXTypeBinding tbind = exp.resolveTypeBinding();
         // isIterator rejects a null type binding, so unresolved arguments are ignored.
         if (isIterator(tbind)) {
            // found an iterator parameter.
            found = true;
         }
      }

      // 2. don't go in if no iterator is passed in.
      if (!found && !isIterator(tb)) {
         // Calls that neither take an iterator nor are declared on an iterator type cannot advance
         // one; for library code, whose body cannot be scanned, receiving an iterator is taken as
         // advancing it.
         return false;
      }
      else if (!tb.isFromSource()) {
         // the call is library code, the body cannot be checked.
         return found;
      }

      // Class is not implemented from BCL or library code.
      IXMethodDeclaration mdecl = null;
      try {
         mdecl = mb.getMethodDeclaration();
      }
      catch (Exception e) {
         // couldnt resolve decl.
      }

      // An unresolved declaration or one without a body cannot be scanned and gives false.
      if (mdecl == null) {
         return false;
      }

      IXBlock body = mdecl.getBody();
      if (body == null) {
         return false;
      }

      // Scan the method body for next() or remove() calls.
      List<IXASTNode> methInvs = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION });

      for (int i = 0, size = methInvs.size(); i < size; i++) {
         IXASTNode currNode = methInvs.get(i);

         IXMethodBinding mbind = null;
         if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            mbind = ((IXMethodInvocation) currNode).resolveMethodBinding();
         }
         else {
            mbind = ((IXSuperMethodInvocation) currNode).resolveMethodBinding();
         }

         if (isNullBinding(mbind)) {
            // continue, can't handle.
            continue;
         }

         IXTypeBinding declClass = mbind.getDeclaringClass();
         if (isNullBinding(declClass)) {
            // cant handle yet.
            continue;
         }

         String name = mbind.getName();

         // Grouped as (next-style or remove) declared on an iterator type, or any nested call that
         // advances an iterator within the remaining depth; each nesting adds one level.
         if ((checkNext(mbind) || REMOVE.equals(name)) && isIterator(declClass)
               || indirectCheckMethod(currNode, level + 1)) {
            // found something
            return true;
         }
      }

      // if we are here, we found no remove() or next()
      return false;
   }

   @Override
   protected void build(Node head_node) {
      final int def;
      // The default is set first so a failed read of the stored depth leaves 5 in place.
      _maxLevel = DEFAULT_MAX_LEVEL;
      try {
         def = getIntStoreValue(DEPTH_ITERATOR);
         _maxLevel = def;
      }
      catch (Exception e) {
         // this should never happen but just in case...
      }
      head_node.setNodeChecker(new EmptyBlockChecker());
      head_node.setErrorDisplay(new EmptyBlockError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      // Must stay in step with the casts in check, which assume while, for and otherwise do.
      return HEAD_NODES;
   }

   /**
    * Check if tbind is one of the possibly infinite iterator types.
    *
    * @param tbind
    * @return
    */
   static boolean isIterator(IXTypeBinding tbind) {
      if (isNullBinding(tbind)) {
         return false;
      }

      for (final InfiniteType infiniteType : POSSIBLE_INFINITE_TYPES) {
         if (tbind.isSuperInterfaceContain(infiniteType.getQualifiedName(), true) ||
            tbind.isSuperClassContain(infiniteType.getQualifiedName(), true)) {
            return true;
         }
      }
      // Else
      return false;
   }

   /**
    * Return true if the xMethodBinding calls hasNext on any infinite iterator.
    * @param xMethodBinding the method binding.
    * @return true if hasNext is being called on an iterator.
    */
   private static boolean checkHasNext(final IXMethodBinding xMethodBinding) {
      return checkInfiniteMethod(xMethodBinding, InfiniteType::getHasNextMethods);
   }

   /**
    * Return true if the xMethodBinding calls next or remove on any infinite iterator.
    * Iterator and StringTokenizer are infinite possible types currently.
    * @param xMethodBinding the method binding.
    * @return true if iterator.next()/remove is valid.
    */
   private static boolean checkNext(final IXMethodBinding xMethodBinding) {
      return checkInfiniteMethod(xMethodBinding, InfiniteType::getNextMethods);
   }

   /**
    * Return true if xMethodBinding's method is in the list provided by nextFunction.
    * @param xMethodBinding
    * @param nextFunction the callback function used to get the specified method names for
    *             an infinite type.
    * @see #checkHasNext(IXMethodBinding)
    * @see #checkNext(IXMethodBinding)
    * @return true if xMethodBinding is in the list provided by nextFunction.
    */
   private static boolean checkInfiniteMethod(final IXMethodBinding xMethodBinding, final Function<InfiniteType, List<String>> nextFunction) {
      final IXTypeBinding xMethodClass = xMethodBinding.getDeclaringClass();
      if (isNullBinding(xMethodClass)) {
         return false;
      }

      for (final InfiniteType infiniteType : POSSIBLE_INFINITE_TYPES) {
         // The declaring class must equal the listed type name exactly, so a next() or hasNext()
         // declared on an implementing class does not match here.
         if (infiniteType.getQualifiedName().equals(xMethodClass.getQualifiedName()) &&
            nextFunction.apply(infiniteType).contains(xMethodBinding.getName())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Actual error display.
    *
    */
   private static final class EmptyBlockError implements IJavaErrorDisplay {

      @Override
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
            throws Exception {
         // Reads the error the checker stored under the same "ERROR" key.
         final JtestError err = (JtestError) node.getAttribute("ERROR");
         return toJtestErrorArray(err);
      }

   }

   /**
    * Wrapper class to hold configuration information about each iterator type.
    */
   static class InfiniteType {

      private String sQualifiedName;
      private List<String> lHasNextMethods;
      private List<String> lNextMethods;

      /**
       * @return the infinite iterator class name.
       */
      public String getQualifiedName() {
         return sQualifiedName;
      }

      /**
       * @return the list of method names that can be used to test for infinite iterators.
       */
      public List<String> getHasNextMethods() {
         return lHasNextMethods;
      }

      public List<String> getNextMethods() {
         return lNextMethods;
      }

      /**
       * Set up configuration for a new infinite iterator type.
       * @param qualifiedName infinite iterator class name.
       * @param hasNextMethods list of method names that can be used to test for infinite iterators.
       * @param nextMethods list of method names that advance the iterators.
       */
      public InfiniteType(String qualifiedName, List<String> hasNextMethods, List<String> nextMethods) {
         // The lists are kept by reference; the initializer passes a fresh ArrayList for each.
         this.sQualifiedName = qualifiedName;
         this.lHasNextMethods = hasNextMethods;
         this.lNextMethods = nextMethods;
      }
   }
}
