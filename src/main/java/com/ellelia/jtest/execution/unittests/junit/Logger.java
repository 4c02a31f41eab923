/*
 * Gives code in this package one shared logger, named after this class, for debug output.
 */
package com.ellelia.jtest.execution.unittests.junit;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {

  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {}

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
