/*
 * Flags an assertion whose boolean condition is negated and suggests the opposite assertion method
 * instead, while infix comparisons against null are exempt.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public class ANBA extends AbstractAssertParameterRule {
  public ANBA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  List<JtestError> checkMethod(IXMethodInvocation methInv) {
    IXExpression booleanArgument = getBooleanArgument(methInv);
    IXExpression booleanExpression = RulesUtil.findExpression(booleanArgument);
    // No expression found in the argument means there is nothing to check.
    if (booleanExpression == null) {
      return null;
    }

    if (!hasNegation(booleanExpression)) {
      return null; // no problem
    }
    // The null-comparison exemption tests the original argument, not the expression found from it.
    if (isInfixExpression(booleanArgument)) {
      IXInfixExpression infix = (IXInfixExpression) booleanArgument;
      if (isComparisonToNull(infix)) { // allow these
        return null;
      }
    }

    IXSimpleName name = methInv.getName();
    String sName = methInv.getName().getIdentifier();
    // The suggestion is the opposite method: assertTrue(!done) suggests assertFalse, and any other
    // name, such as assertFalse, suggests assertTrue.
    String sError = "assertTrue".equals(sName) ? "assertFalse" : "assertTrue";
    return getSingleError(name, 1, sError);
  }
}
