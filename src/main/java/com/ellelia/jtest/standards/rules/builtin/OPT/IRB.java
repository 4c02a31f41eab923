/*
 * Flags a plain assignment that copies one array element to another inside a for loop when both
 * index expressions use a variable declared in that loop's initializer, such as store[i] =
 * array[i]. The checker first filters on the assignment's shape and on an enclosing for statement.
 * It then collects identifiers from each side's index and from the loop's declared variables, and
 * reports on the first shared name.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Do not use equals to assign one array to another when both arrays use the
 * same index.
 * 
 * <pre>
 * <b>Example</b>
 * 
 * This code violates the rule because it uses the same index in the array to which 
 * assignment is being made as it does in the one being assigned from.
 *  public void myMethod ( int array[], int store[] )
 *  {
 *      for ( int i=0; i < array.length; i++ ) {
 *          store[i] = array[i];
 *      }
 *  }
 * 
 * Using <code>System.arraycopy</code> is much more efficient than 
 * using a loop for copying elements of an array.
 *  
 * </pre>
 */
public class IRB extends JavaRule {

  /**
   * @param ruleTemplate the template for this rule
   */
  public IRB(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // assignments
    return (new int []{IXASTNode.ASSIGNMENT});
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXAssignment assignment = (IXAssignment)javaNode;
      // Compound operators such as += are skipped, so store[i] += array[i] is never reported.
      if (!assignment.getOperator().equals(IXAssignment.Operator.ASSIGN))
        return FALSE;

      IXExpression leftHandSide = assignment.getLeftHandSide();
      IXExpression rightHandSide = assignment.getRightHandSide();
      // both sides must be array accesses
      if (leftHandSide.getNodeType() != IXASTNode.ARRAY_ACCESS || rightHandSide.getNodeType() != IXASTNode.ARRAY_ACCESS)
        return FALSE;

      // Only the nearest enclosing for statement is used, so in nested loops only the inner loop's
      // declared variables are compared against the indices.
      IXForStatement enclosingFor = assignment.getEnclosingNode(IXASTNode.FOR_STATEMENT);
      if (enclosingFor == null)
        return FALSE;

      List<String> leftVariables = collectVariables((IXArrayAccess)leftHandSide);
      List<String> rightVariables = collectVariables((IXArrayAccess)rightHandSide);

      // An empty list means the index had no usable names, for example a literal, a method call or
      // i - 1, and such accesses are never reported.
      if (leftVariables.isEmpty() || rightVariables.isEmpty())
        return FALSE;

      // A loop that only assigns an existing variable, as in for (i = 0; ...), yields no names
      // here and so is not reported.
      List<String> forLoopInitializers = collectLoopInitializers(enclosingFor);

      if (forLoopInitializers.isEmpty())
        return FALSE;

      // Names are compared by identifier text, not by binding. With store[i + off] = array[i] and
      // a loop declaring i, the left list is [i, off], the right list is [i], and i matches.
      for (String value : forLoopInitializers) {
        if (leftVariables.contains(value) && rightVariables.contains(value)) {
          // The position is the assignment operator, and only one error is stored per assignment
          // even if several loop variables match.
          node.setAttribute("ERROR", new JtestError(getPosition(assignment.getXOperator()), getErrorMessage(1)));
          return TRUE;
        }
      }
      return FALSE;
    }

    private List<String> collectLoopInitializers(IXForStatement forStatement) {
      List<String> forLoopInitializers = new ArrayList<String>();
      List<IXExpression> initializers = forStatement.initializers();
      for (IXExpression initializer : initializers) {
        // Only declaration initializers contribute. Every fragment counts, so for (int i = 0, j =
        // 0; ...) yields both i and j.
        if (initializer.getNodeType() == IXASTNode.VARIABLE_DECLARATION_EXPRESSION) {
          IXVariableDeclarationExpression initializerExpr = (IXVariableDeclarationExpression)initializer;
          List<IXVariableDeclarationFragment> fragments = initializerExpr.fragments();
          for (IXVariableDeclarationFragment fragment : fragments) {
            forLoopInitializers.add(fragment.getName().getIdentifier());
          }
        }
      }
      return forLoopInitializers;
    }

    /**
     * Returns the identifiers of local variables and parameters used in the index. The index must
     * be either a bare name or a sum of terms. Field names and other terms are left out.
     */
    private List<String> collectVariables(IXArrayAccess arrayAccess) {
      List<String> variables = new ArrayList<String>();
      // The node type is tested on the unstripped index, so a fully parenthesized index such as
      // a[(i)] matches neither branch and yields an empty list.
      if (arrayAccess.getIndex().getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression infixExpression = (IXInfixExpression)(arrayAccess.getIndex().getRidOfParenthesizedExpression());
        // Any operator other than plus makes the whole access ineligible. Constant terms in a sum,
        // as in i + 1, are ignored, and the named terms still count.
        if (!infixExpression.getOperator().equals(IXInfixExpression.Operator.PLUS))
          return Collections.emptyList();

        List<IXExpression> allOperands = infixExpression.getAllOperands();
        for (IXExpression operand : allOperands) {
          IXExpression plainOperand = operand.getRidOfParenthesizedExpression();
          int nodeType = plainOperand.getNodeType();
          if (nodeType == IXASTNode.SIMPLE_NAME) {
            IXSimpleName operandSN = (IXSimpleName)plainOperand;
            if (operandSN.isVariable() || operandSN.isParameter())
              variables.add(operandSN.getIdentifier());
          }
        }
        return variables;
      }
      else if (arrayAccess.getIndex().getNodeType() == IXASTNode.SIMPLE_NAME) {
        IXSimpleName sName = (IXSimpleName)arrayAccess.getIndex();
        if (sName.isVariable() || sName.isParameter())
          variables.add(sName.getIdentifier());
      }
      return variables;
    }
  }
 
}
