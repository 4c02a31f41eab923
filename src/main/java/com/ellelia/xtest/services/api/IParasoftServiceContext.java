package com.ellelia.xtest.services.api;

import java.util.Properties;

/**
 * The context a service is asked for with; services read their settings from it.
 */
public interface IParasoftServiceContext
{
  /**
   * @return the settings of this context
   */
  Properties getPreferences();
}
