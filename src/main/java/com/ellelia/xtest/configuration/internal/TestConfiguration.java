/*
 * Immutable holder that TestConfigurationsService builds after reading and upgrading a
 * configuration's properties.
 */
package com.ellelia.xtest.configuration.internal;

import com.ellelia.xtest.configuration.api.ITestConfiguration;

import java.util.Properties;

/**
 * A loaded test configuration.
 */
final class TestConfiguration implements ITestConfiguration {

  private final String _sName;

  private final String _sUrl;

  /**
   * Stored by reference, so changes made through getProperties are seen by every holder of this
   * configuration.
   */
  private final Properties _properties;

  TestConfiguration( String sName, String sUrl, Properties properties ) {
    _sName = sName;
    _sUrl = sUrl;
    _properties = properties;
  }

  @Override
  public String getName() {
    return _sName;
  }

  @Override
  public String getConfigurationUrl() {
    return _sUrl;
  }

  @Override
  public Properties getProperties() {
    return _properties;
  }

  @Override
  public String toString() {
    return _sName + " (" + _sUrl + ")";
  }
}
