package com.ellelia.jtest.standards.checkers.java;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger for this module.
 */
public final class Logger {

  /**
   * Returns current logger
   */
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

//
  // PRIVATE
  // 

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

  /**
   * Only the shared static logger is used, so the private constructor blocks instantiation.
   */
  private Logger() {}
}
