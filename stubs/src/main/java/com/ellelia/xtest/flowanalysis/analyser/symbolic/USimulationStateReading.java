/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

/**
 * Reads the simulated memory of a path.
 */
public final class USimulationStateReading {

  private USimulationStateReading() {
  }

  public static Region getRegion( PathSimulationState state, ILValue place ) {
    return place == null ? null : state.getRegion( place );
  }

  /**
   * The value the region holds, or null when it holds none any more.
   */
  public static Value getRegionValue( PathSimulationState state, Region region ) {
    return region == null ? null : state.getValue( region );
  }

  /**
   * The value of an expression: a place's value, or the expression itself when it is a value.
   */
  public static Value getValue( PathSimulationState state, ISimpleExpression expression ) {
    if( expression instanceof ILValue ) {
      return state.getPlaceValue( (ILValue)expression );
    }
    return expression instanceof Value ? (Value)expression : null;
  }
}
