package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;

/**
 * Follows the results as they leave the chain of result post processors.
 */
public class ResultPostProcessorsProgressManager extends AbstractResultsProgressManager
{
  public ResultPostProcessorsProgressManager( long lTestablesAmount, IProgressMonitor monitor, int iNumberOfEnabledAnalyzers )
  {
    super( lTestablesAmount, monitor, iNumberOfEnabledAnalyzers );
  }
}
