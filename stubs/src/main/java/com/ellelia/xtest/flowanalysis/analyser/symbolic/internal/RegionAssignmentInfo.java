/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic.internal;

import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

/**
 * Where a region was given a new value: the path element and the place assigned.
 */
public class RegionAssignmentInfo {

  private final IPathElement _element;
  private final ILValue _place;

  public RegionAssignmentInfo( IPathElement element, ILValue place ) {
    _element = element;
    _place = place;
  }

  public IPathElement getElement() {
    return _element;
  }

  public ILValue getPlace() {
    return _place;
  }
}
