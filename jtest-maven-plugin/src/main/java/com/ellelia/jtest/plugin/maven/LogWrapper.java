package com.ellelia.jtest.plugin.maven;

import org.apache.maven.plugin.logging.Log;

/**
 * The Maven log of a mojo or component, taking any object: a Throwable is logged with its stack trace, anything
 * else by its text. Debug messages are dropped unless the log is at debug level.
 */
public class LogWrapper {

  private final Log _log;

  public LogWrapper(Log log) {
    _log = log;
  }

  public boolean isDebugEnabled() {
    return _log.isDebugEnabled();
  }

  public void debug(Object object) {
    if (!_log.isDebugEnabled()) {
      return;
    }
    if (object instanceof Throwable) {
      _log.debug((Throwable) object);
    } else {
      _log.debug(String.valueOf(object));
    }
  }

  public void debug(Object object, Throwable throwable) {
    if (_log.isDebugEnabled()) {
      _log.debug(String.valueOf(object), throwable);
    }
  }

  public void info(Object object) {
    if (object instanceof Throwable) {
      _log.info((Throwable) object);
    } else {
      _log.info(String.valueOf(object));
    }
  }

  public void info(Object object, Throwable throwable) {
    _log.info(String.valueOf(object), throwable);
  }

  public void warn(Object object) {
    if (object instanceof Throwable) {
      _log.warn((Throwable) object);
    } else {
      _log.warn(String.valueOf(object));
    }
  }

  public void warn(Object object, Throwable throwable) {
    _log.warn(String.valueOf(object), throwable);
  }

  public void error(Object object) {
    if (object instanceof Throwable) {
      _log.error((Throwable) object);
    } else {
      _log.error(String.valueOf(object));
    }
  }

  public void error(Object object, Throwable throwable) {
    _log.error(String.valueOf(object), throwable);
  }
}
