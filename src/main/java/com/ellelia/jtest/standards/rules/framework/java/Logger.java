/*
 * Visible only within this package, it supplies one logger made for this class when the class
 * initializes.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = 
      ParasoftLogger.getLogger(Logger.class);
  
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
