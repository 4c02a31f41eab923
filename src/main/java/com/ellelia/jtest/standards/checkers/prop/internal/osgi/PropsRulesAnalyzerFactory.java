/*
 * Hands out one properties analyzer service for each client context and builds a new one whenever
 * a different context arrives. The context must be an IJtestApplicationContext, or the cast fails.
 */
package com.ellelia.jtest.standards.checkers.prop.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Factory to instantiate properties rules analyzer service
 * for given client context.
 */
public class PropsRulesAnalyzerFactory implements IAnalyzerService.Factory {

  private IAnalyzerService _INSTANCE = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    synchronized (this) {
      // Only the latest context is remembered, so calls that alternate between two contexts build
      // a new service every time.
      if (!Objects.equals(_latestContext, context)) {
        _latestContext = context;
        _INSTANCE = new PropertiesRulesAnalyzerService((IJtestApplicationContext)context);
      }
      return _INSTANCE;
    }
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
