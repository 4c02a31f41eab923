package com.ellelia.xtest.common.iterators;

import java.util.Iterator;

/**
 * Gives each element of the source converted ({@link #convert}); an element converted to null is
 * left out.
 */
public abstract class AbstractConvertingIterator<S, T> extends AbstractIterator<T>
{
  private final Iterator<? extends S> _source;

  protected AbstractConvertingIterator( Iterator<? extends S> source )
  {
    _source = source;
  }

  protected abstract T convert( S next );

  @Override
  protected T fetchNext()
  {
    while( _source.hasNext() ) {
      T converted = convert( _source.next() );
      if( converted != null ) {
        return converted;
      }
    }
    return null;
  }
}
