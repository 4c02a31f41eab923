/*
 * Gives classes in this package one shared logger, created at class initialization and keyed to
 * this holder class, not the caller.
 */
package com.ellelia.jtest.instrumentation.reporter.core;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger(){
    return _LOGGER;
  }
  private Logger(){}
  private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
