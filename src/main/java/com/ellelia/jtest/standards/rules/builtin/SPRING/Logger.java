/*
 * Creates a logger for this class once at initialization and hands the same instance to each
 * caller.
 */
package com.ellelia.jtest.standards.rules.builtin.SPRING;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(Logger.class);
  
  public static ParasoftLogger getLogger() {
    return LOGGER;
  }

}
