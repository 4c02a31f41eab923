package com.ellelia.xtest.results.api;

import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

/**
 * Context of the services that produce results; setup problems are reported to it.
 */
public interface IResultsServiceContext extends ITestConfigurationServiceContext {

  void reportSetupResult( ISetupResult result );
}
