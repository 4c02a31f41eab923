package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IResult;

/**
 * Follows a stream of results. How many results will come is not known, so the stream is taken to
 * be as far as the testables that have passed the scope: each result passing sets the units done to
 * the count of the main manager.
 */
abstract class AbstractResultsProgressManager extends AbstractTestablesProgressManager<IResult>
{
  /**
   * @param iNumberOfEnabledAnalyzers with none, no results come per testable and the monitor only
   *          ends
   */
  AbstractResultsProgressManager( long lTestablesAmount, IProgressMonitor monitor, int iNumberOfEnabledAnalyzers )
  {
    super( monitor, iNumberOfEnabledAnalyzers > 0 ? lTestablesAmount : 0 );
  }

  @Override
  protected void elementPassed( IResult element )
  {
    MainTestablesProgressManager main = getMainManager();
    if( main != null ) {
      setDone( main.getTestablesPassed() );
    }
  }
}
