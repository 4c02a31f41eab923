package com.ellelia.xtest.logging.api;

import java.util.function.Supplier;

/**
 * Writes the messages of a {@link ParasoftLogger} to a logging system.
 */
public interface ILoggerHandler
{
  String getName();

  /**
   * @param sWrapperClassName the class that called the logging system, to be left out of the
   *        location of the message
   * @param thr may be null
   */
  void log(String sWrapperClassName, ParasoftLevel level, Object message, Throwable thr);

  /**
   * As {@link #log(String, ParasoftLevel, Object, Throwable)}, the message being made only when the
   * level is written.
   */
  void log(String sWrapperClassName, ParasoftLevel level, Supplier<Object> message, Throwable thr);
}
