package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

/**
 * Minimum and maximum number of switch cases
 *        
 *******************
 * Summary:
 *       Max number of cases and Min number of cases in a *switch* statement or expression.
 *       
 * Illegal Example:
 *       <pre>
 *       class A {
 *        public void method() {
 *           switch(a) {
 *             default:
 *           }
 *        }
 *      }
 *      </pre>
 *    
 */
public class SMC extends AbstractParameterizedRule {
  
  public SMC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    // Both bounds are read from the rule's stored parameters when the rule is built, before any
    // switch is checked.
    _minCases = UInteger.parseInt(getStringStoreValue(MIN_CASES));
    _maxCases = UInteger.parseInt(getStringStoreValue(MAX_CASES));
    
    headNode.setNodeChecker(new SwitchStatementChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }


  public static final String MIN_CASES = "MIN_CASES";
  public static final String MAX_CASES = "MAX_CASES";

  /**
   * {@inheritDoc}
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Checks the number of cases in a switch
   */
  private class SwitchStatementChecker implements IJavaNodeChecker {
    /**
     * HEAD_NODES holds only node types SWITCH_STATEMENT and SWITCH_EXPRESSION, so every node that
     * is not a switch statement is handled as a switch expression.
     */
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
      int errIndex = 0;
      int casesSize;
      final IXSyntaxKeyword switchKeyword;
      
      if (javaNode.getNodeType() == IXASTNode.SWITCH_STATEMENT) { // switch statement
        final IXSwitchStatement switchStatement = (IXSwitchStatement)javaNode;
        casesSize = switchStatement.cases().size();
        switchKeyword = switchStatement.getSwitchKeyword();
      } else {
        final IXSwitchExpression switchExpression = (IXSwitchExpression)javaNode;
        casesSize = switchExpression.cases().size();
        switchKeyword = switchExpression.getSwitchKeyword();
      }
      
      // The minimum is checked first and both bounds are inclusive. For example, with min 2 and
      // max 10, 1 case gives error 1, 11 cases give error 2, and 2 to 10 cases pass.
      errIndex = casesSize < _minCases ? 1 : casesSize > _maxCases ? 2 : errIndex;
      if (errIndex != 0) {
        // The error is placed on the switch keyword and its message includes the actual case
        // count.
        node.setAttribute("ERROR", new JtestError(getPosition(switchKeyword), getErrorMessage(errIndex, Integer.valueOf(casesSize))));
        return ICheckerType.TRUE;
      }
     
      return ICheckerType.FALSE;
    }  
  }
  
  ///////////////////////////////////////////////
  // Implementation Details
  ///////////////////////////////////////////////
  
  private static final int[] HEAD_NODES = { IXASTNode.SWITCH_STATEMENT, IXASTNode.SWITCH_EXPRESSION }; // switch statements and switch expressions
  private int _minCases = 0;
  private int _maxCases = 0;
}
