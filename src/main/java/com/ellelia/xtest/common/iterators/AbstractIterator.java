package com.ellelia.xtest.common.iterators;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclass only says what comes next ({@link #fetchNext()}, null at the end).
 * The end is seen once: {@link #iterationEnded()} is then called. So an iterator of this kind
 * cannot hold null elements.
 * <p>
 * In safe mode a runtime exception thrown while fetching is logged and the fetching goes on with
 * the next element, so one failing element does not end the whole iteration.
 */
public abstract class AbstractIterator<T> implements Iterator<T>
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( AbstractIterator.class );

  /** In safe mode, so many failures in a row end the iteration (a fetch that always fails). */
  private static final int _MAX_FAILURES_IN_A_ROW = 100;

  private T _next = null;
  private boolean _bFetched = false;
  private boolean _bEnded = false;
  private boolean _bSafeMode = false;

  /**
   * @return the next element, or null when there is none
   */
  protected abstract T fetchNext();

  /**
   * Called once, when the end has been reached.
   */
  protected void iterationEnded()
  {}

  public void setSafeMode( boolean bSafeMode )
  {
    _bSafeMode = bSafeMode;
  }

  protected boolean isSafeMode()
  {
    return _bSafeMode;
  }

  @Override
  public boolean hasNext()
  {
    if( _bEnded ) {
      return false;
    }
    if( !_bFetched ) {
      _next = fetch();
      _bFetched = true;
      if( _next == null ) {
        _bEnded = true;
        iterationEnded();
        return false;
      }
    }
    return true;
  }

  @Override
  public T next()
  {
    if( !hasNext() ) {
      throw new NoSuchElementException();
    }
    T next = _next;
    _next = null;
    _bFetched = false;
    return next;
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  private T fetch()
  {
    int iFailures = 0;
    while( true ) {
      try {
        return fetchNext();
      } catch( RuntimeException e ) {
        if( !_bSafeMode ) {
          throw e;
        }
        _LOGGER.error( "Element skipped after an error in " + getClass().getName(), e ); //$NON-NLS-1$
        if( ++iFailures >= _MAX_FAILURES_IN_A_ROW ) {
          return null;
        }
      }
    }
  }
}
