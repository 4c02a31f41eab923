/*
 * Reports constant int, float or double infix and prefix expressions whose value leaves the range
 * of their type, or whose evaluation throws `ArithmeticException`. `build` installs only
 * `OverflowError`. It resolves the expression's type, evaluates the expression with
 * `ExprEvaluateUtil`, and compares the result against that type's limits. Message 1 marks a range
 * violation and message 2 an arithmetic error.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Description:</b><br>
 * Enforces the following rule(s): <i>"Don't Create Integer Overflow"</i>.
 * <p>
 * <p><i>The test algorithm is modeled as follows:</i>
 * <ul> <li><code>PB:ICO</code>: Report a violation if a constant int, float or
 * double expression goes out of the range of its type, or if evaluating it
 * causes an arithmetic error.
 * </ul>
 */
public class ICO extends JavaRule {
   
   private final class OverflowError implements IJavaErrorDisplay {
      
      @SuppressWarnings("unchecked")
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
         List<JtestError> errors = new ArrayList<JtestError>();
         IXExpression expr = (IXExpression)node.getCurrentJavaNode();
         IXTypeBinding tbind = expr.resolveTypeBinding();
         // An expression whose type does not resolve yields an empty error list.
         if(isNullBinding(tbind)) {
            return JavaRule.toJtestErrorArray(errors);
         }
         
         try {
            // The int check goes through `longValue`, so an evaluated result such as 2147483648 is
            // above `Integer.MAX_VALUE` and is flagged. Types other than int, float and double
            // pass through with no check.
            Number value = ExprEvaluateUtil.evaluateNumeric(expr);
            
            if(IJavaCommonTypeNames.PRIMITIVE_INT.equals(tbind.getQualifiedName())) {
               if(value.longValue() > Integer.MAX_VALUE || value.longValue() < Integer.MIN_VALUE){
                  errors.add(new JtestError(getPosition(expr), getErrorMessage(1)));
               }
            } else if(IJavaCommonTypeNames.PRIMITIVE_FLOAT.equals(tbind.getQualifiedName())) {
               // The magnitude is tested. Anything above `Float.MAX_VALUE`, including infinity, is
               // flagged. So is NaN, which `Float.compare` ranks above every number. Any nonzero
               // magnitude below `Float.MIN_VALUE`, the smallest positive float, is also flagged;
               // zero is exempt.
               float floatValue = Math.abs(value.floatValue());
               if(Float.compare(floatValue, Float.MAX_VALUE) > 0 
                     || (floatValue != 0f && Float.compare(floatValue, Float.MIN_VALUE) < 0)){
                  errors.add(new JtestError(getPosition(expr), getErrorMessage(1)));
               }
            } else if(IJavaCommonTypeNames.PRIMITIVE_DOUBLE.equals(tbind.getQualifiedName())) {
               // Same range test as for float, using the double limits.
               double doubleValue = Math.abs(value.doubleValue());
               if(Double.compare(doubleValue, Double.MAX_VALUE) > 0 
                     || (doubleValue != 0d && Double.compare(doubleValue, Double.MIN_VALUE) < 0)){
                  errors.add(new JtestError(getPosition(expr), getErrorMessage(1)));
               }
            }
            
         } catch(ArithmeticException e) {
            // An `ArithmeticException` thrown while evaluating is reported with message 2 instead
            // of the range message.
            errors.add(new JtestError(getPosition(expr), getErrorMessage(2)));
            
         } catch (Exception e) { // catch all other types of exception
             // skip
         }
         return JavaRule.toJtestErrorArray(errors);
      }
   }


   /**
    * Only infix forms such as "a * b" and prefix forms such as "-x" are examined.
    */
   private static final int[] EXPRS = new int[] { IXASTNode.INFIX_EXPRESSION, IXASTNode.PREFIX_EXPRESSION };
   



   public ICO(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }


   @Override
   protected void build(Node head_node) {
      head_node.setErrorDisplay(new OverflowError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return EXPRS;
   }

}
