/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCallPathElement;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;

import java.util.ArrayList;
import java.util.List;

public final class URulesUtil {

  private URulesUtil() {
  }

  /**
   * Whether the element reads a place whose region is in the set. bNested: the places a read
   * place is reached through (the object of a field, the array and index of an element) count
   * too. A step of a call reads the call's target object and parameters.
   */
  public static boolean isUsedAnyRegionOnElement( IPathElement element, TrackedSet set, PathSimulationState state, boolean bNested ) {
    if( set == null || set.isEmpty() ) {
      return false;
    }
    IControlFlowElement cfgElement = element instanceof MethodCallPathElement ? ( (MethodCallPathElement)element ).getMethodCall()
        : element.getCfgElement();
    if( cfgElement == null ) {
      return false;
    }
    final List<ILValue> places = new ArrayList<ILValue>();
    for( ISimpleExpression value : cfgElement.getAccessedValues() ) {
      if( bNested ) {
        value.visitAllLValues( places::add );
      } else if( value instanceof ILValue ) {
        places.add( (ILValue)value );
      }
    }
    for( ILValue place : places ) {
      if( set.contains( USimulationStateReading.getRegion( state, place ) ) ) {
        return true;
      }
    }
    return false;
  }
}
