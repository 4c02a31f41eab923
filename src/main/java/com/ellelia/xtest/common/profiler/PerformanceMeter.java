package com.ellelia.xtest.common.profiler;

/**
 * Measures the time spent between {@link #start()} and {@link #stop()}, summed over all calls
 * and threads. Calls nest per thread: only the outermost start/stop pair of a thread is timed, so
 * a recursive method is not counted twice.
 */
public class PerformanceMeter
{
  private final String _sId;

  private final ThreadLocal<long[]> _running = ThreadLocal.withInitial( () -> new long[2] );

  private long _lTotalNanos;
  private long _lCount;
  private long _lMaxNanos;

  PerformanceMeter( String sId )
  {
    _sId = sId;
  }

  /**
   * @return the id of the meter, "class name.meter name"
   */
  String getId()
  {
    return _sId;
  }

  public void start()
  {
    long[] state = _running.get();
    if( state[0]++ == 0 ) {
      state[1] = System.nanoTime();
    }
  }

  /**
   * Ends the measurement begun by the matching {@link #start()}; a stop without a start is
   * ignored.
   */
  public void stop()
  {
    long[] state = _running.get();
    if( state[0] == 0 ) {
      return;
    }
    if( --state[0] == 0 ) {
      long lElapsed = System.nanoTime() - state[1];
      synchronized( this ) {
        _lTotalNanos += lElapsed;
        _lCount++;
        if( lElapsed > _lMaxNanos ) {
          _lMaxNanos = lElapsed;
        }
      }
    }
  }

  /**
   * @return how many measurements have ended
   */
  public synchronized long getCount()
  {
    return _lCount;
  }

  /**
   * @return the summed time of the ended measurements, in milliseconds
   */
  public synchronized long getTotalTime()
  {
    return _lTotalNanos / 1000000L;
  }

  /**
   * @return the longest single measurement, in milliseconds
   */
  synchronized long getMaxTime()
  {
    return _lMaxNanos / 1000000L;
  }

  synchronized void reset()
  {
    _lTotalNanos = 0L;
    _lCount = 0L;
    _lMaxNanos = 0L;
  }
}
