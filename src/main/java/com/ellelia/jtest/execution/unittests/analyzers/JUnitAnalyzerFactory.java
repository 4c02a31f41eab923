/*
 * Supplies JUnitAnalyzer instances and keeps one instance for the most recently seen application
 * context. A repeated request for that context returns the cached analyzer. A new non-temporary
 * context replaces the cache. Temporary contexts get null and leave the cache unchanged. For
 * example, the requests A, A, B, then a temporary context, then A give x, x, y, null and a new
 * instance z.
 */
package com.ellelia.jtest.execution.unittests.analyzers;

import com.google.common.base.Objects;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Factory creating a {@link JUnitAnalyzer analyzer}. New analyzer instance
 * is created only for a new application context.
 */
public class JUnitAnalyzerFactory implements IAnalyzerService.Factory {

  private IAnalyzerService _INSTANCE = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    synchronized(this) {
      // Null-safe comparison: before any context is stored, a request with a null context returns
      // the still-null instance.
      if (Objects.equal(_latestContext, context)) {
        return _INSTANCE;
      }
      if (context instanceof ITemporaryParasoftServiceContext) {
        return null;
      }
      _latestContext = context;
      _INSTANCE = new JUnitAnalyzer((IJtestApplicationContext) context);
      return _INSTANCE;
    }
  }

}
