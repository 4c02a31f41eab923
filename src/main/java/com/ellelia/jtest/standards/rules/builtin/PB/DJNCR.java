/*
 * Reports an == or != test between a readLine() call and an expression that evaluates to null,
 * when readLine is declared in a class that isSuperClassContain accepts for java.io.Reader. The
 * test is reported only when it is itself the whole condition of an if, while, for, do or
 * conditional expression, with parentheses ignored. check filters on the operator, then on the
 * operand pair in either order, and leaves the final decision to isIgnored; ReadLineError then
 * places one error at the first matched node. The checker keeps no state between calls.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

import java.util.List;

/**
 * attempt to read a line of input at end of file
 *
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public final class DJNCR extends JavaRule {

   private final static class ReadLineChecker implements IJavaNodeChecker {

      private final static String READ_LINE = "readLine";

      @Override
      public CheckType.CType check(final Node node, final IXASTNode javanode) {
         // Only == and != are considered; the cast relies on getHeadNodeTypes naming only infix
         // expressions.
         final IXInfixExpression infixExpr = (IXInfixExpression)javanode;
         if ( !IXInfixExpression.Operator.NOT_EQUALS.equals( infixExpr.getOperator() ) && !IXInfixExpression.Operator.EQUALS.equals( infixExpr.getOperator() ) ) {
            return ICheckerType.FALSE;
         }
         // Stripping parentheses lets (reader.readLine()) != null match, while an operand such as
         // (line = reader.readLine()) unwraps to an assignment, not a method invocation, and is
         // not matched.
         final IXExpression lhs = infixExpr.getLeftOperand().getRidOfParenthesizedExpression();
         final IXExpression rhs = infixExpr.getRightOperand().getRidOfParenthesizedExpression();
         // Both orders are accepted, so null == r.readLine() counts as well as r.readLine() ==
         // null.
         if ( ( isReadLine( lhs ) && isNull( rhs ) ) || ( isReadLine( rhs ) && isNull( lhs ) ) ) {
            return isIgnored( infixExpr );
         }
       return ICheckerType.FALSE ;
      }

      /**
       * determine if the infixExpr is the condition of an "if", "while", "for", "do" or conditional expression
       * after skipping all parenthesized expressions
       * @param infixExpr the infix expression need to be checked
       * @return whether the infix expression is such a condition after skipping all parenthesized expressions
       */
      private static CheckType.CType isIgnored(final IXInfixExpression infixExpr) {
         // Starts from the nearest enclosing node outside the parentheses, and the loop climbs
         // past any further nodes of that type, so if (((r.readLine() == null))) still reaches the
         // IF_STATEMENT.
         IXASTNode encExpr = infixExpr.getRidOfParenthesizedExpressionParent();
         // -134: parenthesized expression node
         while ( encExpr.getNodeType() == -134 ) {
            encExpr = encExpr.getParent();
         }
         // Each branch compares the statement's own unwrapped condition with infixExpr, so a test
         // inside a larger condition, as in if (r.readLine() != null && ok), finds the &&
         // expression as its parent and yields FALSE.
         if ( encExpr.getNodeType() == IXASTNode.IF_STATEMENT ) {
            if ( infixExpr.equals( ( (IXIfStatement)encExpr ).getExpression().getRidOfParenthesizedExpression() ) ) {
               return ICheckerType.TRUE;
            }
         } else if ( encExpr.getNodeType() == IXASTNode.WHILE_STATEMENT) {
            if ( infixExpr.equals( ( (IXWhileStatement)encExpr ).getExpression().getRidOfParenthesizedExpression() ) ) {
               return ICheckerType.TRUE;
            }
         } else if ( encExpr.getNodeType() == IXASTNode.FOR_STATEMENT ) {
            IXForStatement forStmt = (IXForStatement)encExpr;
            // A for loop may have no condition, as in for (;;), so a null expression is ruled out
            // before unwrapping.
            final IXExpression expr = forStmt.getExpression();
            if ( expr != null && expr.getRidOfParenthesizedExpression().equals( infixExpr )) {
               return ICheckerType.TRUE;
            }
         } else if ( encExpr.getNodeType() == IXASTNode.DO_STATEMENT ) {
            if ( infixExpr.equals( ( (IXDoStatement)encExpr ).getExpression().getRidOfParenthesizedExpression() ) ) {
               return ICheckerType.TRUE;
            }
         } else if (encExpr.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
            // For a conditional expression only the test before ? counts, not either branch.
            if (infixExpr.equals(((IXConditionalExpression)encExpr).getExpression().getRidOfParenthesizedExpression())) {
               return ICheckerType.TRUE;
            }
         }
         return ICheckerType.FALSE;
      }

      /**check the expression can be evaluate to a NullObject or not
       * @param expr expression
       * @return true if the expression can be evaluate to a NullObject, false or other cases
       */
      private static boolean isNull(final IXExpression expr) {
         // Any failure of the evaluator, including an operand it cannot resolve, counts as not
         // null; only a NullObject result counts as null.
         try {
            final Object value = ExprEvaluateUtil.evaluateComplex( expr );
            if ( !( value instanceof NullObject ) ) {
               return false;
            }
         } catch ( final Exception e ) {
            return false;
         }
         return true;
      }

      /**
       * Check the expression is "readLine" inveked from reader
       * @param expr the expression to be checked
       * @return true if the expression is "readLine" method invocation from Reader, false for other cases
       */
      private static boolean isReadLine(final IXExpression expr) {
         // The node type and the name readLine are checked before the binding is resolved; an
         // unresolved binding gives false.
         if ( expr.getNodeType() != IXASTNode.METHOD_INVOCATION ) {
            return false;
         }
         final IXMethodInvocation methInv = (IXMethodInvocation)expr; //get the name of current method
         final String name = methInv.getName().getIdentifier();
         if ( !READ_LINE.equals( name ) ) {
            return false;
         }
         final IXMethodBinding methBind = methInv.resolveMethodBinding();
         if ( isNullBinding( methBind ) ) {
            return false;
         }
         final IXTypeBinding typeBind = methBind.getDeclaringClass();
         // A readLine method whose declaring class isSuperClassContain does not accept for
         // java.io.Reader is not matched.
         if ( !typeBind.isSuperClassContain("java.io.Reader") ) {
            return false;
         }
         return true;
      }

   }

   // Only infix expressions reach ReadLineChecker.
   private final static int[] INFIX_EXPRS = new int[] {
      IXASTNode.INFIX_EXPRESSION
   };

   public DJNCR( final JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   /*
    * (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build()
    */
   @Override
   protected void build( final Node head_node ) {
      head_node.setNodeChecker( new ReadLineChecker() );
      head_node.setErrorDisplay( new ReadLineError() );
   }

   /*
    * (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return INFIX_EXPRS;
   }

// Non-static so it can call the enclosing rule's getPosition and getErrorMessage; builds a single
// error placed at the first node in javanodes.
private final class ReadLineError implements IJavaErrorDisplay {


      @Override
      public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node) {

         final JtestError err = new JtestError( getPosition( javanodes.get( 0 ) ), getErrorMessage( 1 ) );
         return toJtestErrorArray( err );
      }

   }
}
