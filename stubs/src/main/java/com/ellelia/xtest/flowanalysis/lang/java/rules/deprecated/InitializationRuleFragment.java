/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: fragment-based Java rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState.TrackedSetPack;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;

/**
 * Starts following the value a matched call returns, taken from the call's target object. The
 * first such call on an object opens its pack; the pack's flag is the path position of that call.
 */
public class InitializationRuleFragment extends StateManagingRuleFragment {

  @SuppressWarnings( "rawtypes" )
  public InitializationRuleFragment( String sName, IMethodCallMatcher matcher ) {
    super( sName, matcher );
  }

  @Override
  protected void manageState( IMethodCall call, RuleState state ) {
    Region origin = getRegion( call.getTargetObject(), state );
    Region result = getRegion( call.getDefinedVariable(), state );
    if( origin == null || result == null ) {
      return;
    }
    TrackedSetPack pack = state.getTrackedSetPack( ORIGIN, origin );
    if( pack == null ) {
      pack = state.addNewTrackedSetPack( new String[] { ORIGIN, TRACKED } );
      pack.addRegion( ORIGIN, new Region[] { origin } );
      pack.addFlag( String.valueOf( state.getPath().getSize() - 1 ) );
    }
    pack.addRegion( TRACKED, new Region[] { result } );
  }
}
