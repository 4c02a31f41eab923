/*
 * Adds no behaviour to PropRule; its only constructor passes the rule template straight through.
 */
package com.ellelia.jtest.standards.rules.prop;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Base class for parametrized prop rules.
 */
public abstract class AbstractParametrizedPropRule extends PropRule {

  protected AbstractParametrizedPropRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

}
