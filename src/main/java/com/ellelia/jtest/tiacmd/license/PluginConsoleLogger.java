/*
 * Adapts the console interface to an SLF4J logger: every message gets a "Jtest: " prefix and is
 * logged at a level chosen from its severity, while clearing, separators and completion do
 * nothing.
 */
package com.ellelia.jtest.tiacmd.license;

import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConsoleLogger implements IConsole{

  private static final Logger _LOGGER = LoggerFactory
      .getLogger(PluginConsoleLogger.class);

  @Override
  public void write(String sMessage, MessageSeverity messageSeverity) {
    // There is no partial-line output: write is treated like writeln, so each call becomes its own
    // log entry.
    writeln(sMessage, messageSeverity);
  }

  @Override
  public void writeln(String sMessage, MessageSeverity messageSeverity) {
    sMessage = "Jtest: " + sMessage;
    // A null severity is treated as NORMAL; e.g. writeln("ready", null) logs "Jtest: ready" at
    // info.
    messageSeverity = messageSeverity == null ? MessageSeverity.NORMAL : messageSeverity;
    switch (messageSeverity) {
      case LOW:
        _LOGGER.debug(sMessage);
        break;
      case NORMAL:
      case HIGH:
        _LOGGER.info(sMessage);
        break;
      default:
        _LOGGER.debug(sMessage);
        break;
    }
  }

  @Override
  public void writeln(String sMessage) {
    writeln(sMessage, MessageSeverity.NORMAL);
  }

  @Override
  public void clear() {
    
  }

  @Override
  public void separator(MessageSeverity messageSeverity) {
  }

  @Override
  public void separator() {
    separator(MessageSeverity.NORMAL);
  }

  @Override
  public void done() {
  }

}
