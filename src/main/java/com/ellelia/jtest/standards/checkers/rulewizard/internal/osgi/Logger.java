package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides the logging of the OSGi package.
 */
final class Logger{

  /**
   * Returns the logger associated with the OSGi package.
   * 
   * @return the logger associated with the OSGi package
   */
  static ParasoftLogger getLogger(){
    return _LOGGER;
  }

  //################################################################
  //# Private Interface
  //################################################################

  private Logger(){
  }

  /**
   * One shared instance, created when the class initializes. Only classes in the OSGi package can
   * reach it through getLogger.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
