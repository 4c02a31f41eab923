/*
 * Supplies this package's classes with one shared logger through a static accessor.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logging class for this package
 */
final class Logger
{
  private Logger(){}

  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  /**
   * Named by the util package string rather than by a class.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( "com.ellelia.jtest.context.util" );
}
