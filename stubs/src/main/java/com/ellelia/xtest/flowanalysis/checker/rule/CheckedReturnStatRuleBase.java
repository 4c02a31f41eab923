/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals, unreachable code and return values), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The rule on return values of calls that must be checked. PLAIN STAND-IN: following a returned
 * status to the end of its path and telling whether it was checked is the engine's own logic,
 * which is not rebuilt here. The enforcer walks every path of each method and reports nothing.
 */
public abstract class CheckedReturnStatRuleBase extends Rule {

  protected CheckedReturnStatRuleBase( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * Whether the rule may give its messages in their former wording, as the test configuration asks.
   */
  protected boolean canUseLegacyMessages() {
    return FAGlobalProperties.INSTANCE.isLegacyMessagesForRuleEnabled( getRuleDescription().getRuleId() );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
