/*
 * Holds the one shared logger for this package and cannot be instantiated.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  private Logger() {}

  public final static ParasoftLogger INSTANCE = ParasoftLogger.getLogger( Logger.class );
}
