/*
 * Flags an assertion call whose boolean argument is a plain two-operand == or != comparison, such
 * as assertTrue(a == b), leaving comparisons against null alone; checkMethod returns null when
 * there is nothing to report.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.List;

public class AEAT extends AbstractAssertParameterRule {
  /**
   * Constructor for the rule from XML.
   * 
   * @param ruleTemplate contents from XML
   */
  public AEAT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  List<JtestError> checkMethod(IXMethodInvocation methInv) {
    IXExpression booleanArgument = getBooleanArgument(methInv);
    if (!isInfixExpression(booleanArgument)) {
      return null;
    }
    IXInfixExpression infix = (IXInfixExpression) booleanArgument;
    if (isComparisonToNull(infix)) { // allow these
      return null;
    }
    // Chains such as a == b == c carry extended operands and are skipped, so only single
    // comparisons are flagged.
    if (infix.hasExtendedOperands()) {
      return null;
    }
    if (IXInfixExpression.Operator.EQUALS.equals(infix.getOperator()) ||
        IXInfixExpression.Operator.NOT_EQUALS.equals(infix.getOperator())) {
      return getSingleError(methInv.getName(), 1, null);
    }
    return null;
  }
}
