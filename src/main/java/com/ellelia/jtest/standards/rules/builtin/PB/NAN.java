/*
 * Reports == and != comparisons against the NaN constant of java.lang.Double or java.lang.Float.
 * The right operand is tested first, and the left only if the right gave nothing. An operand
 * matches when its type resolves to double or float and it binds to a static variable named NaN
 * declared in one of those two classes. The single error is stored on the node under the ERROR
 * attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * <p>
 * <strong>Avoid checking a value for an exact match against Float.NaN or Double.NaN. To check that a value is NaN, use Float.isNaN() or Double.isNaN().</strong>
 */

public class NAN  extends JavaRule {

  private final class NaNChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXInfixExpression infixExpr = (IXInfixExpression) javanode;
      IXInfixExpression.Operator op = infixExpr.getOperator();
      // Other operators are ignored, and a null operator counts as no match.
      if((op != null) && 
              (IXInfixExpression.Operator.EQUALS.equals(op) || IXInfixExpression.Operator.NOT_EQUALS.equals(op))) {
        
        IXExpression rhs, lhs;
        JtestError error;
        rhs = infixExpr.getRightOperand();
        error = checkNaN(rhs);
        // At most one error per comparison: Double.NaN == Double.NaN is reported at its right
        // operand only.
        if (error == null) {
          lhs=infixExpr.getLeftOperand();
          error=checkNaN(lhs);
        }
        if(error != null){
          node.setAttribute("ERROR", error);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
    
    /**
     * Returns an error with message 1 and the operand's text, or null; operands of other types
     * never reach the variable lookup.
     */
    private JtestError checkNaN(IXExpression expr){
    IXTypeBinding typeBind = expr.resolveTypeBinding();
      if (!isNullBinding(typeBind)) {
        if (typeBind.isDoubleType() || typeBind.isFloatType()) {
          expr = RulesUtil.findExpression(expr);
          if (isDoubleOrFloatNaN(expr)) {
            return new JtestError(getPosition(expr), getErrorMessage(1, expr.toString()));
          }
        }
      }
      return null;
    }
    
    /**
     * Only the declaring class name counts, so a double field named NaN in any other class is not
     * flagged.
     */
    private boolean isDoubleOrFloat(IXTypeBinding typeBind){
      String qualifiedName = typeBind.getQualifiedName2();
      if(!(IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(qualifiedName) || IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(qualifiedName))){
        return false;
      }
      return true;
    }
    
    private boolean isDoubleOrFloatNaN(IXExpression expr){
      IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
        if (!isNullBinding(varBind)) {
          // For x != Float.NaN the right operand is float, binds to static NaN declared in
          // java.lang.Float, and the rule fires.
          if(NAN_NAME.equals(varBind.getName())){
            return (XModifierUtil.isStatic(varBind.getModifiers()) && isDoubleOrFloat(varBind.getDeclaringClass()));
          }
        }
      return false;
    }
  }
  
  private final static int[] HEAD_NODES = {IXASTNode.INFIX_EXPRESSION};
  
  private final static String NAN_NAME = "NaN";

  public NAN(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new NaNChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
}
