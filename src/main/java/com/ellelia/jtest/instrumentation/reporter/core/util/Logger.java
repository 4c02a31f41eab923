/*
 * Shares one logger with classes in this package; it is created once, under this class's name, not
 * the calling class's.
 */
package com.ellelia.jtest.instrumentation.reporter.core.util;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger(){
    return _LOGGER;
  }
  private Logger(){}
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
