/*
 * Holds one logger, created for this class when it loads, and hands it out to other classes in the
 * package.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

  private Logger() {}

}
