/*
 * Creates one CoverageAnalyzer per distinct service context and returns the cached one while
 * requests keep arriving with an equal context. Temporary contexts get null and leave the cache
 * untouched. buildInstance wires preferences, the reporter builder and the analyzer, and routes
 * RuntimeLogger output to the shared logger through JtestLogger.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.common.CoveragePreferences;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

public class CoverageAnalyzerFactory implements IAnalyzerService.Factory {
  private CoverageAnalyzer _INSTANCE = null;

  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService( final IParasoftServiceContext context ) {
    synchronized( this ) {
      // Uses equals, not identity, so an equal but distinct context still reuses the cached
      // analyzer.
      if( Objects.equals( _latestContext, context ) ) {
        return _INSTANCE;
      }
      // Checked after the cache lookup and before the cache is updated, so a temporary context
      // never replaces the stored analyzer.
      if( context instanceof ITemporaryParasoftServiceContext ) {
        return null;
      }

      _latestContext = context;
      // Any non-temporary context must be an application context, or the cast throws.
      _INSTANCE = buildInstance( (IJtestApplicationContext)context );
      return _INSTANCE;
    }
  }

  CoverageAnalyzer buildInstance( IJtestApplicationContext context ) {
    final ICoveragePreferences preferences = new CoveragePreferences( context );
    // Replaces the global RuntimeLogger backend each time an analyzer is built.
    RuntimeLogger.setBackend( JtestLogger.createLogger( Logger.getLogger() ) );
    final CoverageReporterBuilder reporterBuilder = new CoverageReporterBuilder( preferences, context );
    return new CoverageAnalyzer( context, preferences, reporterBuilder );
  }

  static class JtestLogger implements RuntimeLogger.ILogEventConsumer {

    private final ParasoftLogger _LOGGER;

    private JtestLogger( ParasoftLogger logger ) {
      _LOGGER = logger;
    }

    static JtestLogger createLogger( ParasoftLogger logger ) {
      return new JtestLogger( logger );
    }

    /**
     * Each known level maps to the logger method of the same name; any other level, including
     * null, is logged as info.
     */
    public void log( String sMessage, RuntimeLogger.Level level ) {
      if( RuntimeLogger.Level.DEBUG == level ) {
        _LOGGER.debug( sMessage );
      }
      else if( RuntimeLogger.Level.INFO == level ) {
        _LOGGER.info( sMessage );
      }
      else if( RuntimeLogger.Level.WARN == level ) {
        _LOGGER.warn( sMessage );
      }
      else if( RuntimeLogger.Level.ERROR == level ) {
        _LOGGER.error( sMessage );
      }
      else {
        _LOGGER.info( sMessage );
      }
    }

  }

}
