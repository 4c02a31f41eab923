package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Holds one logger, created when the class loads, shared by the classes in the preferences
 * package.
 */
final class Logger {

  private Logger(){
    // prevents instantiation
  }

  /**
   * @return The logger object for the preferences package.
   */
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  // PRIVATE MEMBERS
  //////////////////////////////////////////////////////////////////////////////

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
