package com.ellelia.xtest.dupcode.analyzer;

import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Gives the duplicate-code analyzer of a context: the same one while the context stays the same.
 */
public class DupCodeAnalyzerFactory implements IAnalyzerService.Factory
{
  private IAnalyzerService _instance = null;

  private IParasoftServiceContext _latestContext = null;

  @Override
  public synchronized IAnalyzerService getService( IParasoftServiceContext context )
  {
    if( _instance == null || !Objects.equals( _latestContext, context ) ) {
      _latestContext = context;
      _instance = new DupCodeAnalyzer( context );
    }
    return _instance;
  }
}
