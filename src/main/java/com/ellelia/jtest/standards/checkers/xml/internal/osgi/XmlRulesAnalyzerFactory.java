package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Factory for XML analysis service.
 */
public class XmlRulesAnalyzerFactory implements IAnalyzerService.Factory
{
  /** Cached analyzer service, reused while the context stays the same. */
  private static XmlRulesAnalyzerService _INSTANCE = null;
  /** Context from last service invocation. */
  private static IParasoftServiceContext _latestContext = null;
  /** Lock object for embedded synchronization. */
  private static final Object _LOCK = new Object();

  /**
   * Gets analyzer service.
   */
  public static XmlRulesAnalyzerService getInstance( IParasoftServiceContext context )
  {
    // One lock guards both static fields, so the context check and the replacement happen as one
    // step and two threads cannot each build a service.
    synchronized( _LOCK )
    {
      // Objects.equals treats two nulls as equal, so a first call with a null context returns the
      // still-null _INSTANCE.
      if( Objects.equals( _latestContext, context ) )
      {
        //return cached instance
        return _INSTANCE;
      }
      //context changed; create new service
      _latestContext = context;
      // Only the latest context is remembered, so alternating between two contexts rebuilds the
      // service each time.
      _INSTANCE = new XmlRulesAnalyzerService( (IJtestApplicationContext)context );
      return _INSTANCE;
    }
  }

  @Override
  public IAnalyzerService getService( IParasoftServiceContext context )
  {
    return getInstance( context );
  }
}
