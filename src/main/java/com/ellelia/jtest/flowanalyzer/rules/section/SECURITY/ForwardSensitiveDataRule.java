/*
 * Sensitive-data rule whose tainted-data model factory is picked by the original rule id resolved
 * from its description. It adds no default security parameters, so the parameter map is used
 * exactly as given.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractSensitiveDataRule;
import com.ellelia.xtest.flowanalysis.rules.URuleId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

public final class ForwardSensitiveDataRule extends AbstractSensitiveDataRule {

  public ForwardSensitiveDataRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  @Override
  protected AbstractTaintedDataModelFactory getFactory() {
    IRuleDescription ruleDescription = getRuleDescription();
    // The factory is looked up by the original id rather than by this description's own id.
    String sOriginalRuleId = URuleId.getOriginalRuleId(ruleDescription);
    return FABuiltinRulesProvider.createTaintedDataModelFactory(sOriginalRuleId);
  }

  @Override
  protected void setDefaultSecurityParameters(ParameterizableMap params) {
    // no operation
  }
}
