/*
 * Exposes one shared logger, keyed to this class, to any package.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {

  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  /**
   * Prevents instances; access goes through the static getter.
   */
  private Logger() {}

  private static final ParasoftLogger _LOGGER;
  static {
    _LOGGER = ParasoftLogger.getLogger(Logger.class);
  }
}
