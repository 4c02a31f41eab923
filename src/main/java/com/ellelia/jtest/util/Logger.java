package com.ellelia.jtest.util;

import com.ellelia.jtest.common.logging.IJtestLogger;

/**
 * The logger of the utilities of this package.
 */
final class Logger
{
  private static final IJtestLogger _LOGGER = new IJtestLogger() {};

  private Logger()
  {
  }

  static IJtestLogger getLogger()
  {
    return _LOGGER;
  }
}
