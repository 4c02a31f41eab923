/*
 * Holds one final logger, requested for this class during class initialization, and returns it to
 * any caller.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = 
      ParasoftLogger.getLogger(Logger.class);
  
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
