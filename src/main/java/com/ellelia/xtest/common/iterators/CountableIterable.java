package com.ellelia.xtest.common.iterators;

import java.util.Iterator;

/**
 * An iterable that knows in advance how many elements it will give.
 */
public class CountableIterable<T> implements Iterable<T>
{
  private final Iterable<T> _iterable;
  private final long _lCount;

  public CountableIterable( Iterable<T> iterable, long lCount )
  {
    _iterable = iterable;
    _lCount = lCount;
  }

  /**
   * @return the number of elements, as told when made
   */
  public long getCount()
  {
    return _lCount;
  }

  @Override
  public Iterator<T> iterator()
  {
    return _iterable.iterator();
  }
}
