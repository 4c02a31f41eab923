package com.ellelia.jtest.standards.checkers.xml;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Static holder so every caller shares one logger.
 */
public final class Logger
{

  /** Parasoft logger */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );

  /**
   * @return Parasoft logger
   */
  public static ParasoftLogger getLogger()
  {
    // Returns the same instance on every call.
    return _LOGGER;
  }

  /** Utility class, don't instantiate */
  private Logger()
  {
    // nothing here
  }
}
