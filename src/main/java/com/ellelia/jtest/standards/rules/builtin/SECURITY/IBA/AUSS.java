package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Implementation of the AUSS rule
 */
public class AUSS extends LicensedJavaRule {

  public AUSS(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Flags strings that contain a SELECT * query. Literals are read directly. String-typed infix
   * expressions are folded first, so "SELECT" + " *" is checked as "SELECT *" even though neither
   * operand matches alone.
   */
  private final static class SplatChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {

      // Initialize a null string variable
      Object strRep = null;

      // Get the String representation of a String Literal
      if (javanode.getNodeType() == IXASTNode.STRING_LITERAL) {

        // Cast to String Literal
        final IXStringLiteral strLit = (IXStringLiteral) javanode;

        // Get the String
        strRep = strLit.getLiteralValue();
      }

      // Get the String representation of an String Expression
      else if (javanode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {

        // Cast to String Expression
        final IXInfixExpression infixExpr = (IXInfixExpression) javanode;

        // Get the type of the expression
        IXTypeBinding tbind = infixExpr.resolveTypeBinding();

        //Check if the resolved type is not null and equal to type String.
        if (!isNullBinding(tbind) && IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName())) {

          //Simplification of a (string) constant expression using Jtest API
          strRep = ExprEvaluateUtil.evaluateString(infixExpr);
        } else {
          //Return the constant expression is not String which is no requirement of AUSS
          return ICheckerType.FALSE;
        }
      }

      // Check to see if the string is a valid string or not
      if (!(strRep instanceof String)) {
        // Anything that did not yield a String value gives no report.
        return ICheckerType.FALSE;
      }

      // Now check the SQL string
      if (isValidRegExp(SELECT_SPLAT, (String) strRep, true)) {
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }

  /**
   * Reports one error, at the position of the first node handed in.
   */
  private final class SplatError implements IJavaErrorDisplay {
    /**
     * @see IJavaErrorDisplay#getErrors(List, Node)
     */
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {

      // Get the error
      final JtestError err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1));

      // Return the error
      return toJtestErrorArray(err);
    }
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new SplatChecker());
    head_node.setErrorDisplay(new SplatError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // The checker runs on every string literal and infix expression node.
    return HEAD_NODES;
  }

  /**
   * SELECT followed by any run of whitespace, including none, then an asterisk. "SELECT *",
   * "SELECT\t\t*" and "SELECT*" all fit.
   */
  private static final String SELECT_SPLAT = "SELECT(\\s)*\\*";

  // string literal and infix expression nodes
  private static final int[] HEAD_NODES = { IXASTNode.STRING_LITERAL, IXASTNode.INFIX_EXPRESSION };

}
