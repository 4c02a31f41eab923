/*
 * Hands out one JavaRulesAnalyzerService per service context. The globals and IOC factories call
 * the same getInstance, so all three factory types share one cached service as long as the context
 * they are given stays the same.
 */
package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.google.common.base.Objects;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class JavaRulesAnalyzerFactory implements IAnalyzerService.Factory {

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    return getInstance(context);
  }

  //
  // PACKAGE 
  // 

  static JavaRulesAnalyzerService getInstance(IParasoftServiceContext context) {
    synchronized (_LOCK) {
      // A context that differs from the last one replaces the cached service, so alternating
      // between two contexts rebuilds it on every switch; the lock keeps the check and the swap
      // atomic.
      if (Objects.equal(_latestContext, context)) {
        return _INSTANCE;
      }
      _INSTANCE = new JavaRulesAnalyzerService((IJtestApplicationContext)context);
      _latestContext = context;
      return _INSTANCE;
    }
  }

  //
  // PRIVATE
  // 

  private static final Object _LOCK = new Object();
  private static JavaRulesAnalyzerService _INSTANCE = null;
  private static IParasoftServiceContext _latestContext = null;
}
