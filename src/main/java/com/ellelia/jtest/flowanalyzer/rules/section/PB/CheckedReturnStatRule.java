/*
 * Marks the checked-return-status rule, via the base class hook, as one that does not use legacy
 * messages.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.CheckedReturnStatRuleBase;

public class CheckedReturnStatRule extends CheckedReturnStatRuleBase {
  public CheckedReturnStatRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  protected boolean canUseLegacyMessages() {
    return false;
  }
}
