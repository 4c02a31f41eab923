/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on equals methods that return true for a null argument. PLAIN STAND-IN:
 * following the argument's null value to the returned result is the engine's own logic, which is
 * not rebuilt here. The enforcer walks every path of each method and reports nothing.
 */
public abstract class EqualsNullRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  protected EqualsNullRuleEnforcer( ParameterizableMap params ) {
    super( params, null );
  }
}
