/*
 * Holds one logger, created when the class loads and named after it, for code in this package.
 */
package com.ellelia.jtest.flowanalyzer;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger {

  // private constructor to prevent instantiation
  private Logger() {};

  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger( Logger.class );

}
