/*
 * Gives code in this package one shared ParasoftLogger, fetched once when the class loads.
 */
package com.ellelia.jtest.data.util;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  private Logger()
  {
    // prevent public creation
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger();
}
