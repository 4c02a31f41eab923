package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Singleton that creates XTest logger to be used in flow analyzer module.
 */
final class Logger {

  /**
   * Private constructor to avoid instantiation of this class.
   */
  private Logger() {
    // must be empty
  }

  /**
   * Instance of XTest logger to be used in flow analyzer module.
   */
  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger( Logger.class );

}
