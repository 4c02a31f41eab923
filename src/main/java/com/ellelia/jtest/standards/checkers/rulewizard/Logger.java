package com.ellelia.jtest.standards.checkers.rulewizard;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides the logging of the rule wizard.
 */
public final class Logger{
      
  /**
   * Returns the logger associated with the rule wizard.
   * 
   * @return the logger associated with the rule wizard
   */
  public static ParasoftLogger getLogger(){
    return _LOGGER;
  }
  
  //################################################################
  //# Private Interface
  //################################################################
  
  private Logger(){
  }
  
  /**
   * Created once when the class initializes, so every caller gets the same instance. The private
   * constructor keeps this a static holder only.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
  
}
