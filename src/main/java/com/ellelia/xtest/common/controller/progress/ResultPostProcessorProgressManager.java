/*
 * Counts the results leaving one post processor through the exit iterator and shows the count,
 * worded by the formatter, as a monitor detail. It always shows the count at the end, and shows it
 * on the way only when the hints ask for ticks at intervals.
 */
package com.ellelia.xtest.common.controller.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.results.api.IResult;

/**
 * The progress of one result post processor: counts the results leaving it and shows the count,
 * worded by the formatter, at the end and, when the hints ask for it, at intervals on the way.
 */
public class ResultPostProcessorProgressManager extends IteratorsProgressManager<IResult>
{
  private final String _sName;
  private final AbstractProgressStats _stats;
  private final ResultsProgressCountFormatter _formatter;
  private final ProgressDisplayHints _hints;
  private int _iResults = 0;
  /**
   * Starts at construction time, so the first interval detail appears no sooner than one interval
   * after the manager is made.
   */
  private long _lLastShown = System.currentTimeMillis();

  public ResultPostProcessorProgressManager( String sName, AbstractProgressStats stats, IProgressMonitor monitor,
                                             ResultsProgressCountFormatter formatter, ProgressDisplayHints hints )
  {
    // A total of 0 means the monitor is never ticked here, since updateMonitor's target is
    // min(done, 0).
    super( monitor, 0 );
    _sName = sName;
    _stats = stats;
    _formatter = formatter;
    _hints = hints != null ? hints : new ProgressDisplayHints();
    monitor.setDisplayHints( _hints );
  }

  @Override
  protected void elementPassed( IResult element )
  {
    int iResults;
    synchronized( this ) {
      iResults = ++_iResults;
      if( !_hints.bShowTicksInIntervals ) {
        return;
      }
      long lNow = System.currentTimeMillis();
      // For example, an intervalTimeBase of 5 allows at most one detail per 5000 ms. Each result
      // is still counted above.
      if( lNow - _lLastShown < _hints.intervalTimeBase * 1000L ) {
        return;
      }
      _lLastShown = lNow;
    }
    // The count is read under the lock, but the monitor is called outside it.
    showCount( iResults );
  }

  @Override
  protected void finished()
  {
    int iResults;
    synchronized( this ) {
      iResults = _iResults;
    }
    // Shown even when interval ticks are off.
    showCount( iResults );
  }

  private void showCount( int iResults )
  {
    getMonitor().currentDetail( _sName + ": " + _formatter.format( iResults, _stats ), _hints.severity ); //$NON-NLS-1$
  }
}
