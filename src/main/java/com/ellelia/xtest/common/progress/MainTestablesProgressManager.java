package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The progress of the main processing of a run: its monitor is split into sub tasks, each followed
 * by a sub manager (scope, analyzers, post processors, reporting). The scope manager counts here
 * the testables that have passed the scope; the managers of the result streams read that count to
 * tell how far the run is. Its own exit iterator is the end of the results of the run.
 */
public class MainTestablesProgressManager extends IteratorsProgressManager<IResult>
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( MainTestablesProgressManager.class );

  private final String _sName;
  private final long _lStartTime;
  private final List<IteratorsProgressManager<?>> _subManagers = new ArrayList<IteratorsProgressManager<?>>();
  private long _lTestablesPassed = 0;

  /**
   * Starts the task of the monitor with the given units, so that sub tasks can be taken of it at
   * once.
   *
   * @param lStartTime when the processing began (System.currentTimeMillis)
   */
  public MainTestablesProgressManager( String sName, long lTotalWork, IProgressMonitor monitor, long lStartTime )
  {
    super( monitor, lTotalWork );
    _sName = sName;
    _lStartTime = lStartTime;
    start();
  }

  @Override
  protected String getTaskName()
  {
    return _sName;
  }

  /**
   * Joins a sub manager; the managers of this package then follow the testables counted here.
   */
  public synchronized void addSubProgressManager( IteratorsProgressManager<?> manager )
  {
    _subManagers.add( manager );
    if( manager instanceof AbstractTestablesProgressManager ) {
      ((AbstractTestablesProgressManager<?>)manager).setMainManager( this );
    }
  }

  synchronized void testablePassed()
  {
    _lTestablesPassed++;
  }

  /**
   * @return how many testables have passed the scope so far
   */
  public synchronized long getTestablesPassed()
  {
    return _lTestablesPassed;
  }

  @Override
  protected void updateMonitor()
  {
    // the monitor advances through the sub tasks of the sub managers
  }

  @Override
  protected void finished()
  {
    _LOGGER.debug( "Processed " + getTestablesPassed() + " testables in " //$NON-NLS-1$ //$NON-NLS-2$
        + (System.currentTimeMillis() - _lStartTime) + " ms" ); //$NON-NLS-1$
  }
}
