package com.ellelia.xtest.services.api;

import java.util.Properties;

/**
 * A registered service with its registration properties.
 */
public interface IServiceRef<T>
{
  /**
   * @return the service, or null when it is gone
   */
  T getService();

  /**
   * @param sKey a registration property such as <code>service.ranking</code>
   * @return its value, or null
   */
  String getProperty(String sKey);

  /**
   * @return all registration properties
   */
  Properties getProperties();
}
