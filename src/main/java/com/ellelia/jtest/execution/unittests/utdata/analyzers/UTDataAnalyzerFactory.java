/*
 * Supplies a UTDataAnalyzer and keeps one cached instance for the most recently seen context, all
 * under the factory's lock.
 */
package com.ellelia.jtest.execution.unittests.utdata.analyzers;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Factory for registering {@link UTDataAnalyzer}.
 */
public class UTDataAnalyzerFactory implements IAnalyzerService.Factory {
  
  private IAnalyzerService _INSTANCE;

  private IParasoftServiceContext _latestContext;

  public UTDataAnalyzerFactory() {
    _INSTANCE = null;
    _latestContext = null;
  }

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    synchronized (this) {
      // A repeat context returns the cached analyzer. Since both fields start null, a first call
      // with a null context returns null.
      if (Objects.equals(_latestContext, context)) {
        return _INSTANCE;
      }

      // Temporary contexts get no analyzer and leave the cache as it was.
      if (context instanceof ITemporaryParasoftServiceContext) {
        return null;
      }

      // A new context replaces the cached analyzer; the cast expects an IJtestApplicationContext.
      _latestContext = context;
      _INSTANCE = new UTDataAnalyzer((IJtestApplicationContext) context);

      return _INSTANCE;
    }
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
