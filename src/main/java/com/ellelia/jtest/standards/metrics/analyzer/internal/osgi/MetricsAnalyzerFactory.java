/*
 * Creates the metrics analyzer service and caches it for one context at a time. A call with a
 * context equal to the previous one returns the cached service, while any other context replaces
 * both cache fields with a new service. Lookup and replacement happen under the factory's own
 * lock, so concurrent callers see a matching context and service.
 */
package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Factory that creates instances of {@link IAnalyzerService} services within an OSGi environment.
 */
public class MetricsAnalyzerFactory implements IAnalyzerService.Factory {

  private IAnalyzerService _INSTANCE = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService( IParasoftServiceContext context ) {
    return getService(context, false);
  }
  
  public IAnalyzerService getService( IParasoftServiceContext context, boolean _testingMode ) {
    synchronized( this ) {
      if( Objects.equals( _latestContext, context ) ) {
        return _INSTANCE;
      } else {
        _latestContext = context;
        // The context must be an IJtestApplicationContext or the cast throws; the testing flag
        // matters only when a new service is built, so a repeat call with an equal context ignores
        // it.
        _INSTANCE = new MetricsAnalyzerService( (IJtestApplicationContext)_latestContext, _testingMode );
        return _INSTANCE;
      }
    }
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
