package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

/**
 * Checks that the operands of a conditional operator do not have different
 * numeric types, which would require a numeric conversion.
 */
public class COMT extends JavaRule
{
  /**
   * Constructor.
   * @param ruleTemplate Implemented rule template extension.
   */
  public COMT(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes() */
  @Override
  protected int[] getHeadNodeTypes()
  {
    // conditional expression
    return new int[] { IXASTNode.CONDITIONAL_EXPRESSION};
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node) */
  @Override
  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new ConditionalChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /** 
   * Checks operand types for each alternative of conditional operator.
   */
  private final class ConditionalChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXConditionalExpression condExpr = (IXConditionalExpression)javanode;
      IXExpression thenExpr = condExpr.getThenExpression();
      IXTypeBinding thenType = thenExpr.resolveTypeBinding();
      IXExpression elseExpr = condExpr.getElseExpression();
      IXTypeBinding elseType = elseExpr.resolveTypeBinding();

      // If either operand's type cannot be resolved, nothing is reported.
      if( isNullBinding(thenType) || isNullBinding(elseType) )
      {
        return ICheckerType.FALSE;
      }
      // same type
      if( thenType.equals(elseType) )
      {
        return ICheckerType.FALSE;
      }
      // primitive type and its wrapper
      if( thenType.isEquivalentWrapperType(elseType) )
      {
        return ICheckerType.FALSE;
      }
      // Only two numeric types are reported. For example, "c ? 1 : 2L" pairs int with long.
      if (TypeUtil.isNumericType(thenType) && TypeUtil.isNumericType(elseType))
      {
        String sThenTypeName = thenType.getName();
        String sElseTypeName = elseType.getName();
        // The error span runs from the start of the then operand to the end of the else operand.
        // The condition itself is left outside it.
        JtestError err = new JtestError(
          thenExpr.getStartLine(),
          thenExpr.getStartColumn(),
          elseExpr.getEndLine(),
          elseExpr.getEndColumn(),
          getErrorMessage(1, sThenTypeName, sElseTypeName));
        node.setAttribute("ERROR", err);
        return ICheckerType.TRUE;
      }// else can be only numeric vs. non-numeric types or non-numerics
      // filter case: arrays vs. anything
      // we don't analyse such cases
      return null;
    }
  }
}
