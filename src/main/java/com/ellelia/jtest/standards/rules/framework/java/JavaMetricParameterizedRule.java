package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.rules.IRuleParameters;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Metric rule that also contributes additive parameters; subclasses fill ruleParams in
 * createJtestMetricRuleAdditiveParameters.
 */
public abstract class JavaMetricParameterizedRule 
                     extends JavaMetricRule 
                  {

  /**
   * Constructor for rules that have parameterized nodes
   */
  protected JavaMetricParameterizedRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Called when additive parameter options are being built.
   * @param ruleParams  parameters to add to
   */
  public abstract void createJtestMetricRuleAdditiveParameters(IRuleParameters ruleParams);
}
