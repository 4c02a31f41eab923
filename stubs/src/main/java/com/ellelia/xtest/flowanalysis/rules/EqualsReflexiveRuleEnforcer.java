/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on equals methods that return false for the object itself. PLAIN
 * STAND-IN: following this and the argument as one object to the returned result is the engine's
 * own logic, which is not rebuilt here. The enforcer walks every path of each method and reports
 * nothing.
 */
public abstract class EqualsReflexiveRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  protected EqualsReflexiveRuleEnforcer( ParameterizableMap params ) {
    super( params, null );
  }
}
