package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;

/**
 * Follows the testables as they leave the scope filters: each one is a unit done, and is counted
 * by the main manager.
 */
public class ScopeFiltersProgressManager extends AbstractTestablesProgressManager<ITestableInput>
{
  public ScopeFiltersProgressManager( long lTestablesAmount, IProgressMonitor monitor )
  {
    super( monitor, lTestablesAmount );
  }

  @Override
  protected void elementPassed( ITestableInput element )
  {
    worked( 1 );
    MainTestablesProgressManager main = getMainManager();
    if( main != null ) {
      main.testablePassed();
    }
  }
}
