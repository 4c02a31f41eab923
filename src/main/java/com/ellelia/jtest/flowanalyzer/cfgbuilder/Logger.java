/*
 * A package-private logger holder, visible only inside this package, whose logger is named after
 * this class.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  // private constructor to prevent instantiation
  private Logger() {};

  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger( Logger.class );

}
