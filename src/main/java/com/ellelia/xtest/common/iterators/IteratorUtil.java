package com.ellelia.xtest.common.iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterator helpers.
 */
public final class IteratorUtil
{
  private IteratorUtil()
  {}

  /**
   * @return an iterable whose {@link Iterable#iterator()} gives the given iterator, the same one
   *         each time: it can be walked once only
   */
  public static <T> Iterable<T> singletonIterable( final Iterator<T> iterator )
  {
    return new Iterable<T>() {

      @Override
      public Iterator<T> iterator()
      {
        return iterator;
      }
    };
  }

  /**
   * @return an iterable that can be walked any number of times, also by several walkers side by
   *         side: each walker sees every element of the source. The source is read only as far
   *         as the furthest walker has come, and what has been read is kept for the others.
   */
  public static <T> Iterable<T> lazyIterable( Iterator<T> source )
  {
    return new LazyIterable<T>( source );
  }

  /**
   * Walks the iterator to its end.
   *
   * @return the number of elements it gave
   */
  public static int countElements( Iterator<?> iterator )
  {
    int iCount = 0;
    while( iterator.hasNext() ) {
      iterator.next();
      iCount++;
    }
    return iCount;
  }

  private static final class LazyIterable<T> implements Iterable<T>
  {
    private final Iterator<T> _source;
    private final List<T> _read = new ArrayList<T>();

    LazyIterable( Iterator<T> source )
    {
      _source = source;
    }

    /**
     * @return true when the element of the index has been read
     */
    synchronized boolean ensureRead( int iIndex )
    {
      while( _read.size() <= iIndex ) {
        if( !_source.hasNext() ) {
          return false;
        }
        _read.add( _source.next() );
      }
      return true;
    }

    synchronized T get( int iIndex )
    {
      return _read.get( iIndex );
    }

    @Override
    public Iterator<T> iterator()
    {
      return new Iterator<T>() {

        private int _iNext = 0;

        @Override
        public boolean hasNext()
        {
          return ensureRead( _iNext );
        }

        @Override
        public T next()
        {
          if( !hasNext() ) {
            throw new NoSuchElementException();
          }
          return get( _iNext++ );
        }
      };
    }
  }
}
