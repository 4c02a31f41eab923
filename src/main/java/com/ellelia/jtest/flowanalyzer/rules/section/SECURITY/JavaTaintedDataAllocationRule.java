/*
 * Supplies the tainted data allocation rule: getEnforcer builds a
 * TaintedDataAllocationRuleEnforcer from the matchers derived from the given parameters, the
 * parameters themselves, a global propagation model stream looked up by name from the built-in
 * provider, and this rule as its descriptor. Default security parameters are filled in with the
 * flag false, whereas the shared base class passes true.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataAllocationRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * Tainted data allocation rule.
 */
public class JavaTaintedDataAllocationRule extends ParameterizableJavaTaintedDataRule {

  public JavaTaintedDataAllocationRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap parameters ) {
    return new TaintedDataAllocationRuleEnforcer( getMatchersBundle( parameters ), parameters,
      FABuiltinRulesProvider.getGlobalModelStream( "security-tdalloc-propagation.xml" ), this );
  }

  @Override
  protected void setDefaultSecurityParameters( ParameterizableMap ruleParams ) {
    RuleParametersUtils.setDefaultJtestSecurityParameters( this, ruleParams, false );
  }
}
