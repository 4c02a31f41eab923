/*
 * Hands classes in this package one shared logger named after the package.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  static ParasoftLogger getLogger() { return _LOGGER; }

  //--------------------------------------------------------------------------
  // Private
  //--------------------------------------------------------------------------

  private Logger() { }

  /**
   * Built once when the class initializes, so every getLogger call returns this same instance.
   */
  private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class.getPackage().getName() );

}
