/*
 * Supplies one package-wide logger, created once at class load and returned by a static accessor.
 */
package com.ellelia.jtest.execution.instrumentator;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

  /**
   * Private constructor blocks instantiation.
   */
  private Logger() {}

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
