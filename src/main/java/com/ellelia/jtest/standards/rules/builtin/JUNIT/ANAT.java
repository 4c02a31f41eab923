/*
 * Flags an assertion call whose boolean argument is a simple equals or not-equals comparison, as
 * judged by isSimpleEqualsOrNotEquals with its flag set to true; when getBooleanArgument yields
 * null, nothing is reported.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.List;

public class ANAT extends AbstractAssertParameterRule {

  public ANAT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  List<JtestError> checkMethod(IXMethodInvocation methInv) {
    IXExpression arg = getBooleanArgument(methInv);
    if (arg != null) {
      if (isSimpleEqualsOrNotEquals(arg, true)) {
        return getSingleError(methInv.getName(), 1, null);
      }
    }
    return null;
  }
}
