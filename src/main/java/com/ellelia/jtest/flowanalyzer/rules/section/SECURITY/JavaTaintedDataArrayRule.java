/*
 * Supplies the array variant of the tainted data rule: getEnforcer wires matchers built from the
 * parameters into a TaintedDataArrayRuleEnforcer, and the rule offers four message patterns rather
 * than one.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataArrayRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.Messages;

/**
 * Array tainted data rule.
 */
public class JavaTaintedDataArrayRule extends ParameterizableJavaTaintedDataRule {

  public JavaTaintedDataArrayRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap parameters ) {
    return new TaintedDataArrayRuleEnforcer( getMatchersBundle( parameters ), parameters, this );
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // A new array is built on each call, so a caller that changes the returned array does not
    // affect later calls.
    return new String[] { Messages.TaintedDataArrayRule_MessagePattern,
      Messages.TaintedDataArrayRule_MessagePattern_1,
      Messages.TaintedDataArrayRule_MessagePattern_2,
      Messages.TaintedDataArrayRule_MessagePattern_3 };
  }

  @Override
  protected void setDefaultSecurityParameters( ParameterizableMap ruleParams ) {
    // Passes false to the shared defaults helper, overriding the base rule, which passes true.
    RuleParametersUtils.setDefaultJtestSecurityParameters( this, ruleParams, false );
  }
}
