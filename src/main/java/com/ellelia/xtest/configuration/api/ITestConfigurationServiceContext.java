package com.ellelia.xtest.configuration.api;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Context of the services that read the test configuration of a run.
 */
public interface ITestConfigurationServiceContext extends IParasoftServiceContext {

  ITestConfiguration getTestConfiguration();
}
