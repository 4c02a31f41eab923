package com.ellelia.jtest.plugin.logging;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Sends the program's logging to the log of the build tool that runs the plugin.
 */
public final class ParasoftLoggerInitializer
{
  private ParasoftLoggerInitializer()
  {
  }

  /**
   * Every logger of the program writes to the given plugin logger from now on.
   */
  public static void init( AbstractPluginLogger pluginLogger )
  {
    ParasoftLogger.setLoggerHandlerFactory( new PluginLoggerHandlerFactory( pluginLogger ) );
  }
}
