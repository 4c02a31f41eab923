/*
 * Gives code in this package one logger, looked up once by the package name string rather than by
 * class.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = 
      ParasoftLogger.getLogger( "com.ellelia.jtest.standards.rules.framework.java.util" );
  
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

}
