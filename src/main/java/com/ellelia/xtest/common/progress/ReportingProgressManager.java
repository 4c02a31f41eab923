package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;

/**
 * Follows the results as they leave the reporters.
 */
public class ReportingProgressManager extends AbstractResultsProgressManager
{
  public ReportingProgressManager( long lTestablesAmount, IProgressMonitor monitor, int iNumberOfEnabledAnalyzers )
  {
    super( lTestablesAmount, monitor, iNumberOfEnabledAnalyzers );
  }
}
