package com.ellelia.xtest.logging.api;

import java.io.File;

/**
 * A handler factory whose logging system can be set up in a verbose and a non-verbose mode and
 * writes its logs to files.
 */
public abstract class AbstractReconfigurableFactory implements ILoggerHandlerFactory
{
  /**
   * @return true when the logging system was set up from a configuration that the user named
   */
  public abstract boolean isCustomConfigured();

  /**
   * @return the files the logging system writes to
   */
  public abstract File[] getFiles();

  /**
   * @return the folder the logs of this run go to
   */
  public abstract File getLogDir();

  /**
   * @return true when the verbose configuration was loaded
   */
  protected abstract boolean initVerboseMode();

  /**
   * @return true when the non-verbose configuration was loaded
   */
  protected abstract boolean initNonVerboseMode();
}
