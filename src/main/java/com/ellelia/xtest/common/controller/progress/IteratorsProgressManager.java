package com.ellelia.xtest.common.controller.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Follows the progress of a stream of elements on a monitor. The monitor is told a number of units
 * (the total) and advanced as units are done ({@link #worked}); a subclass decides what a unit is.
 * The stream is seen through {@link #exitIterator}: each element passing it is handed to
 * {@link #elementPassed}, and the end of the stream ends the task of the monitor.
 */
public abstract class IteratorsProgressManager<T>
{
  private final IProgressMonitor _monitor;
  private final long _lTotal;
  private long _lDone = 0;
  private long _lShown = 0;
  private boolean _bStarted = false;
  private boolean _bEnded = false;

  /**
   * @param lTotal the number of units; 0 or less when not known (the monitor is then advanced at
   *          the end only)
   */
  protected IteratorsProgressManager( IProgressMonitor monitor, long lTotal )
  {
    _monitor = monitor;
    _lTotal = Math.max( 0, lTotal );
  }

  protected IProgressMonitor getMonitor()
  {
    return _monitor;
  }

  /**
   * @return the name the task of the monitor starts with
   */
  protected String getTaskName()
  {
    return null;
  }

  /**
   * Starts the task of the monitor, once.
   */
  protected synchronized void start()
  {
    if( !_bStarted ) {
      _bStarted = true;
      _monitor.startTask( getTaskName(), _lTotal );
    }
  }

  /**
   * @return the elements of the source, followed on the way
   */
  public Iterator<T> exitIterator( final Iterator<T> source )
  {
    start();
    return new Iterator<T>() {

      @Override
      public boolean hasNext()
      {
        boolean bHasNext = source.hasNext();
        if( !bHasNext ) {
          end();
        }
        return bHasNext;
      }

      @Override
      public T next()
      {
        if( !source.hasNext() ) {
          end();
          throw new NoSuchElementException();
        }
        T element = source.next();
        elementPassed( element );
        return element;
      }
    };
  }

  /**
   * Called for each element passing the exit iterator.
   */
  protected void elementPassed( T element )
  {}

  /**
   * Counts units as done.
   */
  public synchronized void worked( long lUnits )
  {
    if( lUnits > 0 ) {
      _lDone += lUnits;
      updateMonitor();
    }
  }

  /**
   * Sets the units done, when more than so far.
   */
  protected synchronized void setDone( long lDone )
  {
    if( lDone > _lDone ) {
      _lDone = lDone;
      updateMonitor();
    }
  }

  public synchronized long getDone()
  {
    return _lDone;
  }

  public long getTotal()
  {
    return _lTotal;
  }

  /**
   * Advances the monitor to the units done (never past the total).
   */
  protected synchronized void updateMonitor()
  {
    long lTarget = Math.min( _lDone, _lTotal );
    if( lTarget > _lShown ) {
      _monitor.tick( lTarget - _lShown );
      _lShown = lTarget;
    }
  }

  /**
   * Called once at the end of the stream, before the task of the monitor ends.
   */
  protected void finished()
  {}

  /**
   * Ends the task of the monitor, once.
   */
  protected void end()
  {
    synchronized( this ) {
      if( _bEnded ) {
        return;
      }
      _bEnded = true;
    }
    start();
    finished();
    _monitor.endTask();
  }
}
