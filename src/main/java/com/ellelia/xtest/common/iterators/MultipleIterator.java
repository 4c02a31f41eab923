/*
 * Chains iterators lazily: hasNext moves _current past empty or finished iterators to one with an
 * element, and next relies on that call to position _current first.
 */
package com.ellelia.xtest.common.iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Gives the elements of several iterators: all of the first, then all of the second, and so on.
 */
public class MultipleIterator<T> implements Iterator<T>
{
  private final Iterator<Iterator<? extends T>> _iterators;
  private Iterator<? extends T> _current = null;

  public MultipleIterator( Collection<? extends Iterator<? extends T>> iterators )
  {
    // Copying the collection fixes the list of iterators; later changes to the collection are not
    // seen.
    _iterators = new ArrayList<Iterator<? extends T>>( iterators ).iterator();
  }

  @Override
  public boolean hasNext()
  {
    while( _current == null || !_current.hasNext() ) {
      if( !_iterators.hasNext() ) {
        _current = null;
        return false;
      }
      _current = _iterators.next();
    }
    return true;
  }

  @Override
  public T next()
  {
    if( !hasNext() ) {
      throw new NoSuchElementException();
    }
    return _current.next();
  }
}
