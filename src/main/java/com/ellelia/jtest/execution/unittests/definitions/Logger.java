/*
 * Provides one shared logger for this package, named after IJtestApplicationContext; the private
 * constructor stops instantiation.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IJtestApplicationContext.class);

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {

  }

}
