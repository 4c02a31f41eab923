/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.backward.array.IBoundsCheckingRuleExtension;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The base of the rules that check values against bounds (array indexes). PLAIN STAND-IN: the
 * bounds check (the interval of each index value along a path, compared with the array's length)
 * is the engine's own logic, which is not rebuilt here. The enforcer walks every path of each
 * method and reports nothing.
 */
public abstract class AbstractBoundsCheckingRule extends Rule {

  /**
   * Gives a bounds rule its parameters and its extension when the rule is enforced.
   */
  public interface IExtensionStrategy {

    ParameterizableMap createRuleParameters( Rule rule );

    IBoundsCheckingRuleExtension getExtension( String sCompleteId, ParameterizableMap params );
  }

  protected AbstractBoundsCheckingRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * The enforcer of the rule with the given extension.
   */
  protected IRuleEnforcer createBoundsCheckingEnforcer( ParameterizableMap params, IBoundsCheckingRuleExtension extension ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
