/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: forward rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.SuspiciousPointMatcher;

/**
 * The suspicious-point matcher of a forward rule: it goes along the same path as the rule's
 * violation detector, which hands it each element first. This one finds no point; rules that
 * start their search somewhere override its pre- and post-simulation.
 */
public class ForwardSuspiciousPointMatcher extends SuspiciousPointMatcher {

  protected ForwardSuspiciousPointMatcher( RuleState state ) {
    super( state );
  }

  void follow( RuleState state ) {
    setState( state );
  }
}
