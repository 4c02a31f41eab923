/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The regions that a rule follows together (for example the places that hold one created file).
 */
public class TrackedSet implements Iterable<Region> {

  private final List<Region> _regions = new ArrayList<Region>();

  public void add( Region region ) {
    if( region != null && !contains( region ) ) {
      _regions.add( region );
    }
  }

  public void addAll( Collection<Region> regions ) {
    for( Region region : regions ) {
      add( region );
    }
  }

  public boolean contains( Region region ) {
    for( Region tracked : _regions ) {
      if( tracked == region ) {
        return true;
      }
    }
    return false;
  }

  public void remove( Region region ) {
    for( int i = _regions.size() - 1; i >= 0; i-- ) {
      if( _regions.get( i ) == region ) {
        _regions.remove( i );
      }
    }
  }

  public void clear() {
    _regions.clear();
  }

  public boolean clearIfContains( Region region ) {
    if( contains( region ) ) {
      _regions.clear();
      return true;
    }
    return false;
  }

  /**
   * The regions of the set, as a copy.
   */
  public List<Region> getContainer() {
    return new ArrayList<Region>( _regions );
  }

  public boolean isEmpty() {
    return _regions.isEmpty();
  }

  public TrackedSet createSnapshotSet() {
    TrackedSet snapshot = new TrackedSet();
    snapshot._regions.addAll( _regions );
    return snapshot;
  }

  @Override
  public Iterator<Region> iterator() {
    return new ArrayList<Region>( _regions ).iterator();
  }

  @Override
  public String toString() {
    return _regions.toString();
  }
}
