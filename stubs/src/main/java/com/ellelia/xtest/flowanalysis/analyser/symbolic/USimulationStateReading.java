/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.ArrayElementAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

import java.util.LinkedHashSet;
import java.util.Set;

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
   * The region that the region's value refers to through a reference held in it, or null. In this
   * memory a place refers straight to the region of its value (the object itself), and no region
   * holds a reference of its own, so there is none.
   */
  public static Region getReferenceTarget( PathSimulationState state, Region region ) {
    return null;
  }

  /**
   * The regions that refer to the region: those of the objects whose fields, and of the arrays
   * whose elements, hold its value.
   */
  public static Set<Region> getReferringRegions( PathSimulationState state, Region region ) {
    Set<Region> referring = new LinkedHashSet<Region>();
    if( region == null ) {
      return referring;
    }
    for( ILValue place : state.getReferringPlaces( region, null ) ) {
      ILValue owner = place instanceof FieldAccess ? ( (FieldAccess)place ).getParent()
          : place instanceof ArrayElementAccess ? ( (ArrayElementAccess)place ).getArray() : null;
      if( owner != null ) {
        referring.add( state.getRegion( owner ) );
      }
    }
    return referring;
  }

  /**
   * The region of the call's target object, or null for a static call (or a call on null).
   */
  public static Region getTargetObjectRegion( IMethodCall call, PathSimulationState state ) {
    return call == null ? null : getExpressionRegion( state, call.getTargetObject() );
  }

  /**
   * The region of a simple expression's value: a place's, or a value's own (none for null).
   */
  static Region getExpressionRegion( PathSimulationState state, ISimpleExpression expression ) {
    if( expression instanceof ILValue ) {
      return state.getRegion( (ILValue)expression );
    }
    return expression instanceof Value && expression != NullReference.INSTANCE ? state.getRegionOf( (Value)expression ) : null;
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
