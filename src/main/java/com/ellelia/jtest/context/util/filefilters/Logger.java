/*
 * Supplies this package's classes with one shared logger through a static accessor.
 */
package com.ellelia.jtest.context.util.filefilters;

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
   * Built by the factory's no-argument overload, with no class or name passed.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger();
}
