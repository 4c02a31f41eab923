package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides the logging of the lookup.
 */
final class Logger{
  
  /**
   * Returns the logger associated with the lookup.
   * 
   * @return the logger associated with the lookup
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
   * Obtained with IXNode.class, not this class as the other loggers here use, so lookup messages
   * are tied to that name. Only classes in this package can reach it.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IXNode.class);

}
