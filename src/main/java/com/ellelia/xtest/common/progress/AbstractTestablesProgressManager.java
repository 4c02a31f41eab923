package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;

/**
 * A sub manager of the main one whose units are the testables of the run.
 */
abstract class AbstractTestablesProgressManager<T> extends IteratorsProgressManager<T>
{
  private MainTestablesProgressManager _main = null;

  AbstractTestablesProgressManager( IProgressMonitor monitor, long lTestablesAmount )
  {
    super( monitor, lTestablesAmount );
    start();
  }

  synchronized void setMainManager( MainTestablesProgressManager main )
  {
    _main = main;
  }

  protected synchronized MainTestablesProgressManager getMainManager()
  {
    return _main;
  }
}
