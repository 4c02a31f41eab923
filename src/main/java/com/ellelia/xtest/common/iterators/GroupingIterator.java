package com.ellelia.xtest.common.iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cuts the source into groups of neighbouring elements. A group starts with the next element; each
 * following element joins it while {@link #isAccepted} says so, and the first one refused starts
 * the next group. No group is empty, and the source is read only as far as the current group
 * needs.
 */
public abstract class GroupingIterator<T> extends AbstractIterator<List<T>>
{
  private final Iterator<? extends T> _source;
  private T _pending = null;
  private boolean _bHasPending = false;

  protected GroupingIterator( Iterator<? extends T> source )
  {
    _source = source;
  }

  /**
   * @param group the group so far, never empty
   * @param element the next element of the source
   * @return true when the element joins the group
   */
  protected abstract boolean isAccepted( List<T> group, T element );

  /**
   * @return a new empty group; called only when there is an element to put into it
   */
  protected List<T> newGroup()
  {
    return new ArrayList<T>();
  }

  @Override
  protected List<T> fetchNext()
  {
    if( !_bHasPending && !_source.hasNext() ) {
      return null;
    }
    List<T> group = newGroup();
    if( _bHasPending ) {
      group.add( _pending );
      _pending = null;
      _bHasPending = false;
    } else {
      group.add( _source.next() );
    }
    while( _source.hasNext() ) {
      T element = _source.next();
      if( isAccepted( group, element ) ) {
        group.add( element );
      } else {
        _pending = element;
        _bHasPending = true;
        break;
      }
    }
    return group;
  }
}
