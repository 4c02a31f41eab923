/*
 * Gives the models package one shared logger, created when the class is first loaded.
 */
package com.ellelia.jtest.flowanalyzer.models;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  private Logger() {
    super();
  }
  
  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger(Logger.class);
}
