/*
 * Flags an assertion call whose boolean argument is any infix expression, so assertTrue(a < b) is
 * reported, while assertTrue(x != null) and a non-infix argument such as assertTrue(flag) are not.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.List;

public class ASAT extends AbstractAssertParameterRule {

  public ASAT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  List<JtestError> checkMethod(IXMethodInvocation methInv) {
    IXExpression booleanArgument = getBooleanArgument(methInv);
    if (isInfixExpression(booleanArgument)) {
      IXInfixExpression infix = (IXInfixExpression) booleanArgument;
      if (!isComparisonToNull(infix)) { // null comparisons are allowed
        return getSingleError(methInv.getName(), 1, null);
      }
    }
    return null;
  }
}
