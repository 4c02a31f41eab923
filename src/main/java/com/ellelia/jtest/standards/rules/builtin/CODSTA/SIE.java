/*
 * Flags comparisons of a Collection or Map size() call with zero, which isEmpty() can replace.
 * Each infix expression is a head node. CollectionSizeChecker first requires a comparison
 * operator, then takes the operand that is a method invocation, the left one when both are. It
 * maps operator and side to an empty or non-empty meaning and confirms the call is a no-argument
 * size() on a receiver whose type has Collection or Map among its interfaces. The other operand
 * must evaluate to zero. A match stores a JtestError with message 1 for empty tests or 2 for
 * non-empty ones, plus an IS_EMPTY marker attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression.Operator;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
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

import java.util.List;

/**
 * Use isEmpty() instead of comparing the size() of a Collection or Map with 0.
 * 
 * <pre>
 * Legitimate:
 * 
 *    if (coll.isEmpty()) {
 *       return;
 *    }
 * 
 *  Error:   
 *     if (coll.size() == 0) { 
 *        return; 
 *     }
 *     if (coll.size() != 0) { 
 *        return; 
 *     }
 * </pre>
 *
 */
public class SIE extends JavaRule {

  /**
   * Constructor
   * @param ruleTemplate
   */
  public SIE(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * The raw Node parameter is why the rawtypes and unchecked warnings are suppressed here.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new CollectionSizeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Checks for the <i>size()</i> method invocation on a Collection or Map compared with 0:
   * <br>1. size() == 0 or 0 == size() (empty check)
   * <br>2. size() != 0, size() > 0 or 0 < size() (non-empty check)
   * 
   * @see java.util.Collection
   * @see java.util.Map
   *
   */
  @SuppressWarnings("rawtypes")
  private final class CollectionSizeChecker implements IJavaNodeChecker {
    /**
     * Returns TRUE and records the error only when operator, side, method name, receiver type and
     * zero operand all agree; any failure gives FALSE.
     */
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      IXInfixExpression infixExpr = (IXInfixExpression)javanode;
      Operator op = infixExpr.getOperator();
      
      // 检查是否为比较运算符
      if (!op.isComparisonOperator()) {
        return ICheckerType.FALSE;
      }
      
      IXExpression lhs = infixExpr.getLeftOperand();
      // Each operand is passed through RulesUtil.findExpression first, and it is that result whose
      // node type is tested below.
      lhs = RulesUtil.findExpression(lhs);
      
      IXExpression rhs = infixExpr.getRightOperand();
      rhs = RulesUtil.findExpression(rhs);
      
      Boolean isEmpty = null;
      IXMethodInvocation methInv = null;
      IXExpression expr = null;
      
      // 检查比较运算符两侧是否存在size()方法
      if (lhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        isEmpty = checkIsEmpty(op, true);
        methInv = (IXMethodInvocation)lhs;
        expr = rhs;
      } else if (rhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        isEmpty = checkIsEmpty(op, false);
        methInv = (IXMethodInvocation)rhs;
        expr = lhs;
      }
      
      // A null isEmpty, as for size() >= 0, stops the check before isSizeMethod resolves any type,
      // because the conditions are tested left to right.
      if (isEmpty != null && methInv != null && expr != null && isSizeMethod(methInv) && isZero(expr)) {
        IXExpression expr0 = methInv.getExpression();

        // 错误提示
        int errInt = isEmpty ? 1 : 2;
        JtestError error = new JtestError(getPosition(expr0), getErrorMessage(errInt, expr0.toString()));
        // The marker records which form was found as the string true or false.
        error.addExtraMarkerAttribute(IS_EMPTY, isEmpty.toString());
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns a Boolean so that null can mean the comparison is not a zero test; == and != count
     * on either side, > only with size() on the left and < only with it on the right.
     */
    private Boolean checkIsEmpty(Operator op, boolean isMethInvOnLeft) {
      // "size() == 0"
      if (Operator.EQUALS.equals(op)) {
        return true;
      }
      
      // "size() != 0"
      if (Operator.NOT_EQUALS.equals(op)) {
        return false;
      }
      
      if (isMethInvOnLeft) {
        // "size() > 0"
        if (Operator.GREATER.equals(op)) {
          return false;
        }
      } else {
        // "0 < size()"
        if (Operator.LESS.equals(op)) {
          return false;
        }
      }
      
      // Every other case gives null, for example size() < 0, 0 > size(), size() >= 0 or size() <=
      // 0.
      return null;
    }
    
    // 检查size()的Expression是否为Collection或Map类型
    private boolean isCollectionOrMap(IXExpression expr) {
      IXTypeBinding typeBind = expr.resolveTypeBinding();
      if (isNullBinding(typeBind)) {
        return false;
      }
      
      // 获取所有接口
      List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
      // The receiver matches if either fully qualified name is found in the interface list taken
      // from its type hierarchy.
      if (typeBind.isHierarchyContain(hier, JAVA_UTIL_COLLECTION) || typeBind.isHierarchyContain(hier, JAVA_UTIL_MAP)) {
        return true;
      }
      
      return false;
    }
    
    // 检查MethodInvocation是否为size()，且没有方法参数
    private boolean isSizeMethod(IXMethodInvocation methInv) {
      // Rejects any other name and any size call with arguments before the receiver type is
      // resolved.
      if (!SIZE.equals(methInv.getName().getIdentifier()) || methInv.arguments().size() != 0) {
        return false;
      }
      
      // size()的调用对象须为Collection或Map类型
      IXExpression expr = methInv.getExpression();
      // An unqualified size() has no receiver expression and is not reported, which also keeps
      // expr0 in check non-null.
      if (expr != null && isCollectionOrMap(expr)) {
        return true;
      }
      
      return false;
    }
    
    private boolean isZero(IXExpression expr) {
      Number num;
      try {
        num = ExprEvaluateUtil.evaluateNumeric(expr);
      } catch (VariableException | ValueCannotBeResolvedException e) {
        // A failed evaluation, by either exception here or a null result below, counts as not
        // zero.
        return false;
      }
      
      if (num == null) {
        return false;
      }
      
      // The value is compared through longValue, so both 0 and 0L match.
      if (num.longValue() == 0) {
        return true;
      }
           
      return false;
    }
  }

  /**
   * Infix expressions are the only head nodes, which is what the cast at the top of check relies
   * on.
   */
  private static final int[] HEAD_NODES = { IXASTNode.INFIX_EXPRESSION }; // infix expressions
  private static final String JAVA_UTIL_COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
  private static final String JAVA_UTIL_MAP = IJavaCommonTypeNames.JAVA_UTIL_MAP;
  private static final String SIZE = "size";
  private static final String IS_EMPTY = "IS_EMPTY";

}
