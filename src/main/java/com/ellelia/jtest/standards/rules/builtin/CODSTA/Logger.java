/*
 * Gives code in this package one logger, created once during class initialization and named after
 * this class.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = 
      ParasoftLogger.getLogger(Logger.class);
  
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
