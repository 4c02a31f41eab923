/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: thread rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The rule on a lock taken again while it is held. PLAIN STAND-IN: following the locks held along
 * a path is the engine's own logic, which is not rebuilt here. Its enforcer walks every path of
 * each method and reports nothing.
 */
public abstract class DoubleLockRule extends Rule {

  protected DoubleLockRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
