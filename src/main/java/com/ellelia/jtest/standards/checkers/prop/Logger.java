package com.ellelia.jtest.standards.checkers.prop;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * A common logger for properties file checkers
 */
public final class Logger {

  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  /**
   * Created once at class load; every call returns this instance.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

  /**
   * Only static access; never instantiated.
   */
  private Logger() {
  }
}
