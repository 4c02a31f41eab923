/*
 * Gives this package's classes a single logger built once at class load, named after this holder
 * rather than each caller.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger(){
    return _LOGGER;
  }
  private Logger(){}
  private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
