/*
 * Supplies this package's classes with one shared logger through a static accessor.
 */
package com.ellelia.jtest.context.controller;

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
   * Keyed by the ContextController class and created once when this holder loads.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( ContextController.class );
}
