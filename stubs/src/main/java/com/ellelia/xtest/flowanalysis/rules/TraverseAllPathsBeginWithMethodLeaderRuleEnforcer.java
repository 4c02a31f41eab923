/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.analyser.FinishedFlowPath;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IFlowPathElementPointer;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * An enforcer that walks every path of a method from the method's entry (its leader).
 */
public abstract class TraverseAllPathsBeginWithMethodLeaderRuleEnforcer extends SimulationBasedRuleEnforcer {

  private final ParameterizableMap _parameters;
  private final IRuleDescriptor _descriptor;

  protected TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( ParameterizableMap parameters, IRuleDescriptor descriptor ) {
    _parameters = parameters;
    _descriptor = descriptor;
  }

  @Override
  public IRuleDescriptor getDescriptor() {
    return _descriptor;
  }

  public ParameterizableMap getRuleParameters() {
    return _parameters;
  }

  /**
   * A detector that raises nothing of its own: what the enforcer's hooks decide is all.
   */
  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new TraverseAllPathsBeginWithMethodLeaderViolationDetector( this, state );
  }

  @Override
  protected RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory ) {
    return new RuleState( this, startingPath, trackedSetFactory );
  }

  /**
   * A violation with the numbers of the path elements to be shown as important.
   */
  public static class TraverseAllPathsBeginWithMethodLeaderViolation extends Violation {

    private static final long serialVersionUID = 1L;

    private final Set<Integer> _importantPoints;

    public TraverseAllPathsBeginWithMethodLeaderViolation( FinishedFlowPath path, IFlowPathElementPointer beginning,
                                                          IRuleEnforcer ruleEnforcer, String sMessage, Set<Integer> importantPoints ) {
      super( path, beginning, ruleEnforcer, sMessage, 'P' );
      _importantPoints = importantPoints == null ? Collections.<Integer>emptySet() : new TreeSet<Integer>( importantPoints );
    }

    @Override
    public Set<Integer> getImportantPoints() {
      return Collections.unmodifiableSet( _importantPoints );
    }
  }

  /**
   * The detector of such an enforcer.
   */
  public static class TraverseAllPathsBeginWithMethodLeaderViolationDetector extends ViolationDetector {

    protected TraverseAllPathsBeginWithMethodLeaderViolationDetector( RuleState state ) {
      super( null, state );
    }

    protected TraverseAllPathsBeginWithMethodLeaderViolationDetector( SimulationBasedRuleEnforcer enforcer, RuleState state ) {
      super( enforcer, state );
    }

    /**
     * A violation on the whole path so far, showing the given elements as important; the path goes
     * on.
     */
    public void violateAndContinueFlow( String sMessage, Set<Integer> importantPoints ) {
      FlowPath path = getPath().clone();
      FinishedFlowPath finished = new FinishedFlowPath( path );
      addViolation( new TraverseAllPathsBeginWithMethodLeaderViolation( finished, path.getViolationBeginningPointer(),
          getEnforcer(), sMessage, importantPoints ) );
    }
  }
}
