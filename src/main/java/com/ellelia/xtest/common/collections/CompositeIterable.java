package com.ellelia.xtest.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Joins iterables: the elements of the first, then of the second, and so on. Each part is asked
 * for its iterator only when the walk reaches it.
 */
public class CompositeIterable<T> implements Iterable<T>
{
  private final List<Iterable<? extends T>> _parts;

  public CompositeIterable( Collection<? extends Iterable<? extends T>> parts )
  {
    _parts = new ArrayList<Iterable<? extends T>>( parts );
  }

  @Override
  public Iterator<T> iterator()
  {
    final Iterator<Iterable<? extends T>> parts = _parts.iterator();
    return new Iterator<T>() {

      private Iterator<? extends T> _current = null;

      @Override
      public boolean hasNext()
      {
        while( _current == null || !_current.hasNext() ) {
          if( !parts.hasNext() ) {
            _current = null;
            return false;
          }
          Iterable<? extends T> part = parts.next();
          _current = part != null ? part.iterator() : null;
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
    };
  }
}
