/* Stand-in for the flow-analysis engine's common utilities (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.configuration.preferences;

import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

import java.util.Properties;

/**
 * The settings of the flow analysis that the graph builder reads: whether assert statements are
 * modelled, and how many elements of an array initializer are modelled one by one.
 */
public final class FAGlobalProperties {

  public static final FAGlobalProperties INSTANCE = new FAGlobalProperties();

  private static final int _DEFAULT_MAX_ARRAY_INITIALIZER_ELEMENTS = 256;

  private volatile boolean _bAssertsEnabled = true;
  private volatile int _maxArrayInitializerElements = _DEFAULT_MAX_ARRAY_INITIALIZER_ELEMENTS;

  private volatile Properties _testConfigProperties = new Properties();

  private FAGlobalProperties() {
  }

  /**
   * Takes the properties of the context's test configuration (rule switches and rule parameters).
   */
  public static void initialize( ITestConfigurationServiceContext context, DefaultsProvider defaults ) {
    ITestConfiguration configuration = context == null ? null : context.getTestConfiguration();
    Properties properties = configuration == null ? null : configuration.getProperties();
    INSTANCE._testConfigProperties = properties == null ? new Properties() : properties;
  }

  /**
   * The test-configuration property of the key, or the default when it is not set.
   */
  public String getTestConfigPropertyString( String sKey, String sDefault, String sPrefix ) {
    String sValue = _testConfigProperties.getProperty( sPrefix == null ? sKey : sPrefix + sKey );
    return sValue == null ? sDefault : sValue;
  }

  /**
   * Whether the rule's violations use the older message texts (test-configuration property
   * "<ruleId>.legacyMessages").
   */
  public boolean isLegacyMessagesForRuleEnabled( String sRuleId ) {
    return Boolean.parseBoolean( getTestConfigPropertyString( sRuleId + ".legacyMessages", "false", null ) );
  }

  public boolean areAssertsEnabled() {
    return _bAssertsEnabled;
  }

  public int getMaximumNumberOfArrayElementsInInitializer() {
    return _maxArrayInitializerElements;
  }
}
