/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.common.dev;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Writes to the given logger.
 */
public final class UTLoggerWrapper {

  private UTLoggerWrapper() {
  }

  public static void debug( ParasoftLogger logger, String sMessage ) {
    logger.debug( sMessage );
  }

  public static void info( ParasoftLogger logger, String sMessage ) {
    logger.info( sMessage );
  }

  public static void warn( ParasoftLogger logger, String sMessage ) {
    logger.warn( sMessage );
  }
}
