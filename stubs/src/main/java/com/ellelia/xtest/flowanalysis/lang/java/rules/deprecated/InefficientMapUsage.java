/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: fragment-based Java rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated;

import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState.TrackedSetPack;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * An enforcer built from rule fragments: on each path, the state-managing fragments start and pass
 * on the following of values taken from an object (at the exit of the calls they match), and an
 * assertion fragment reports a matched call made on an object with an argument taken from it. The
 * violation's path starts at the call that first took a value from the object. A subclass gives
 * the fragments and the rule (getDescriptor), whose first message pattern is formatted with the
 * call's target object.
 */
public abstract class InefficientMapUsage extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  protected InefficientMapUsage( ParameterizableMap parameters ) {
    super( parameters, null );
  }

  public abstract AssertionRuleFragment[] getAssertionFragments();

  public abstract StateManagingRuleFragment[] getStateManagingFragments();

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new TraverseAllPathsBeginWithMethodLeaderViolationDetector( this, state ) {
      @Override
      public void postSimulation( IPathElement element ) {
        super.postSimulation( element );
        if( element instanceof MethodExit && ( (MethodExit)element ).getThrownTypes().length == 0 ) {
          IMethodCall call = ( (MethodExit)element ).getMethodCall();
          for( StateManagingRuleFragment fragment : getStateManagingFragments() ) {
            if( fragment.match( call, getState() ) ) {
              fragment.manageState( call, getState() );
            }
          }
        } else if( element instanceof MethodEntering ) {
          IMethodCall call = ( (MethodEntering)element ).getMethodCall();
          for( AssertionRuleFragment fragment : getAssertionFragments() ) {
            TrackedSetPack pack = fragment.findFailure( call, getState() );
            if( pack != null ) {
              int iCause = Integer.parseInt( pack.getFlags().get( 0 ) );
              violateAndContinueFlow( UFormat.format( getDescriptor().getErrorMessagePatterns()[0], call.getTargetObject() ), iCause );
              pack.clear();
            }
          }
        }
      }
    };
  }

  /**
   * The assertion fragment of a rule.
   */
  public static class Assertion extends AssertionRuleFragment {

    @SuppressWarnings( "rawtypes" )
    public Assertion( InefficientMapUsage rule, String sName, IMethodCallMatcher matcher ) {
      super( sName, matcher );
    }
  }

  /**
   * The initialization fragment of a rule.
   */
  public static class Initialization extends InitializationRuleFragment {

    @SuppressWarnings( "rawtypes" )
    public Initialization( InefficientMapUsage rule, String sName, IMethodCallMatcher matcher ) {
      super( sName, matcher );
    }
  }
}
