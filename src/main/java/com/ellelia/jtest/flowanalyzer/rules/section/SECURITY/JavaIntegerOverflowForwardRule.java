/*
 * Integer-overflow forward rule set up for Java. The constructor passes a true flag and the
 * validating-methods table name with its type and method column names to the superclass.
 * getFactory joins the custom tainted-data factory and the built-in factory for this rule's id
 * into one composite. Default security parameters come from the shared Jtest helper.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.IntegerOverflowForwardRule;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.security.CompositeTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

public class JavaIntegerOverflowForwardRule extends IntegerOverflowForwardRule {

  public JavaIntegerOverflowForwardRule(String sAnalyzerId, IRuleDescription description) {
    // The table and column names come from Messages, so they match the shared rule configuration
    // strings.
    super(sAnalyzerId, description, true, Messages.VALIDATING_METHODS_TABLE_NAME,
        Messages.TYPE_COLUMN_NAME, Messages.METHOD_COLUMN_NAME);
  }

  @Override
  protected final AbstractTaintedDataModelFactory getFactory() {
    // A fresh composite is built on each call, listing the custom factory before the built-in one
    // chosen by this rule's id.
    AbstractTaintedDataModelFactory factory =
        new CompositeTaintedDataModelFactory(new AbstractTaintedDataModelFactory[] {
            ParameterizableCustomTaintedDataRule.getCustomFactory(),
            FABuiltinRulesProvider.createTaintedDataModelFactory(getRuleDescription().getRuleId())});
    return factory;
  }

  @Override
  protected void setDefaultSecurityParameters(ParameterizableMap params) {
    // Delegates to the shared helper with this rule and a false flag instead of setting defaults
    // here.
    RuleParametersUtils.setDefaultJtestSecurityParameters(this, params, false);
  }


}
