/*
 * Gives classes in this package one shared logger, created once when the class loads; the private
 * constructor prevents instances.
 */
package com.ellelia.jtest.standards.api.checkers;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger(){
    return _LOGGER;
  }

  private Logger(){
    // empty constructor
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
