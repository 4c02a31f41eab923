package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Reports bitwise &amp; and | operators applied to boolean operands.
 * <br><br><b>BuiltIn location:</b>
 * <blockquote><pre>com\parasoft\jtest\standards\rules\builtin\PB\ABBO.java</pre></blockquote>
 * 
 */
@Deprecated
public class ABBO extends JavaRule {

  /**
   * Constructs the rule.
   * @param ruleTemplate template to use when creating the Rule object.
   */
  public ABBO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Perform build steps including for the rule.  The build steps are used to construct
   * a rule that evaluates an AST tree.
   * @param headNode a node representing the root for evaluation.
   */
  protected void build(Node headNode) {
    headNode.setNodeChecker(new BitwiseChecker());
    headNode.setErrorDisplay(new BitwiseError());
  }

  /**
   * Get an array of types of java nodes that can be used as the starting
   * node when evaluating an AST.  It may be that more than
   * one type of node can be used as the starting node.
   * @return array containing node types to start an evaluation with
   * @see com.ellelia.jtest.parser.api.java.IXNodeType
   **/
  protected int[] getHeadNodeTypes() {
    // Only infix expressions are used, because check casts every head node to IXInfixExpression
    // with no test.
    return INFIX_EXPRS;
  }

  //The current node contains just the infix expression.  Rather than
  //searching the node's child list, a constant can be used to get
  //the node type.
  private static final int[] INFIX_EXPRS = { IXASTNode.INFIX_EXPRESSION };

  /**
   * Nested class used to determine a rule's validity.
   */
  private static final class BitwiseChecker implements IJavaNodeChecker {
    /**
     * Evaluate the passed in java node to determine if a rule has been broken.
     * @param node the current instance of the graph through which an AST is being evaluated.
     * @param javanode An IXASTNode whose pattern will be evaluated.
     * @return type indicating validity.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // Both operands must be boolean, primitive or java.lang.Boolean in any mix. For example,
      // flag & Boolean.TRUE is reported.
      IXInfixExpression infixExpr = (IXInfixExpression) javanode;
      boolean lBoolean = false;

      IXInfixExpression.Operator oper = infixExpr.getOperator();
      // Any other operator returns before an operand type is resolved.
      if (!IXInfixExpression.Operator.AND.equals(oper)
          && !IXInfixExpression.Operator.OR.equals(oper)) {
        return ICheckerType.FALSE; //operator is not & or |
      }

      IXExpression lhs = infixExpr.getLeftOperand();
      IXExpression rhs = infixExpr.getRightOperand();
      IXTypeBinding lType = lhs.resolveTypeBinding();
      IXTypeBinding rType = rhs.resolveTypeBinding();

      // The primitive is matched by its simple name and the wrapper by its qualified name.
      if (IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(lType.getName())
          || IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(lType.getQualifiedName()))
      {
        lBoolean = true;
      }

      if ((IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(rType.getName()) || IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(rType.getQualifiedName()))
          && lBoolean)
      {
        // BitwiseError reads this attribute to pick message 1 for & or 2 for |. The key and the
        // stored type must stay in step.
        node.setAttribute(OPERATOR, oper);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  /**
   * Nested class which actually produces a list of errors.
   */
  private final class BitwiseError implements IJavaErrorDisplay {
    /**
     * Get a list of IJtestError objects using the list of matches.
     * @param javanodes a list of the matched java nodes.
     * @param node a node from which the error display data can be gathered.
     * @return List containing errors to be displayed.
     */
    public java.util.List<IJtestError> getErrors(java.util.List<IXASTNode> javanodes,
                                                 Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      JtestError err;
      IXInfixExpression.Operator oper = (IXInfixExpression.Operator) node.getAttribute(OPERATOR);
      // Any operator other than AND gets message 2. check only stores AND or OR.
      if (IXInfixExpression.Operator.AND.equals(oper)) {
        // One error per match, placed on the first matched node.
        err = new JtestError(getPosition((IXASTNode) javanodes.get(0)), getErrorMessage(1));
      } else {
        err = new JtestError(getPosition((IXASTNode) javanodes.get(0)), getErrorMessage(2));
      }
      return toJtestErrorArray(err);
    }
  }

  private static final String OPERATOR = "OPERATOR";
}
