/*
 * Supplies the coverage merger service for a service context and keeps one CoverageMerger for the
 * last context it accepted. The whole lookup runs while holding the factory's lock. An equal
 * context gets the cached merger back. A temporary context gets null. Any other context is cast to
 * the application context and gets a new merger.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.common.CoveragePreferences;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

public class CoverageMergerFactory implements IAnalyzerService.Factory {

  private CoverageMerger _INSTANCE = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    synchronized (this) {
      // On the first call both fields are null, so a null context matches here and returns a null
      // instance.
      if (Objects.equals(_latestContext, context)) {
        return _INSTANCE;
      }
      // Checked after the cache lookup, so a temporary context never replaces the cached merger or
      // context.
      if (context instanceof ITemporaryParasoftServiceContext) {
        return null;
      }
      _latestContext = context;
      final ICoveragePreferences preferences = new CoveragePreferences((IJtestApplicationContext) context);
      _INSTANCE = new CoverageMerger((IJtestApplicationContext) context, preferences);
      return _INSTANCE;
    }
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
