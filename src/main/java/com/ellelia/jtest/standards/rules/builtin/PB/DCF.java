/*
 * Reports == and != comparisons in which at least one operand has type float or double. The
 * checker visits each infix expression and skips a comparison when an operand's type is unresolved
 * or is an array, when either side is a Float.NaN or Double.NaN field reference, or, with the
 * IGNORE_INFINITY option on, when an operand evaluates to positive or negative infinity. build
 * must run before any check, because it installs the checker and display and copies the option
 * into _ignoreInfinity, which isInfinity reads.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * Comparing floating point numbers with '==' operator<br>
 * Check "Comparing floating point numbers with '==' operator"
 * 
 */
@SuppressWarnings( {
   "rawtypes",
   "unchecked"
} )
public final class DCF extends AbstractParameterizedRule {
	private static final String NAN = "NaN";

   public static final String IGNORE_INFINITY = "IGNORE_INFINITY";

   // Non-static so that isInfinity can read the enclosing rule's _ignoreInfinity and check can
   // call its getPosition and getErrorMessage.
   private final class FloatChecker implements IJavaNodeChecker {

      @Override
      public CheckType.CType check( final Node node, final IXASTNode javanode ) {
         // The cast relies on getHeadNodeTypes naming only infix expressions; any operator other
         // than == or != is never reported.
         final IXInfixExpression infixExpr = (IXInfixExpression)javanode;
         final IXInfixExpression.Operator oper = infixExpr.getOperator();
         if ( !IXInfixExpression.Operator.EQUALS.equals( oper ) && !IXInfixExpression.Operator.NOT_EQUALS.equals( oper ) ) {
            return ICheckerType.FALSE;
         }
         final IXExpression lhs = infixExpr.getLeftOperand();
         final IXExpression rhs = infixExpr.getRightOperand();
         final IXTypeBinding leftBinding = lhs.resolveTypeBinding();
         final IXTypeBinding rightBinding = rhs.resolveTypeBinding();
         // If either operand's type cannot be resolved, nothing is reported.
         if ( isNullBinding( leftBinding ) || isNullBinding( rightBinding ) ) {
            return ICheckerType.FALSE;
         }
         final boolean floatOperand = leftBinding.isFloatType() || leftBinding.isDoubleType();
         // An array on either side ends the check with no report, whatever its element type.
         if (leftBinding.isArray()) return ICheckerType.FALSE;
         final boolean immFloat = rightBinding.isFloatType() || rightBinding.isDoubleType();
         if (rightBinding.isArray()) return ICheckerType.FALSE;
         // One floating-point side is enough: for a double d, d == 0 is reported even though 0 is
         // an int literal.
         if ( ! (floatOperand || immFloat ) ) return ICheckerType.FALSE;
         // A comparison against NaN, such as x != Double.NaN, is not reported; only the
         // qualified-name form is recognised.
         if (isNaN(lhs) || isNaN(rhs)) return ICheckerType.FALSE;
         if (isInfinity(lhs, rhs)) return ICheckerType.FALSE;
         // The error is kept on the node as its ERROR attribute, and TRUE marks the node as
         // matched.
         final JtestError err = new JtestError( getPosition( infixExpr ), getErrorMessage( 1 ) );
         node.setAttribute( "ERROR", err );
         return ICheckerType.TRUE;
      }

      /**
       * Returns false at once unless IGNORE_INFINITY was enabled at build time. The left side is
       * tried first; an operand the evaluator cannot resolve throws, the exception is swallowed
       * and the right side is still tried, so a resolvable infinity constant is skipped on
       * whichever side it appears.
       */
      private boolean isInfinity(IXExpression lhs, IXExpression rhs) {

         if (!_ignoreInfinity) return false;

         try {
            Number val = ExprEvaluateUtil.evaluateNumeric( lhs );
            double doubValue = val.doubleValue();
            if (doubValue == Double.POSITIVE_INFINITY || doubValue == Double.NEGATIVE_INFINITY)
               return true;
         } catch ( ValueCannotBeResolvedException e ) {// NOPMD
         } catch ( VariableException e ) {// NOPMD
         }

         try {
            Number val = ExprEvaluateUtil.evaluateNumeric( rhs );
            double doubValue = val.doubleValue();
            if (doubValue == Double.POSITIVE_INFINITY || doubValue == Double.NEGATIVE_INFINITY)
               return true;
         } catch ( ValueCannotBeResolvedException e ) {// NOPMD
         } catch ( VariableException e ) {// NOPMD
         }
         return false;
      }

      //check if the node is static field reference of NaN
      private boolean isNaN(IXASTNode astNode) {
         // Accepts the qualifiers Double and Float as well as java.lang.Double and
         // java.lang.Float; any other node type, including a plain NaN name, gives false.
         if (astNode.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            IXQualifiedName qualName = (IXQualifiedName) astNode;
            String name = qualName.getName().getIdentifier();
            String className = qualName.getQualifier().getFullyQualifiedName();

            if (NAN.equals(name) &&
                  ("Double".equals(className) ||
                        "Float".equals(className) ||
                        IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(className) ||
                        IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(className))) {
               return true;
            }
         }
         return false;
      }
   }

   // The only node type this rule asks for, which is why check can cast without testing.
   private final static int[] INFIX_EXPRS = new int[] {
      IXASTNode.INFIX_EXPRESSION
   };

   public static final boolean IGNORE_INFINITY_DEFAULT = true;

   // Stays false until build overwrites it with the stored IGNORE_INFINITY option.
   private boolean _ignoreInfinity = false;

   public DCF( JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   /*
    * (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build()
    */
   @Override
   protected void build( final Node head_node ) {
      head_node.setNodeChecker( new FloatChecker() );
      head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
      _ignoreInfinity = getBooleanStoreValue( IGNORE_INFINITY );
   }

   /*
    * (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return INFIX_EXPRS;
   }
}
