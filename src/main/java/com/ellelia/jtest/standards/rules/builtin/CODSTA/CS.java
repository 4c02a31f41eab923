/*
 * Checks each comparison (==, !=, <, <=, >, >=) in which exactly one operand is a constant
 * expression. It reports the comparison when that constant is not on the side chosen by the SIDE
 * option. check filters each infix expression node. build loads SIDE and IGNORE_NULL from the
 * rule's stored settings after the base build. getErrors then turns a reported node into one error
 * whose message number depends on the chosen side.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.SelfBuildJavaRule;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements rule CS: reports comparisons against a constant whose constant operand
 * is not on the configured side.
 */
public class CS extends SelfBuildJavaRule {
   
   /**
    * Filled once by the static block and only read afterwards, so any other infix operator, such
    * as + or &&, ends the check at the first test.
    */
   private static final Set<IXInfixExpression.Operator> COMPARISON_OPERATORS = new HashSet<>();
   private static final int LEFT_OPTION_INDEX  = 0;
   public static final int  RIGHT_OPTION_INDEX = 1;
   public static final int  SIDE_DEFAULT = 1;
   
   public static final String IGNORE_NULL = "IGNORE_NULL";
   public static final String SIDE = "SIDE"; 
   public static final String LEFT_SIDE = "LEFT";
   public static final String RIGHT_SIDE = "RIGHT";
   
   public static final boolean IGNORE_NULL_DEFAULT = false;
      
   static {
      COMPARISON_OPERATORS.add(IXInfixExpression.Operator.EQUALS);
      COMPARISON_OPERATORS.add(IXInfixExpression.Operator.NOT_EQUALS);
      COMPARISON_OPERATORS.add(IXInfixExpression.Operator.GREATER);
      COMPARISON_OPERATORS.add(IXInfixExpression.Operator.GREATER_EQUALS);
      COMPARISON_OPERATORS.add(IXInfixExpression.Operator.LESS);
      COMPARISON_OPERATORS.add(IXInfixExpression.Operator.LESS_EQUALS);
   }
   
   private boolean _ignoreNull;
   
   /**
    * 0 means constants are expected on the left and 1 on the right; build replaces this initial
    * value with the SIDE setting.
    */
   private int     _selectedIndex = LEFT_OPTION_INDEX;
   
   public CS(JtestRuleTemplate ruleTemplate){
      super(ruleTemplate, IXASTNode.INFIX_EXPRESSION);
      _ignoreNull = IGNORE_NULL_DEFAULT;
   }
   
   @Override
   public final CheckType.CType check(Node node, IXASTNode javaNode) {
      IXInfixExpression expression = (IXInfixExpression)javaNode;
      //filter out only comparisons ;
      if (!COMPARISON_OPERATORS.contains(expression.getOperator()))
         return ICheckerType.FALSE;
      //filter expressions where real comparison occurs (with non-constants);
      IXExpression lhs = expression.getLeftOperand(), rhs = expression.getRightOperand();
      boolean constantLeft = XDomUtil.isConstantExpression(lhs);
      boolean constantRight = XDomUtil.isConstantExpression(rhs);
      // Exactly one side must be constant, so a == b and 1 == 2 both stop here.
      if(!(constantLeft ^ constantRight))
         return ICheckerType.FALSE;
      //filter according to selected index
      if((_selectedIndex == LEFT_OPTION_INDEX) ^ constantLeft){
         int nodeType;
         nodeType = lhs.getNodeType();
         // The left operand is tested first, and the right one only when the left is not a
         // NULL_LITERAL. With the ignore-null option off, both paths fall through to TRUE.
         if (nodeType == IXASTNode.NULL_LITERAL) { 
            if (_ignoreNull){
               return ICheckerType.FALSE;
            }
         }
         else {
            nodeType = rhs.getNodeType();
            if (nodeType == IXASTNode.NULL_LITERAL) { 
               if (_ignoreNull){
                  return ICheckerType.FALSE;
               }
            }
         }
         return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
   }
   
   @Override
   public final List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The message number is the side index plus one: 1 when the left side was chosen, 2 for the
      // right.
      String message = getErrorMessage(_selectedIndex+1);
      return Collections.singletonList((IJtestError) new JtestError(getPosition((IXASTNode)node.getCurrentJavaNode()), message));
   }

   @Override
   protected void build(Node headNode) {
      super.build(headNode);
      // Both options are reread on every build, replacing the values set by the field initializer
      // and the constructor.
      _selectedIndex = getIntStoreValue(SIDE);
      _ignoreNull = getBooleanStoreValue(IGNORE_NULL);
   }
}
