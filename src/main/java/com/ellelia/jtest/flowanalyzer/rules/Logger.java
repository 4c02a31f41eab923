/*
 * Keeps one class-wide logger and hands it out; the private constructor stops instances from being
 * created.
 */
package com.ellelia.jtest.flowanalyzer.rules;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public final class Logger
{
  private Logger()
  {
  }

  public static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
