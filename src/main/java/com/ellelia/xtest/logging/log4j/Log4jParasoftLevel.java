/*
 * Translates the program's log levels to Log4j levels through one stateless static switch; the
 * private constructor keeps the class from being instantiated.
 */
package com.ellelia.xtest.logging.log4j;

import com.ellelia.xtest.logging.api.ParasoftLevel;

import org.apache.logging.log4j.Level;

/**
 * Maps the program's logging levels onto Log4j's.
 */
final class Log4jParasoftLevel
{
  private Log4jParasoftLevel()
  {
  }

  static Level toLevel(ParasoftLevel level)
  {
    switch (level) {
      case DEBUG:
        return Level.DEBUG;
      case INFO:
        return Level.INFO;
      case WARN:
        return Level.WARN;
      // Any other level maps to ERROR.
      default:
        return Level.ERROR;
    }
  }
}
