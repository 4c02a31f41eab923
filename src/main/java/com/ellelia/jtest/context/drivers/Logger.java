/*
 * Holds one package-wide logger, created when the class loads and handed out by getLogger.
 */
package com.ellelia.jtest.context.drivers;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {}

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger();
}
