package com.ellelia.xtest.configuration.api;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.List;

/**
 * Lists and loads the test configurations: the built-in ones and the user ones.
 */
public interface ITestConfigurationsService extends IParasoftService {

  /**
   * @param sConfig a name ("builtin://Name", "user://Name" or a plain name) or an absolute path or URL
   * @return the configuration, or null when there is none of that name
   */
  ITestConfiguration getTestConfiguration( String sConfig ) throws ConfigurationException;

  List<String> getAllTestConfigurationUrls();

  interface Factory extends IParasoftServiceFactory<ITestConfigurationsService, IParasoftServiceContext> {
  }
}
