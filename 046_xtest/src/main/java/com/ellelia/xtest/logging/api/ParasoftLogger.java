package com.ellelia.xtest.logging.api;

import com.ellelia.xtest.logging.log4j.Log4jHandlerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The program's logger. Each logger writes through the handler that the Log4j handler factory
 * makes for its name; the factory sets the logging system up when the first logger is made.
 */
public final class ParasoftLogger
{
  private static final String WRAPPER_CLASS_NAME = ParasoftLogger.class.getName();

  private static final Map<String, ParasoftLogger> _loggers = new ConcurrentHashMap<>();

  private final ILoggerHandler _handler;

  private ParasoftLogger(ILoggerHandler handler)
  {
    _handler = handler;
  }

  /**
   * @return the logger of the default name
   */
  public static ParasoftLogger getLogger()
  {
    return getLogger(HandlerFactoryHolder.FACTORY.getDefaultName());
  }

  public static ParasoftLogger getLogger(Class<?> clazz)
  {
    return getLogger(clazz.getName());
  }

  public static ParasoftLogger getLogger(String sName)
  {
    return _loggers.computeIfAbsent(sName, name -> new ParasoftLogger(HandlerFactoryHolder.FACTORY.getHandler(name)));
  }

  public void debug(Object message)
  {
    log(ParasoftLevel.DEBUG, message, null);
  }

  public void debug(Object message, Throwable thr)
  {
    log(ParasoftLevel.DEBUG, message, thr);
  }

  /**
   * @param message made only when debug messages are written
   */
  public void debug(Supplier<?> message)
  {
    _handler.log(WRAPPER_CLASS_NAME, ParasoftLevel.DEBUG, () -> message.get(), null);
  }

  /**
   * Writes the message at debug level with the stack trace of the caller.
   */
  public void debugTrace(Object message)
  {
    log(ParasoftLevel.DEBUG, message, trace(message));
  }

  public void info(Object message)
  {
    log(ParasoftLevel.INFO, message, null);
  }

  public void info(Object message, Throwable thr)
  {
    log(ParasoftLevel.INFO, message, thr);
  }

  public void warn(Object message)
  {
    log(ParasoftLevel.WARN, message, null);
  }

  public void warn(Object message, Throwable thr)
  {
    log(ParasoftLevel.WARN, message, thr);
  }

  /**
   * Writes the message at warning level with the stack trace of the caller (or of the message, when
   * it is a Throwable).
   */
  public void warnTrace(Object message)
  {
    log(ParasoftLevel.WARN, message, trace(message));
  }

  public void error(Object message)
  {
    log(ParasoftLevel.ERROR, message, null);
  }

  public void error(Object message, Throwable thr)
  {
    log(ParasoftLevel.ERROR, message, thr);
  }

  /**
   * Writes the message at error level with the stack trace of the caller (or of the message, when
   * it is a Throwable).
   */
  public void errorTrace(Object message)
  {
    log(ParasoftLevel.ERROR, message, trace(message));
  }

  private void log(ParasoftLevel level, Object message, Throwable thr)
  {
    _handler.log(WRAPPER_CLASS_NAME, level, message, thr);
  }

  private static Throwable trace(Object message)
  {
    return (message instanceof Throwable) ? (Throwable)message : new Throwable("Stack trace"); //$NON-NLS-1$
  }

  /**
   * Made on first use, so that the logging system is set up only when something logs.
   */
  private static final class HandlerFactoryHolder
  {
    static final ILoggerHandlerFactory FACTORY = createFactory();

    private static ILoggerHandlerFactory createFactory()
    {
      ILoggerHandlerFactory factory = new Log4jHandlerFactory();
      factory.isInitialized();
      return factory;
    }
  }
}
