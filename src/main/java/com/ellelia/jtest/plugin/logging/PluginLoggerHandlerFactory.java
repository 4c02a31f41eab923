/*
 * Hands out one handler for every name. Turning logging off stashes the handler and clears it, so
 * isInitialized() reports false and getHandler() returns null until logging is turned on again.
 */
package com.ellelia.jtest.plugin.logging;

import com.ellelia.xtest.logging.api.ILoggerHandler;
import com.ellelia.xtest.logging.api.ILoggerHandlerFactory;

class PluginLoggerHandlerFactory implements ILoggerHandlerFactory {

  private ILoggerHandler _handler;
  private ILoggerHandler _handlerDisabled;

  public PluginLoggerHandlerFactory( AbstractPluginLogger pluginLoggerHandler ) {
    _handler = pluginLoggerHandler;
    // Both fields start out equal, so switching logging on before any switch off leaves the
    // handler unchanged.
    _handlerDisabled = _handler;
  }

  @Override
  public ILoggerHandler getHandler( String sName ) {
    return getHandler();
  }

  @Override
  public ILoggerHandler getHandler() {
    return _handler;
  }

  @Override
  public String getDefaultName() {
    return _handler.getName();
  }

  @Override
  public boolean isInitialized() {
    return _handler != null;
  }

  @Override
  public void switchLoggingOff() {
    _handlerDisabled = _handler;
    _handler = null;
  }

  @Override
  public void switchLoggingOn() {
    _handler = _handlerDisabled;
  }
  
}
