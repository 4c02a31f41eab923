package com.ellelia.jtest.standards.api;

import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Interface for service used to general methods related to globals analyzer.
 */
public interface IGlobalsAnalyzerService extends IParasoftService
{
  /**
   * Returns true if globals API compliance is enabled.
   */
  boolean isGlobalsAPIEnabled(ITestConfigurationServiceContext ctx, IConsole console);  
  
  /**
   * Returns true if global classpath API is enabled.
   */
  boolean isClasspathAPIEnabled(ITestConfigurationServiceContext ctx, IConsole console);  
  
  
  //////////////////////////////////////////////////////////////////////////////
  // LIFE CYCLE
  //////
  
  interface Factory extends IParasoftServiceFactory<IGlobalsAnalyzerService, IParasoftServiceContext>
  {
  }  
}
