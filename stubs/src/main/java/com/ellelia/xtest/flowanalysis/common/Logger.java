/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.common;

/**
 * The engine's log.
 */
public final class Logger {

  public static final Logger INSTANCE = new Logger();

  private final java.util.logging.Logger _logger = java.util.logging.Logger.getLogger( Logger.class.getName() );

  private Logger() {
  }

  public void warn( String sMessage ) {
    _logger.warning( sMessage );
  }
}
