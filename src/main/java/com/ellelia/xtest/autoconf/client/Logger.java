package com.ellelia.xtest.autoconf.client;

import com.ellelia.jtest.common.logging.IJtestLogger;

/**
 * The logger of the autoconf client.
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
