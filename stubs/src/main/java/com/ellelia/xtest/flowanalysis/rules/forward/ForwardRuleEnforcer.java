/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: forward rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.SuspiciousPointMatcher;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * A rule enforcer that goes forward along every path of a method from its entry: at each element
 * its suspicious-point matcher looks first (where the search begins), then its violation detector
 * (a ForwardViolationDetector, which hands the elements to the matcher).
 */
public abstract class ForwardRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  protected ForwardRuleEnforcer( ParameterizableMap parameters, IRuleDescriptor descriptor ) {
    super( parameters, descriptor );
  }

  /**
   * The matcher of the points where the rule's search begins, on the path of the state.
   */
  protected SuspiciousPointMatcher createSuspiciousPointMatcher( RuleState state ) {
    return new ForwardSuspiciousPointMatcher( state );
  }

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new ForwardViolationDetector( state );
  }
}
