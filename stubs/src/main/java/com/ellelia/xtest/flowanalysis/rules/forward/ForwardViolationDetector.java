/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: forward rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.SuspiciousPointMatcher;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer.TraverseAllPathsBeginWithMethodLeaderViolationDetector;

/**
 * The violation detector of a forward rule. It hands each element to the rule's suspicious-point
 * matcher first (on the path being walked now); subclasses call this before their own checks.
 */
public class ForwardViolationDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {

  private final SuspiciousPointMatcher _matcher;

  protected ForwardViolationDetector( RuleState state ) {
    super( state );
    _matcher = ( (ForwardRuleEnforcer)getEnforcer() ).createSuspiciousPointMatcher( state );
  }

  @Override
  public boolean preSimulation( IPathElement element ) {
    follow();
    return _matcher.preSimulation( element );
  }

  @Override
  public void postSimulation( IPathElement element ) {
    follow();
    _matcher.postSimulation( element );
  }

  private void follow() {
    if( _matcher instanceof ForwardSuspiciousPointMatcher ) {
      ( (ForwardSuspiciousPointMatcher)_matcher ).follow( getState() );
    }
  }
}
