/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The region of an array: one sub-region for each element known, by the element's index value.
 * The simulation of this stand-in keeps no array contents, so an array region knows no elements.
 */
public class ArrayRegion extends Region {

  private final Map<Value, Region> _subRegions = new LinkedHashMap<Value, Region>();

  public ArrayRegion( String sName ) {
    super( sName );
  }

  public Region[] getSubRegions() {
    return _subRegions.values().toArray( new Region[_subRegions.size()] );
  }

  /**
   * The index values of the elements known.
   */
  public List<Value> getSubRegionKeys() {
    return new ArrayList<Value>( _subRegions.keySet() );
  }

  /**
   * The region of the element at the index value, or null.
   */
  public Region getElementRegion( Value index ) {
    return _subRegions.get( index );
  }
}
