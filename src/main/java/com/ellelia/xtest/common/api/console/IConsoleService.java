/*
 * Service that hands out consoles by name; its nested Factory type creates the service from a
 * plain service context.
 */
package com.ellelia.xtest.common.api.console;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Hands out named consoles.
 */
public interface IConsoleService extends IParasoftService
{
  IConsole getConsole( String sName );

  public interface Factory extends IParasoftServiceFactory<IConsoleService, IParasoftServiceContext>
  {
  }
}
