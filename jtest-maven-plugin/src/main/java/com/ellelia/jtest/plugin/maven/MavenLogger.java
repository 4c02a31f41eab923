package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.plugin.logging.AbstractPluginLogger;

import java.util.function.Supplier;

/**
 * The program's logging, sent to the Maven log of the running mojo. A message given as a Supplier is asked for
 * its text only when it is logged.
 */
class MavenLogger extends AbstractPluginLogger {

  private final LogWrapper _logger;

  MavenLogger(LogWrapper logger) {
    _logger = logger;
  }

  @Override
  public void debug(Object object, Throwable throwable) {
    if (_logger.isDebugEnabled()) {
      log(object, throwable, (o, t) -> _logger.debug(o, t), o -> _logger.debug(o));
    }
  }

  @Override
  public void info(Object object, Throwable throwable) {
    log(object, throwable, (o, t) -> _logger.info(o, t), o -> _logger.info(o));
  }

  @Override
  public void warn(Object object, Throwable throwable) {
    log(object, throwable, (o, t) -> _logger.warn(o, t), o -> _logger.warn(o));
  }

  @Override
  public void error(Object object, Throwable throwable) {
    log(object, throwable, (o, t) -> _logger.error(o, t), o -> _logger.error(o));
  }

  private static void log(Object object, Throwable throwable,
      java.util.function.BiConsumer<Object, Throwable> withThrowable, java.util.function.Consumer<Object> alone) {
    Object message = (object instanceof Supplier) ? ((Supplier<?>) object).get() : object;
    if (throwable != null) {
      withThrowable.accept(message, throwable);
    } else {
      alone.accept(message);
    }
  }
}
