/*
 * Describes the validate-dangerous-data rule: it supplies the message patterns and default cause
 * and point texts, creates the enforcer, and adds the parameters the enforcer reads.
 * getRuleParametersMap builds on the base parameters, then adds the default security parameters,
 * the safe-methods list and the tainting-methods list from the test configuration.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public class ValidateDangerousDataSecurityRule extends CompositeRule {

  /**
   * Key of the safe-methods list, read by
   * ValidateDangerousDataRuleEnforcer.createValidationMethodsMatcher.
   */
  public static final String SAFE_METHODS_PARAMETER = "safeMethods";

  public ValidateDangerousDataSecurityRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // The enforcer formats element 0 of this array with the cause method name.
    return new String[] { Messages.SECURITY_VPPD_TAINTED_DATA_ENCAPSULATED };
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.SECURITY_VPPD_CAUSE;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.SECURITY_VPPD_POINT;
  }

  @Override
  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    // A new enforcer is built for each call, so matchers reflect the parameters passed in.
    return new ValidateDangerousDataRuleEnforcer(params, this);
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap params = super.getRuleParametersMap();
    RuleParametersUtils.setDefaultJtestSecurityParameters(this, params, false);

    RuleTestConfigParamsReader.addListParamFromTestConfig(this, params, SAFE_METHODS_PARAMETER, false);
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig(this, params, "taintingMethods", false); //$NON-NLS-1$
    return params;
  }

}
