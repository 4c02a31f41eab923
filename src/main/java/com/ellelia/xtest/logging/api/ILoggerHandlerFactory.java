package com.ellelia.xtest.logging.api;

/**
 * Makes the handlers of a logging system.
 */
public interface ILoggerHandlerFactory
{
  /**
   * @return the handler for the logger of this name
   */
  ILoggerHandler getHandler(String sName);

  /**
   * @return the handler of the default name
   */
  ILoggerHandler getHandler();

  String getDefaultName();

  /**
   * @return true once the logging system is set up
   */
  boolean isInitialized();

  void switchLoggingOff();

  void switchLoggingOn();
}
