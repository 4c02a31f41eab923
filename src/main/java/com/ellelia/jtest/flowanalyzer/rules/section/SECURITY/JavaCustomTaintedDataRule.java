/*
 * Custom tainted-data rule that builds its model factory from the language tainted-data models
 * over FalseMatcher. It fills its defaults from the shared security parameter setup, passing true.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.common.matchers.FalseMatcher;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;

public final class JavaCustomTaintedDataRule extends ParameterizableCustomTaintedDataRule {

  public JavaCustomTaintedDataRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  @Override
  protected LanguageTaintedDataModelFactory getLanguageFactory() {
    // A new factory is requested on each call; nothing is cached here.
    return UModels.getTaintedDataModelFactory(FalseMatcher.INSTANCE);
  }

  @Override
  protected void setDefaultSecurityParameters(ParameterizableMap params) {
    // Delegates all default parameter setup to the shared utility, passing this rule and true.
    RuleParametersUtils.setDefaultJtestSecurityParameters(this, params, true);
  }
}
