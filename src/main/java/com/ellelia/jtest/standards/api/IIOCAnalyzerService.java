package com.ellelia.jtest.standards.api;

import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Interface for service used to general methods related to IOC analyzer.
 */
public interface IIOCAnalyzerService extends IParasoftService
{
  /**
   * Returns true if IOC simply API compliance is enabled.
   */
  boolean isIOCSimplyAPIEnabled(ITestConfigurationServiceContext ctx, IConsole console);
  
  /**
   * Returns true if IOC extended API compliance is enabled.
   */
  boolean isIOCExtendedAPIEnabled(ITestConfigurationServiceContext ctx, IConsole console);

  
  //////////////////////////////////////////////////////////////////////////////
  // LIFE CYCLE
  //////
  
  interface Factory extends IParasoftServiceFactory<IIOCAnalyzerService, IParasoftServiceContext>
  {
  }  
}
