package com.ellelia.util;

/**
 * The logger of the engine, one per JVM. Without a logger set, messages go to the standard error.
 */
public final class AppLogger {

  private static volatile Logger _logger;

  private AppLogger() {
  }

  public static void setLogger(Logger logger) {
    _logger = logger;
  }

  public static Logger getLogger() {
    return _logger;
  }

  public static void logException(Throwable t) {
    Logger logger = _logger;
    if (logger != null) {
      logger.logException(t);
    } else {
      t.printStackTrace();
    }
  }

  public static void firewall(String sMessage) {
    Logger logger = _logger;
    if (logger != null) {
      logger.firewall(sMessage);
    } else {
      System.err.println(sMessage);
    }
  }
}
