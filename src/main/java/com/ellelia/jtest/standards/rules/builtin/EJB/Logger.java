/*
 * Supplies a single static logger for this class, made when the class initializes; instantiation
 * is blocked.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = 
      ParasoftLogger.getLogger(Logger.class);
  
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
