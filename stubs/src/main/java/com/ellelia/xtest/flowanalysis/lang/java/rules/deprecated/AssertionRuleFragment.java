/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: fragment-based Java rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState.TrackedSetPack;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;

/**
 * Fails when a matched call is made on an object with an argument taken from that same object.
 */
public class AssertionRuleFragment {

  private final String _sName;
  @SuppressWarnings( "rawtypes" )
  private final IMethodCallMatcher _matcher;

  @SuppressWarnings( "rawtypes" )
  public AssertionRuleFragment( String sName, IMethodCallMatcher matcher ) {
    _sName = sName;
    _matcher = matcher;
  }

  /**
   * The pack of the call's target object when the call matches and one of its arguments is
   * followed as taken from that object, else null.
   */
  public TrackedSetPack findFailure( IMethodCall call, RuleState state ) {
    if( !StateManagingRuleFragment.match( _matcher, call, state ) ) {
      return null;
    }
    Region target = StateManagingRuleFragment.getRegion( call.getTargetObject(), state );
    TrackedSetPack pack = target == null ? null : state.getTrackedSetPack( StateManagingRuleFragment.ORIGIN, target );
    if( pack == null ) {
      return null;
    }
    for( ISimpleExpression parameter : call.getParameters() ) {
      Region region = StateManagingRuleFragment.getRegion( parameter, state );
      if( region != null && pack.containRegion( StateManagingRuleFragment.TRACKED, region ) ) {
        return pack;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return _sName;
  }
}
