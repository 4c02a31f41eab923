package com.ellelia.xtest.common.iterators;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the elements of an iterator on and tells the listeners about each one as it is taken.
 */
public class ListenableIteratorWrapper<T> implements Iterator<T>
{
  /**
   * Told about each element taken from the wrapper.
   */
  public interface IIteratorWrapperListener<T>
  {
    void processedNext( T item );
  }

  private final Iterator<T> _source;
  private final List<IIteratorWrapperListener<T>> _listeners = new CopyOnWriteArrayList<IIteratorWrapperListener<T>>();

  public ListenableIteratorWrapper( Iterator<T> source )
  {
    _source = source;
  }

  public void add( IIteratorWrapperListener<T> listener )
  {
    if( listener != null ) {
      _listeners.add( listener );
    }
  }

  @Override
  public boolean hasNext()
  {
    return _source.hasNext();
  }

  @Override
  public T next()
  {
    T item = _source.next();
    for( IIteratorWrapperListener<T> listener : _listeners ) {
      listener.processedNext( item );
    }
    return item;
  }

  @Override
  public void remove()
  {
    _source.remove();
  }
}
