package com.ellelia.xtest.common.iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Processes the groups of a grouping iterator one after another and gives the elements of their
 * results. A group is processed only when the results of the previous one have been taken.
 */
public abstract class GroupProcessingIterator<S, T> extends AbstractIterator<T>
{
  private final Iterator<List<S>> _groups;
  private Iterator<T> _current = Collections.<T> emptyList().iterator();

  protected GroupProcessingIterator( Iterator<List<S>> groups )
  {
    _groups = groups;
  }

  /**
   * @return the results of the group; null is taken as no results, null elements are left out
   */
  protected abstract List<T> processGroup( List<S> group );

  @Override
  protected T fetchNext()
  {
    while( true ) {
      while( _current.hasNext() ) {
        T next = _current.next();
        if( next != null ) {
          return next;
        }
      }
      if( !_groups.hasNext() ) {
        return null;
      }
      List<S> group = _groups.next();
      // the old results are dropped first, so that a failing group does not give them twice
      _current = Collections.<T> emptyList().iterator();
      List<T> results = processGroup( group );
      if( results != null ) {
        _current = results.iterator();
      }
    }
  }
}
