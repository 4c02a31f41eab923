package com.ellelia.jtest.common.logging;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.function.Supplier;

/**
 * Logging for static code: everything goes to one logger of this class's package.
 */
public final class StaticLogger
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(StaticLogger.class.getPackage().getName());

  private StaticLogger()
  {
  }

  public static void debug(Object message)
  {
    _LOGGER.debug(message);
  }

  public static void debug(Object message, Throwable thr)
  {
    _LOGGER.debug(message, thr);
  }

  /**
   * @param message made only when debug messages are written
   */
  public static void debug(Supplier<?> message)
  {
    _LOGGER.debug(message);
  }

  /**
   * Writes at debug level with the stack trace of the caller (or of the message, when it is a
   * Throwable).
   */
  public static void debugTrace(Object message)
  {
    _LOGGER.debugTrace(message);
  }

  public static void info(Object message)
  {
    _LOGGER.info(message);
  }

  public static void warn(Object message)
  {
    _LOGGER.warn(message);
  }

  public static void warn(Object message, Throwable thr)
  {
    _LOGGER.warn(message, thr);
  }

  /**
   * Warns with the stack trace of the caller (or of the message, when it is a Throwable).
   */
  public static void warnTrace(Object message)
  {
    _LOGGER.warnTrace(message);
  }

  public static void error(Object message)
  {
    _LOGGER.error(message);
  }

  public static void error(Object message, Throwable thr)
  {
    _LOGGER.error(message, thr);
  }

  /**
   * Logs an error with the stack trace of the caller (or of the message, when it is a Throwable).
   */
  public static void errorTrace(Object message)
  {
    _LOGGER.errorTrace(message);
  }
}
