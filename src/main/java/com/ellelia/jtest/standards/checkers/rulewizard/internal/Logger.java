package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides the logging of the wizard.
 */
final class Logger{

  /**
   * Returns the logger associated with the wizard.
   * 
   * @return the logger associated with the wizard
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
   * One shared instance, created when the class initializes. Only classes in this package can
   * reach it through getLogger.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
