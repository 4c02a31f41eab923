package com.ellelia.xtest.configuration.api;

import com.ellelia.xtest.services.api.IParasoftService;

import java.util.Properties;

/**
 * Brings the properties of a loaded test configuration up to date.
 */
public interface ITestConfigurationsUpgradeService extends IParasoftService {

  /**
   * @return true when the properties were changed
   */
  boolean performUpgrade( Properties configuration );
}
