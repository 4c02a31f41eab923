/*
 * Holds one shared logger for this model package, reached as Logger.INSTANCE.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides logger for model classes.
 */
public final class Logger {

  private Logger() {
  }

  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger(Logger.class);

}
