/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: fragment-based Java rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState.TrackedSetPack;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;

/**
 * When the target object of a matched call is followed, the value the call returns is followed
 * too, as taken from the same object.
 */
public class PropagationFromTargetObjectToDefinedVariable extends PropagationRuleFragment {

  @SuppressWarnings( "rawtypes" )
  public PropagationFromTargetObjectToDefinedVariable( String sName, IMethodCallMatcher matcher ) {
    super( sName, matcher );
  }

  @Override
  protected void manageState( IMethodCall call, RuleState state ) {
    Region target = getRegion( call.getTargetObject(), state );
    Region result = getRegion( call.getDefinedVariable(), state );
    TrackedSetPack pack = target == null || result == null ? null : state.getTrackedSetPack( TRACKED, target );
    if( pack != null ) {
      pack.addRegion( TRACKED, new Region[] { result } );
    }
  }
}
