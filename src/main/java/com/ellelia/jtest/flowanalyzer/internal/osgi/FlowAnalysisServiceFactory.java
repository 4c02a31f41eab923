/*
 * Hands out one FlowAnalysisService for each context. A call with a context equal to the previous
 * one returns the cached service, and a different context replaces both cached fields.
 */
package com.ellelia.jtest.flowanalyzer.internal.osgi;

import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class FlowAnalysisServiceFactory implements IAnalyzerService.Factory {

  private IAnalyzerService _INSTANCE = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService( IParasoftServiceContext context ) {
    // Locking the factory makes the compare-then-replace of _latestContext and _INSTANCE one
    // atomic step.
    synchronized( this ) {
      if( UObject.equals( _latestContext, context ) ) {
        return _INSTANCE;
      }
      _latestContext = context;
      _INSTANCE = new FlowAnalysisService();
      return _INSTANCE;
    }
  }
}
