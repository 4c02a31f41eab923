/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals, unreachable code and return values), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The rules on objects that equals finds equal while their hash codes differ (or the other way
 * round, as the subclass's flag says); the language's subclass names the two methods. PLAIN
 * STAND-IN: comparing what the two methods compute on the same objects is the engine's own
 * logic, which is not rebuilt here. The enforcer walks every path of each method and reports
 * nothing.
 */
public abstract class AbstractEqualHashCodesRule extends Rule {

  protected AbstractEqualHashCodesRule( String sAnalyzerId, IRuleDescription ruleDescription, boolean bHashCodesShouldBeDifferent ) {
    super( sAnalyzerId, ruleDescription );
  }

  public abstract String getEqualsMethodName();

  public abstract String getHashCodeMethodName();

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
