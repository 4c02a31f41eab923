/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.analyser.FinishedFlowPath;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.RegionAssignmentInfo;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;

/**
 * Looks at each element of a path before and after the element is simulated, and raises the
 * rule's violations. It works on the state of the path being walked.
 */
public abstract class ViolationDetector {

  private final SimulationBasedRuleEnforcer _enforcer;
  private SimulationBasedRuleEnforcer.RuleState _state;
  private boolean _bFlowStopped;

  protected ViolationDetector( SimulationBasedRuleEnforcer enforcer, SimulationBasedRuleEnforcer.RuleState state ) {
    _enforcer = enforcer != null ? enforcer : state.getEnforcer();
    _state = state;
  }

  public SimulationBasedRuleEnforcer.RuleState getState() {
    return _state;
  }

  void setState( SimulationBasedRuleEnforcer.RuleState state ) {
    _state = state;
    _bFlowStopped = false;
  }

  boolean isFlowStopped() {
    return _bFlowStopped;
  }

  public FlowPath getPath() {
    return _state.getPath();
  }

  protected SimulationBasedRuleEnforcer getEnforcer() {
    return _enforcer;
  }

  public IRuleDescriptor getDescriptor() {
    return _enforcer.getDescriptor();
  }

  public PathSimulationState getSimulationContext() {
    return _state.getPath().getSimulationContext();
  }

  public void addTracked( Region region ) {
    _state.getDefaultTrackedSet().add( region );
  }

  public boolean isTracked( Region region ) {
    for( TrackedSet set : _state.getTrackedSetsArrayList() ) {
      if( set.contains( region ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * The region is not followed any more: it leaves every tracked set.
   */
  public void regionRemoval( Region region ) {
    for( TrackedSet set : _state.getTrackedSetsArrayList() ) {
      set.remove( region );
    }
  }

  /**
   * Called after an element gave a place a new value when no place holds the region's value any
   * more (the place was the last to refer to it). Detectors that end their tracking there override
   * this; by default the tracked sets are kept as they are.
   */
  public void regionAssignment( Region region, Value value, RegionAssignmentInfo info ) {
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

  /**
   * A violation on the path so far, which then ends.
   */
  public void violate( String sMessage ) {
    violateAndContinueFlow( sMessage, 0 );
    _bFlowStopped = true;
  }

  /**
   * The violation, made by the detector, on the path so far, which then ends.
   */
  public void violate( Violation violation ) {
    addViolation( violation );
    _bFlowStopped = true;
  }

  public void violateAndContinueFlow( String sMessage ) {
    violateAndContinueFlow( sMessage, 0 );
  }

  /**
   * A violation on the path so far, leaving out its first elements; the path goes on.
   */
  public void violateAndContinueFlow( String sMessage, int noOfOmittedElements ) {
    FlowPath path = getPath().clone();
    path.setViolationBeginning( noOfOmittedElements );
    FinishedFlowPath finished = new FinishedFlowPath( path );
    addViolation( new Violation( finished, path.getViolationBeginningPointer(), _enforcer, sMessage, 'P' ) );
  }

  public void addViolation( Violation violation ) {
    _enforcer.addViolation( violation );
  }
}
