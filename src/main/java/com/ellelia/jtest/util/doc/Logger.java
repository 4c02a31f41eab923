package com.ellelia.jtest.util.doc;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Utility for obtaining a ParasoftLogger
 */
final class Logger {
  // Prevent instantiation
  private Logger() {}

  /**
   * One shared logger for every class of this package.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger("com.ellelia.jtest.util");

  /**
   * Get the logger.
   * @return The logger.
   */
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }
}
