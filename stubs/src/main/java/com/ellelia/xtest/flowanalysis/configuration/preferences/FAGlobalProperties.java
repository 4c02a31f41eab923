/* Stand-in for the flow-analysis engine's common utilities (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.configuration.preferences;

import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

import com.ellelia.xtest.logging.api.ParasoftLogger;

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
  private volatile Properties _preferences = new Properties();
  private volatile DefaultsProvider _defaults = new DefaultsProvider( "" );
  private volatile boolean _bIncrementalAnalysisEnabled = false;

  private FAGlobalProperties() {
  }

  /**
   * Takes the properties of the context's test configuration (rule switches and rule parameters).
   */
  public static void initialize( ITestConfigurationServiceContext context, DefaultsProvider defaults ) {
    ITestConfiguration configuration = context == null ? null : context.getTestConfiguration();
    Properties properties = configuration == null ? null : configuration.getProperties();
    INSTANCE._testConfigProperties = properties == null ? new Properties() : properties;
    Properties preferences = context == null ? null : context.getPreferences();
    INSTANCE._preferences = preferences == null ? new Properties() : preferences;
    INSTANCE._defaults = defaults == null ? new DefaultsProvider( "" ) : defaults;
    INSTANCE._bIncrementalAnalysisEnabled = INSTANCE._defaults.isIncrementalAnalysisEnabled();
  }

  /**
   * Forgets the settings of the run.
   */
  public static void cleanUp() {
    initialize( null, null );
  }

  /**
   * Whether all rules of the analyzer run, whatever the test configuration enables. This stand-in
   * has no such switch: the test configuration decides.
   */
  public static boolean isRunAllRulesEnabled( Properties testConfigProperties ) {
    return false;
  }

  /**
   * Writes the settings of the run to the log at debug level.
   */
  public void debugDumpConfiguration( ITestConfigurationServiceContext context ) {
    ParasoftLogger logger = ParasoftLogger.getLogger( FAGlobalProperties.class );
    logger.debug( "Flow analysis test configuration: " + _testConfigProperties );
    logger.debug( "Flow analysis version " + _defaults.getVersion() + ", graph swapping " + isGraphSwappingEnabled() );
  }

  /**
   * A preference of the run (for example "local.storage.dir"), or null.
   */
  public String getCustomKeyValue( String sKey ) {
    return _preferences.getProperty( sKey );
  }

  public boolean isGraphSwappingEnabled() {
    return _defaults.isGraphSwappingEnabled();
  }

  /**
   * The directory of the graphs disk cache; empty: under the local storage directory.
   */
  public String graphSwappingPath() {
    return "";
  }

  public String getToolId() {
    return "flowanalysis";
  }

  public String getToolVersion() {
    return _defaults.getVersion();
  }

  public void setIncrementalAnalysisEnabled( boolean bEnabled ) {
    _bIncrementalAnalysisEnabled = bEnabled;
  }

  /**
   * The unit-test assistant mode (preconditions, boxed models): not a mode of this stand-in.
   */
  public boolean isUtaEnabled() {
    return false;
  }

  /**
   * Graphs are built on one thread in this stand-in, and each graph's paths are walked on the
   * thread that analyses its file.
   */
  public boolean isJavaParallelGraphBuilding() {
    return false;
  }

  public boolean parallelizeByGraphs() {
    return false;
  }

  /**
   * Methods whose graph failed are logged, not reported as a setup problem.
   */
  public boolean showGraphFailsAsSetupProblems() {
    return false;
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
