/*
 * Shares one logger, built at class initialization for this class; the private constructor
 * prevents instances.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = 
      ParasoftLogger.getLogger(Logger.class);
  
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
