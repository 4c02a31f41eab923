/*
 * Holds one package-wide logger obtained for this class; the private constructor prevents
 * instances.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  private Logger() {
  }
  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger( Logger.class );
}
