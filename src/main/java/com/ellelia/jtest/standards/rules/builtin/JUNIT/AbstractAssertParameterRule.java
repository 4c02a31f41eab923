/*
 * Reports problems in the arguments of JUnit assertion calls, leaving the judgment itself to
 * subclasses. build installs an AssertChecker on every method-invocation node. The checker passes
 * a call to the subclass's checkMethod only if its name is in getAssertMethodNames and its
 * resolved binding passes JUnitUtil.isMethodFromAssertClass. A non-empty result is stored on the
 * node under "ERRORS". The other protected helpers give subclasses shared expression tests:
 * finding the boolean argument, spotting comparisons with null and negations, and following a
 * local variable back to the value last assigned to it in its declaring block.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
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
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Subclasses implement checkMethod, and may override getAssertMethodNames to change which calls
 * reach it.
 */
abstract class AbstractAssertParameterRule extends JavaRule
{
   AbstractAssertParameterRule(JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate);
   }
   
   /**
    * Returns the violations for one matching assert call; the checker treats null and an empty
    * list alike, as no violation.
    */
   abstract List<JtestError> checkMethod(IXMethodInvocation methodInvocation);
   
   /**
    * Defaults to assertTrue and assertFalse. If an override returns null, isMatchingName accepts
    * every name, and only the Assert-class binding check still filters calls.
    */
   protected Set<String> getAssertMethodNames()
   {
      return _ASSERTION_METHOD_NAMES;
   }
   
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
   {
      head_node.setNodeChecker(new AssertChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
   }
   
   /**
    * Arguments are scanned in order, so for assertTrue("msg", a == b) the String message is
    * skipped and a == b is returned; the result is null when no argument resolves to boolean.
    */
   protected IXExpression getBooleanArgument(IXMethodInvocation methInv)
   {
      // first argument of boolean type, if any
      return methInv.arguments().stream().filter(this::isBooleanArgument)
                                   .findFirst().orElse(null);
   }
   
   /**
    * An argument whose type binding cannot be resolved counts as non-boolean instead of failing
    * the scan.
    */
   private boolean isBooleanArgument(IXExpression expression)
   {
      return Optional
            .ofNullable(expression.resolveTypeBinding())
            .map(IXTypeBinding::isBooleanType)
            .orElse(false);
   }

   @Override
   protected int[] getHeadNodeTypes()
   {
      return HEAD_NODES;
   }

   /**
    * A null expression gives false; parentheses are not stripped here, unlike hasNegation, so only
    * a bare infix node counts.
    */
   protected boolean isInfixExpression(IXExpression expression)
   {
      if (expression != null) {
         if (expression.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            return true;
         }
      }
      return false;
   }

   /**
    * True for a plain == or != with a null literal on either side, such as x == null or null != y;
    * a == b gives false.
    */
   protected boolean isComparisonToNull(IXInfixExpression expression)
   {
      // Expressions with extended operands are more complicated than we can process.
      if (expression.hasExtendedOperands()) {
         return false;
      }

      if (hasEqualsOrNotEqualsComparator(expression) && isComparedToNull(expression)) {
         return true;
      }

      return false;
   }

   private boolean hasEqualsOrNotEqualsComparator(IXInfixExpression infixExpression) 
   {
      IXInfixExpression.Operator operator = infixExpression.getOperator();
      if (!IXInfixExpression.Operator.EQUALS.equals(operator) && !IXInfixExpression.Operator.NOT_EQUALS.equals(operator)) {
         return false;
      }

      return true;
   }

   /**
    * Only a literal null counts: a variable that merely holds null is not recognized.
    */
   private boolean isComparedToNull(IXInfixExpression infixExpression) 
   {
      final int leftNodeType = infixExpression.getLeftOperand().getNodeType();
      final int rightNodeType = infixExpression.getRightOperand().getNodeType();
      if( leftNodeType != IXASTNode.NULL_LITERAL && rightNodeType != IXASTNode.NULL_LITERAL) {
         return false;
      }
      return true;
   }
   
   // returns the initializer of a local variable or the last assignment to it in the declaring block,
   // or null if that value lies in another scope than simpleName
   protected IXExpression getLastAssignedValue(IXSimpleName simpleName)
   {
      // lastPos holds the end offset of the latest matching assignment; starting at -1 lets the
      // first real assignment replace the initializer.
      int lastPos = -1;
      IXExpression last = null;
      
      // if in a method then the enclosing scope check
      IXASTNode scope = simpleName.getEnclosingScope();
      // A name with no enclosing scope cannot be traced.
      if( scope == null)
         return null;
      
      IXVariableBinding vBind = RulesUtil.getVariableBinding(simpleName);
      // Only local variables are traced; unresolved bindings, parameters and fields all give null.
      if( isNullBinding(vBind) || vBind.isParameter() || vBind.isField()) {
         return null;
      }
  
      IXVariableDeclaration vDecl = RulesUtil.getVariableDeclarationInCurrentFile(vBind, _file);
      if( vDecl == null)
         return null; // cannot find the declaration

      last = vDecl.getInitializer();
      // Reassignments are searched only inside the block that encloses the declaration.
      IXBlock block = vDecl.getEnclosingNode( new int[] { IXASTNode.BLOCK });
      if( block == null)
         return null;

      List<IXAssignment> assignments = block.findNodes( new int[] { IXASTNode.ASSIGNMENT });
      
      for( Iterator<IXAssignment> iter = assignments.iterator(); iter.hasNext(); ) {
         IXAssignment assignment = iter.next();
         IXExpression lhs = assignment.getLeftHandSide();
         IXVariableBinding vBind0 = RulesUtil.getVariableBinding( lhs);
         // Assignments are matched by variable binding, not by name, so other variables with the
         // same name do not count.
         if( isNullBinding(vBind0) || !vBind0.equals(vBind))
            continue;
         
         IXExpression rhs = assignment.getRightHandSide();
         int ep = rhs.getEndPosition();
         if( ep == -1) {
            // getEndPosition() should never return -1
            return null;
         }

         // The textually last right-hand side wins, whatever the control flow: after boolean b = x
         // == null; if (c) b = y != null; the result is y != null, even though that branch may not
         // run.
         if( ep > lastPos) {
            last = rhs;
            lastPos = ep;
         }
      }

      // With no assignment found, the initializer is checked here too, so a declaration without
      // one gives null.
      if( last != null && !scope.equals(last.getEnclosingScope())) {
         return null;
      }
      
      return last;
   }

   /**
    * errorMsg, when non-null, is the argument to message number errorNum; otherwise that message
    * is used without an argument. The error sits at errorNode's position.
    */
   protected List<JtestError> getSingleError(IXASTNode errorNode, int errorNum, String errorMsg) 
   {
      List<JtestError> errors = new ArrayList<JtestError>();
      JtestError error;
      if (errorMsg != null) {
         error = new JtestError(getPosition(errorNode), getErrorMessage(errorNum, errorMsg));
      }
      else {
         error = new JtestError(getPosition(errorNode), getErrorMessage(errorNum));
      }

      errors.add(error);
      return errors;
   }

   /**
    * Only the outermost operator is examined: !(x == null) and a != b give true; (a == b) and a &&
    * !b give false.
    */
   protected boolean hasNegation(IXExpression expr)
   {
      expr = RulesUtil.findExpression(expr); // strip parentheses
      if (expr == null) {
         return false;
      }

      if (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
         final IXPrefixExpression prefixExpr = (IXPrefixExpression) expr;
         final IXPrefixExpression.Operator op = prefixExpr.getOperator();
         return IXPrefixExpression.Operator.NOT.equals(op);
      }

      else if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
         final IXInfixExpression infixExpression = (IXInfixExpression) expr;
         final IXInfixExpression.Operator operator = infixExpression.getOperator();
         return IXInfixExpression.Operator.NOT_EQUALS.equals(operator);
      }

      return false;
   }

   /**
    * Ignoring parentheses and leading ! operators, this tests for a two-operand == or != that has
    * a null operand (checkNull true) or has none (checkNull false). A bare name is followed
    * through getLastAssignedValue. For example, boolean b = !(x == null); assertTrue(b) with
    * checkNull true resolves b, strips the !, reaches x == null and returns true.
    */
   protected boolean isSimpleEqualsOrNotEquals(IXExpression expr, boolean checkNull)
   {
      IXInfixExpression infixExpr = null;
      // The node type is read straight after, so callers must pass a non-null expression.
      expr = stripNegations(expr);

      int nodeType = expr.getNodeType();
      if (nodeType == IXASTNode.SIMPLE_NAME) {
         IXExpression expr0 = getLastAssignedValue((IXSimpleName) expr);
         if (expr0 != null) {
            expr0 = stripNegations(expr0);
            if (expr0.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
               infixExpr = (IXInfixExpression) expr0;
            }
         }
      }
      else if (nodeType == IXASTNode.INFIX_EXPRESSION) {
         infixExpr = (IXInfixExpression) expr;
      }

      if ((infixExpr != null) && (!infixExpr.hasExtendedOperands())) {
         IXInfixExpression.Operator op = infixExpr.getOperator();
         if ((op != null) && (IXInfixExpression.Operator.EQUALS.equals(op) || IXInfixExpression.Operator.NOT_EQUALS.equals(op))) {
            IXExpression left = infixExpr.getLeftOperand();
            IXExpression right = infixExpr.getRightOperand();

            boolean isNull = left.getNodeType() == IXASTNode.NULL_LITERAL || right.getNodeType() == IXASTNode.NULL_LITERAL;
            // Amounts to checkNull == isNull: a != null matches only when checkNull is true, and a
            // == b only when it is false.
            if ((checkNull && isNull) || (!checkNull && !isNull)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Peels off parentheses and any run of ! operators, so !(!(flag)) yields flag; another prefix
    * operator such as - ends the loop. If findExpression gives null, the original argument is
    * returned.
    */
   private static IXExpression stripNegations(IXExpression xExpression)
   {
      IXExpression expr = RulesUtil.findExpression(xExpression); // strip parentheses
      if (expr == null) {
         return xExpression;
      }

      while (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
         final IXPrefixExpression prefixExpr = (IXPrefixExpression) expr;
         final IXPrefixExpression.Operator op = prefixExpr.getOperator();
         if (IXPrefixExpression.Operator.NOT.equals(op)) {
            expr = prefixExpr.getOperand();
            expr = RulesUtil.findExpression(expr);
         } else {
            break;
         }
      }

      return expr;
   }

   private final class AssertChecker implements IJavaNodeChecker
   {
      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
         throws Exception
      {
         // HEAD_NODES lists only METHOD_INVOCATION, and this cast relies on it.
         IXMethodInvocation methInv = (IXMethodInvocation) javanode;
         if (isCheckedMethod(methInv)) {
            List<JtestError> errors = checkMethod(methInv);
            if (errors != null && errors.size() > 0) {
               node.setAttribute("ERRORS", errors);
               return ICheckerType.TRUE;
            }
         }
         return ICheckerType.FALSE;
      }
      
      /**
       * The name filter runs first, so the binding is resolved only for calls whose name already
       * matches.
       */
      private boolean isCheckedMethod(IXMethodInvocation ixMethodInvocation)
      {
         // A null invocation or name ends up as false through the Optional chain.
         final boolean isAssertMethod = Optional.ofNullable(ixMethodInvocation)
                                                .map(IXMethodInvocation::getName)
                                                .map(IXName::getFullyQualifiedName)
                                                .map(this::isMatchingName)
                                                .orElse(false);
         if(!isAssertMethod){
            return false;
         } 
         return JUnitUtil.isMethodFromAssertClass(ixMethodInvocation.resolveMethodBinding());
      }
      
      private boolean isMatchingName(String sMethodName)
      {
         final Set<String> sMethodNames = getAssertMethodNames();
         if(sMethodNames == null){
            return true;
         } 
         return sMethodNames.contains(sMethodName);
      }
   }
   
   /**
    * The only node type this rule is registered on.
    */
   private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION};

   /**
    * Protected so that subclasses can compare call names against them.
    */
   protected static final String ASSERT_TRUE = "assertTrue";
   protected static final String ASSERT_FALSE = "assertFalse";

   private static final Set<String> _ASSERTION_METHOD_NAMES = new HashSet<String>( Arrays.asList( ASSERT_TRUE, ASSERT_FALSE));
}
