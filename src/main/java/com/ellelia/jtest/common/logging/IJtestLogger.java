package com.ellelia.jtest.common.logging;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.function.Supplier;

/**
 * Gives a class logging methods that write to the logger of its own class name.
 */
public interface IJtestLogger
{
  default void debug(Object message)
  {
    ParasoftLogger.getLogger(getClass()).debug(message);
  }

  default void debug(Object message, Throwable thr)
  {
    ParasoftLogger.getLogger(getClass()).debug(message, thr);
  }

  /**
   * @param message made only when debug messages are written
   */
  default void debug(Supplier<?> message)
  {
    ParasoftLogger.getLogger(getClass()).debug(message);
  }

  default void info(Object message)
  {
    ParasoftLogger.getLogger(getClass()).info(message);
  }

  default void warn(Object message)
  {
    ParasoftLogger.getLogger(getClass()).warn(message);
  }

  default void warn(Object message, Throwable thr)
  {
    ParasoftLogger.getLogger(getClass()).warn(message, thr);
  }

  /**
   * Warns with the stack trace of the caller (or of the message, when it is a Throwable).
   */
  default void warnTrace(Object message)
  {
    ParasoftLogger.getLogger(getClass()).warnTrace(message);
  }

  default void error(Object message)
  {
    ParasoftLogger.getLogger(getClass()).error(message);
  }

  default void error(Object message, Throwable thr)
  {
    ParasoftLogger.getLogger(getClass()).error(message, thr);
  }

  /**
   * Logs an error with the stack trace of the caller (or of the message, when it is a Throwable).
   */
  default void errorTrace(Object message)
  {
    ParasoftLogger.getLogger(getClass()).errorTrace(message);
  }
}
