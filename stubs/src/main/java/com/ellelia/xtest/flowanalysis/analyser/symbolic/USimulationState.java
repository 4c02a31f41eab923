/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.References;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

import java.util.Comparator;

/**
 * Reads the simulated memory in the simulation context of a path.
 */
public final class USimulationState {

  private USimulationState() {
  }

  public static Region getRegion( PathSimulationState context, ILValue place ) {
    return USimulationStateReading.getRegion( context, place );
  }

  public static Value getRegionValue( PathSimulationState context, Region region ) {
    return USimulationStateReading.getRegionValue( context, region );
  }

  /**
   * The places that refer to the region, in the comparator's order.
   */
  public static References getReferences( PathSimulationState context, Region region, Comparator<Object> comparator ) {
    return new References( context.getReferringPlaces( region, comparator ) );
  }

  /**
   * The region that a reference expression refers to (its object), or null for null.
   */
  public static Region getReferenceRegion( ITyped reference, PathSimulationState context ) {
    return USimulationStateReading.getExpressionRegion( context, reference );
  }

  /**
   * The array region the place refers to, or null: the simulation keeps no array contents.
   */
  public static ArrayRegion getArrayReferenceTarget( PathSimulationState context, ILValue place ) {
    Region region = USimulationStateReading.getRegion( context, place );
    return region instanceof ArrayRegion ? (ArrayRegion)region : null;
  }
}
