package com.ellelia.xtest.common.api;

import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * A service context that carries the console of the run.
 */
public interface IConsoleServiceContext extends IParasoftServiceContext
{
  IConsole getConsole();
}
