package com.ellelia.jtest.xtest;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Holds the Parasoft logger.
 */
public final class Logger
{
  /**
   * Get Parasoft logger.
   *
   * @return <b>Parasoft</b> logger.
   */
  public static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  /**
   * Private constructor keeps this a static holder; every caller shares the single logger created
   * when the class loads.
   */
  private Logger() {}
  // ---------- IMPLEMENTATION ------------------------------------------------
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );

}
