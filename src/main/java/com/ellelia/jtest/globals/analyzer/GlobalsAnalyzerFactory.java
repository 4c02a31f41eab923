package com.ellelia.jtest.globals.analyzer;

import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Factory for registering {@link GlobalsAnalyzer}, the globals pre-analysis.
 */
public class GlobalsAnalyzerFactory implements IAnalyzerService.Factory {

  /** Analyzer of the context in _latestContext; replaced when a new non-temporary context arrives. */
  private IAnalyzerService _instance = null;

  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    synchronized (this) {
      if (Objects.equals(_latestContext, context)) {
        return _instance;
      }
      if (context instanceof ITemporaryParasoftServiceContext) {
        return null;
      }
      _latestContext = context;
      _instance = new GlobalsAnalyzer();
      return _instance;
    }
  }
}
