package com.ellelia.xtest.logging.api;

import com.ellelia.xtest.logging.log4j.Log4jHandlerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The program's logger. Each logger writes through the handler that the installed handler factory
 * makes for its name. Unless another factory is installed, the Log4j handler factory is used; it
 * sets the logging system up when it is first needed.
 */
public final class ParasoftLogger
{
  private static final String WRAPPER_CLASS_NAME = ParasoftLogger.class.getName();

  private static final Map<String, ParasoftLogger> _loggers = new ConcurrentHashMap<>();

  private static volatile ILoggerHandlerFactory _handlerFactory;

  private final String _sName;

  /** The handler of this logger and the factory it came from. */
  private volatile HandlerBinding _binding;

  private ParasoftLogger(String sName)
  {
    _sName = sName;
  }

  /**
   * @return the logger of the default name of the handler factory
   */
  public static ParasoftLogger getLogger()
  {
    return getLogger(getHandlerFactory().getDefaultName());
  }

  public static ParasoftLogger getLogger(Class<?> clazz)
  {
    return getLogger(clazz.getName());
  }

  public static ParasoftLogger getLogger(String sName)
  {
    return _loggers.computeIfAbsent(sName, ParasoftLogger::new);
  }

  /**
   * Sends the messages of every logger, made before or after, to the handlers of this factory.
   */
  public static void setLoggerHandlerFactory(ILoggerHandlerFactory handlerFactory)
  {
    _handlerFactory = handlerFactory;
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
    ILoggerHandler handler = getHandler();
    if (handler != null) {
      handler.log(WRAPPER_CLASS_NAME, ParasoftLevel.DEBUG, () -> message.get(), null);
    }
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
    ILoggerHandler handler = getHandler();
    if (handler != null) {
      handler.log(WRAPPER_CLASS_NAME, level, message, thr);
    }
  }

  /**
   * @return the handler of the installed factory for this logger's name, null while that factory
   *         has logging switched off
   */
  private ILoggerHandler getHandler()
  {
    ILoggerHandlerFactory factory = getHandlerFactory();
    HandlerBinding binding = _binding;
    if ((binding == null) || (binding._factory != factory) || (binding._handler == null)) {
      binding = new HandlerBinding(factory, factory.getHandler(_sName));
      _binding = binding;
    }
    return binding._handler;
  }

  private static ILoggerHandlerFactory getHandlerFactory()
  {
    ILoggerHandlerFactory factory = _handlerFactory;
    if (factory == null) {
      synchronized (ParasoftLogger.class) {
        if (_handlerFactory == null) {
          Log4jHandlerFactory log4jFactory = new Log4jHandlerFactory();
          log4jFactory.isInitialized();
          _handlerFactory = log4jFactory;
        }
        factory = _handlerFactory;
      }
    }
    return factory;
  }

  private static Throwable trace(Object message)
  {
    return (message instanceof Throwable) ? (Throwable)message : new Throwable("Stack trace"); //$NON-NLS-1$
  }

  private static final class HandlerBinding
  {
    final ILoggerHandlerFactory _factory;
    final ILoggerHandler _handler;

    HandlerBinding(ILoggerHandlerFactory factory, ILoggerHandler handler)
    {
      _factory = factory;
      _handler = handler;
    }
  }
}
