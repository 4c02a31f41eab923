/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import java.util.ArrayList;
import java.util.List;

/**
 * The region of an array: one sub-region for each element.
 */
public class ArrayRegion extends Region {

  private final List<Region> _subRegions = new ArrayList<Region>();

  public ArrayRegion( String sName ) {
    super( sName );
  }

  public List<Region> getSubRegions() {
    return _subRegions;
  }
}
