package com.ellelia.xtest.configuration.api;

import java.util.Properties;

/**
 * A test configuration: its name, where it was loaded from, and its properties (rule switches
 * {@code <ruleId>=true}, rule parameters {@code <ruleId>.<PARAM>=value} and analyzer switches).
 */
public interface ITestConfiguration {

  String getName();

  String getConfigurationUrl();

  Properties getProperties();
}
