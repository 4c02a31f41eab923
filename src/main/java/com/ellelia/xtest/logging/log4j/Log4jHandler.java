/*
 * Adapts a Log4j ExtendedLogger to ILoggerHandler, mapping the level through
 * Log4jParasoftLevel.toLevel and passing no marker. A static switch, shared by every handler,
 * turns all logging off or on at once.
 */
package com.ellelia.xtest.logging.log4j;

import com.ellelia.xtest.logging.api.ILoggerHandler;
import com.ellelia.xtest.logging.api.ParasoftLevel;

import java.util.function.Supplier;

import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * A Log4J Logger Wrapper
 * 
 */
public class Log4jHandler implements ILoggerHandler {

  private static final String LOG4J_HANDLER_NAME = "Log4j Handler"; //$NON-NLS-1$

  private static boolean LOGGING_SWITCH = true;

  private final ExtendedLogger _logger;

  public Log4jHandler(ExtendedLogger logger) {
    _logger = logger;
  }

  @Override
  public String getName() {
    // Falls back to the fixed handler name when the logger reports no name.
    String sLoggerName = _logger.getName();
    if (sLoggerName == null) {
      sLoggerName = LOG4J_HANDLER_NAME;
    }
    return sLoggerName;
  }

  @Override
  public void log(String sWrapperClassName, ParasoftLevel level, Object message, Throwable thr) {
    if (LOGGING_SWITCH) {
      _logger.logIfEnabled(sWrapperClassName, Log4jParasoftLevel.toLevel(level), null, message,
          thr);
    }
  }

  @Override
  public void log(String sWrapperClassName, ParasoftLevel level, Supplier<Object> message,
      Throwable thr) {
    if (LOGGING_SWITCH) {
      // The supplier is wrapped as a Log4j Supplier so the message is only built when Log4j finds
      // the level enabled.
      _logger.logIfEnabled(sWrapperClassName, Log4jParasoftLevel.toLevel(level), null,
          (org.apache.logging.log4j.util.Supplier<Object>) () -> message.get(), thr);
    }
  }

  public static void switchLoggingOn() {
    LOGGING_SWITCH = true;
  }

  public static void switchLoggingOff() {
    LOGGING_SWITCH = false;
  }

}
