package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Contains a static reference to a logger.
 */
public final class Logger {

  /**
   * Created once when the class loads; every caller shares this instance.
   */
  private static final ParasoftLogger LOGGER =
    ParasoftLogger.getLogger(Logger.class);

  public static ParasoftLogger getLogger() {
    return LOGGER;
  }

  private Logger() {
    // no instances required
  }
}
