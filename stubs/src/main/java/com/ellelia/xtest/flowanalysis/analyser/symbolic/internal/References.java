/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic.internal;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places that refer to one region of the simulated memory, in a fixed order.
 */
public class References {

  private final List<ILValue> _places;

  public References( List<ILValue> places ) {
    _places = new ArrayList<ILValue>( places );
  }

  public boolean isEmpty() {
    return _places.isEmpty();
  }

  public List<ILValue> getPlaces() {
    return Collections.unmodifiableList( _places );
  }
}
