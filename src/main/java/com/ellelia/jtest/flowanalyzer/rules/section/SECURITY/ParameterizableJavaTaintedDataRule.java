/*
 * Common base for the Java tainted data rules in this package, built on AbstractTaintedDataRule.
 * It picks its tainted data model factory by the rule's original id and sets the Jtest security
 * defaults with the flag true. The allocation and array rules override those defaults to pass
 * false.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractTaintedDataRule;
import com.ellelia.xtest.flowanalysis.rules.URuleId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

/**
 * Java tainted data common rule to be extended by other tainted data rules.
 */
public class ParameterizableJavaTaintedDataRule extends AbstractTaintedDataRule {

  public ParameterizableJavaTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * Lets subclasses pass bNumericalDataTainted on to the base, while the public constructor uses
   * the two-argument base constructor.
   */
  protected ParameterizableJavaTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription, boolean bNumericalDataTainted ) {
    super( sAnalyzerId, ruleDescription, bNumericalDataTainted );
  }

  /**
   * The factory is looked up by the original rule id that URuleId reports for this rule's
   * description, not by the description itself.
   */
  protected AbstractTaintedDataModelFactory getFactory() {
    IRuleDescription ruleDescription = getRuleDescription();
    String sOriginalRuleId = URuleId.getOriginalRuleId( ruleDescription );
    return FABuiltinRulesProvider.createTaintedDataModelFactory( sOriginalRuleId );
  }

  protected void setDefaultSecurityParameters( ParameterizableMap ruleParams ) {
    RuleParametersUtils.setDefaultJtestSecurityParameters( this, ruleParams, true );
  }
}
