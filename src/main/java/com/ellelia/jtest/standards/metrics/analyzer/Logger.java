/*
 * Supplies one shared logger to classes within this package.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {}

  private static final ParasoftLogger _LOGGER;
  static {
    // Built once, at class initialization.
    _LOGGER = ParasoftLogger.getLogger(Logger.class);
  }
}
