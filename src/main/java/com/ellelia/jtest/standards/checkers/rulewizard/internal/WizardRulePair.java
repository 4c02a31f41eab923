/*
 * Immutable holder that ties a webtool rule to the single enforcer at the same index of the
 * enforcer's arrays, as built by the execution store.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import webtool.wizard.SingleEnforcer;

import wizard.rule.Rule;

public class WizardRulePair {
  
  private final Rule _rule;
  private final SingleEnforcer _singleEnforcer;
  
  public WizardRulePair(Rule rule, SingleEnforcer singleEnforcer) {
    _rule = rule;
    _singleEnforcer = singleEnforcer;
  }

  public final SingleEnforcer getSingleEnforcer() {
    return _singleEnforcer;
  }

  public final Rule getWizardRule() {
    return _rule;
  }
}
