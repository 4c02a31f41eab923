/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;

/**
 * Looks at each element of a path, before the rule's violation detector does, for the points where
 * the rule's search begins (suspicious points), and notes them on the state of the path.
 */
public abstract class SuspiciousPointMatcher {

  private RuleState _state;

  protected SuspiciousPointMatcher( RuleState state ) {
    _state = state;
  }

  public RuleState getState() {
    return _state;
  }

  /**
   * The path being walked now (a fork gives each branch its own state).
   */
  protected void setState( RuleState state ) {
    _state = state;
  }

  public FlowPath getPath() {
    return _state.getPath();
  }

  /**
   * Called before the element is simulated; false ends the path here.
   */
  public boolean preSimulation( IPathElement element ) {
    return true;
  }

  /**
   * Called after the element is simulated.
   */
  public void postSimulation( IPathElement element ) {
  }
}
