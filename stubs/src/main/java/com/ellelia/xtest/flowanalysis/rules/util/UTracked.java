/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;

public final class UTracked {

  private UTracked() {
  }

  /**
   * Whether the region of the place is in one of the state's tracked sets.
   */
  public static boolean containsTracked( ILValue place, RuleState state ) {
    Region region = UAffectedElement.getRegion( place, state );
    for( TrackedSet set : state.getTrackedSetsArrayList() ) {
      if( set.contains( region ) ) {
        return true;
      }
    }
    return false;
  }
}
