package com.ellelia.xtest.common.controller.progress;

import com.ellelia.xtest.common.progress.AbstractProgressStats;

/**
 * Words the progress of a result processing step from the number of results it has handled.
 */
public abstract class ResultsProgressCountFormatter
{
  /**
   * @param iResults the results handled so far
   * @param stats the time figures of the step
   * @return the progress text
   */
  public String format( int iResults, AbstractProgressStats stats )
  {
    return getMessage( getBaseTickInfo( iResults, stats ), iResults );
  }

  /**
   * @return the plain figures: the number of results, and the time spent when there is any
   */
  protected String getBaseTickInfo( int iResults, AbstractProgressStats stats )
  {
    long lTime = stats != null ? stats.getTotalTime() : 0;
    return lTime > 0 ? iResults + " (" + lTime + " ms)" : String.valueOf( iResults ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @param sBaseTickInfo the plain figures
   * @param iViolations the results handled so far
   */
  protected abstract String getMessage( String sBaseTickInfo, int iViolations );
}
