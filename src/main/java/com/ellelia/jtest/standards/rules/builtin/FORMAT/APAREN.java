package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * APAREN rule describes the expected parentheses around complex expressions must be properly parenthesized. 
 *
 */

public final class APAREN extends JavaRule {

  private static final class ExpChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {

      // The cast holds because HEAD_NODES lists only INFIX_EXPRESSION, so this checker only ever
      // receives infix expressions.
      IXInfixExpression infix = (IXInfixExpression) javanode;
      if (infix.getParent() instanceof IXInfixExpression) {
        // Only detect parentheses meet requirements from top infix expression.
        return ICheckerType.DONT_CARE;
      }

      // Only conditional_cmp is ever reported. The other two lists only decide whether a single
      // conditional_cmp entry counts as a violation.
      List<IXInfixExpression> conditional_cmp = new ArrayList<IXInfixExpression>();
      List<IXInfixExpression> boolean_cmp = new ArrayList<IXInfixExpression>();
      List<IXInfixExpression> operator_cmp = new ArrayList<IXInfixExpression>();

      generateInfixList(conditional_cmp, boolean_cmp, operator_cmp, infix);
      if (   conditional_cmp.size() == 0
          || (conditional_cmp.size() == 1 && boolean_cmp.size() == 0 && operator_cmp.size() == 0)
         ) {
        // No collected expression at all, or a single one standing alone: no violation.
        return ICheckerType.FALSE;
      }
      // For example, in `a == b && c` the `a == b` infix lands in conditional_cmp and the `&&`
      // infix in boolean_cmp, so `a == b` is reported. `(a == b) && c` reports nothing, and
      // neither does `x = a == b`.
      node.setAttribute(LIST, conditional_cmp);
      return ICheckerType.TRUE;
    }

    /**
     * This method find out top infix expression and process on from top and left to bottom and right.
     * Find out infix expression meets APAREN rule.
     * @param conditional_cmp
     * @param boolean_cmp
     * @param operator_cmp
     * @param exp
     */
    private void generateInfixList(List<IXInfixExpression> conditional_cmp, List<IXInfixExpression> boolean_cmp, List<IXInfixExpression> operator_cmp, IXExpression exp) {
      boolean currentExpressionParenthesized = false; //Current expressin are parent with parentheses.
      if(exp == null) {
        return;
      }

      IXASTNode parent = exp.getParent();
      // A parenthesized-block parent is stepped over, so the type checks below look at the node
      // that encloses the block.
      if(parent.getNodeType() == -134 || parent.getNodeType() == -138) {
        // if parent is parentheses block, then APAREN exp must in this parentheses pair,
        // so get parent parented block's parent node as expression's parent.
        parent = parent.getParent();
      }

      int parentType = parent.getNodeType();
      // When the parent has one of these types, or the expression is the sole argument of an
      // invocation, the expression counts as already enclosed.
      if(  parentType == IXASTNode.PARENTHESIZED_EXPRESSION
           || parentType == IXASTNode.WHILE_STATEMENT
           || parentType == IXASTNode.IF_STATEMENT
           || parentType == IXASTNode.DO_STATEMENT
           || parentType == IXASTNode.SWITCH_STATEMENT
           || parentType == IXASTNode.SWITCH_EXPRESSION
           || parentType == IXASTNode.FOR_STATEMENT
           || inOnlyOneArgumentMethod(exp)
        ) {
        currentExpressionParenthesized = true;
      }

      // Cut off all parent parenthesis from current expression
      while (exp.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION) {
        IXParenthesizedExpression pexp = (IXParenthesizedExpression) exp;
        exp = pexp.getExpression();
        currentExpressionParenthesized = true;
      }

      // Non-infix operands end the recursion. Infix expressions are the only nodes cast to
      // IXInfixExpression here.
      if (exp.getNodeType() != IXASTNode.INFIX_EXPRESSION) {
        return;
      }
      IXInfixExpression infix = (IXInfixExpression) exp;
      IXExpression left = infix.getLeftOperand();
      IXExpression right = infix.getRightOperand();
      List<IXExpression> extendedOpers = infix.extendedOperands();

      // Operands are visited before the enclosing infix is classified, so each list fills
      // innermost-first, left to right.
      generateInfixList(conditional_cmp, boolean_cmp, operator_cmp, left);
      generateInfixList(conditional_cmp, boolean_cmp, operator_cmp, right);

      // If there are more than 2 operands in a list separated by operators, it will be treated as compressed.
      int size = extendedOpers.size();
      for (Iterator iterator = extendedOpers.iterator(); iterator.hasNext();) {
        IXExpression expr = (IXExpression) iterator.next();
        generateInfixList(conditional_cmp, boolean_cmp, operator_cmp, expr);
      }

      // An enclosed infix that has extended operands (three or more operands, as in `a + b + c`)
      // is still classified below.
      if (currentExpressionParenthesized && size == 0) {
        //a parenthesized expression without extended operands is not collected
        return;
      }

      // isCompareOperator matches only `&&` and `||`, so conditional connectives go to
      // boolean_cmp.
      if (isCompareOperator(infix.getOperator())) {
        boolean_cmp.add(infix);
      } else if (isBooleanOperator(infix.getOperator())) {
        // Comparison operators (`==`, `<` and the like) are collected only when the infix is not
        // enclosed, not directly inside parentheses, and not the direct operand of a return
        // statement.
        if (!currentExpressionParenthesized && infix.getParent().getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION) {
          IXASTNode infParent = infix.getParent();
          if (!(infParent instanceof IXReturnStatement)) {
            conditional_cmp.add(infix);
          }
        }
      } else {
        // All remaining operators, such as arithmetic or bitwise ones, are collected here.
        operator_cmp.add(infix);
      }
    }

    /**
     * @param infix
     * @return boolean
     */
    private boolean inOnlyOneArgumentMethod(IXExpression infix) {
      // Returns true when the expression is the only argument of a constructor, super-constructor,
      // method or super-method invocation, or of a parenthesized block. A null parent gives false.
      IXASTNode parent = infix.getParent();
      if (parent == null) {
        return false;
      }

      int parentType = parent.getNodeType();

      if (parentType == IXASTNode.CONSTRUCTOR_INVOCATION) {
        IXConstructorInvocation invocation = (IXConstructorInvocation) parent;
        if (invocation.arguments().size() == 1) {
          return true;
        }
        return false;
      }

      if (parentType == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
        IXSuperConstructorInvocation invocation = (IXSuperConstructorInvocation) parent;
        if (invocation.arguments().size() == 1) {
          return true;
        }
        return false;
      }

      if (parentType == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation invocation = (IXMethodInvocation) parent;
        if (invocation.arguments().size() == 1) {
          return true;
        }
        return false;
      }

      if (parentType == IXASTNode.SUPER_METHOD_INVOCATION) {
        IXSuperMethodInvocation invocation = (IXSuperMethodInvocation) parent;
        if (invocation.arguments().size() == 1) {
          return true;
        }
        return false;
      }

      // Due to various types of arguments that need multiple wrapping, 
      // there will be multiple parentheses blocks in the parent of the infixes.
      // In this case, we treat it as a parameter occupant.
      if (parentType == -134) {
        IXParenthesizedBlock pblock = (IXParenthesizedBlock) parent;
        if (pblock.argumentsInParenthesis().size() == 1) {
          return true;
        }
        return false;
      }

      if (parentType == -138) {
        // Moves one level up and applies the same sole-argument test to the parent.
        return inOnlyOneArgumentMethod((IXExpression) parent);
      }

      return false;
    }

    /**
     * Check given infix operator is a boolean operator.
     * @param op --infix operator to be checked.
     * @return whether given operator is a boolean operator.
     */
    private static boolean isBooleanOperator(IXInfixExpression.Operator op) {
      // Matches only the six relational and equality operators. These are the operators that feed
      // conditional_cmp.
      if (IXInfixExpression.Operator.EQUALS.equals(op) ||
          IXInfixExpression.Operator.NOT_EQUALS.equals(op) ||
          IXInfixExpression.Operator.LESS.equals(op) ||
          IXInfixExpression.Operator.LESS_EQUALS.equals(op) ||
          IXInfixExpression.Operator.GREATER.equals(op) ||
          IXInfixExpression.Operator.GREATER_EQUALS.equals(op)
          ) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Check given infix operator is a compare operator.
     * @param op --infix operator to be checked.
     * @return whether given operator is a compare operator.
     */
    private static boolean isCompareOperator(IXInfixExpression.Operator op) {
      // Matches only `&&` and `||`. These are the operators that feed boolean_cmp.
      if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(op) || 
          IXInfixExpression.Operator.CONDITIONAL_OR.equals(op)) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * @param ruleTemplate -- template of this rule.
   */
  public APAREN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // The checker stores the offending infixes under LIST, and ExpError turns each one into an
    // error.
    head_node.setNodeChecker(new ExpChecker());
    head_node.setErrorDisplay(new ExpError());
  }

  /**
   * This rule starting with infix expression.
   */
  private static final int[] HEAD_NODES = {
    IXASTNode.INFIX_EXPRESSION
  };

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * we define an attribute for the whole array.
   */
  private static final String LIST = "LIST";

  /**
   * This error display will throw out errors in list.
   */
  private final class ExpError implements IJavaErrorDisplay {

    @SuppressWarnings("unchecked")
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // If the attribute is missing, the list is empty and no errors are produced.
      List<IXInfixExpression> list = (List) node.getAttribute(LIST);
      if (list == null) {
        list = new ArrayList<IXInfixExpression>();
      }
      List<JtestError> errors = new ArrayList<JtestError>();

      for (Iterator<IXInfixExpression> iter = list.iterator(); iter.hasNext();) {
        IXInfixExpression infix = iter.next();
        // Each error is positioned at its own infix, not at the head node.
        JtestError error = new JtestError(getPosition(infix), getErrorMessage(1));

        errors.add(error);
      }

      return toJtestErrorArray(errors);
    }
  }

}
