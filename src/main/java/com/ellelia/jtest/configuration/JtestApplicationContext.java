/*
 * Holds the state for one run: preference lookups, a console that can be set only once, setup
 * results, three run counts, a testing context and a setup problem file. String settings come
 * straight from the preferences object, and flags are read from it with Boolean.parseBoolean.
 * getData merges two comma-separated location preferences into one ordered list without
 * duplicates, and createDataProvider builds on that list. Setup results pass through
 * reportSetupResult into a SetupProblemList, and getSetupResults exposes that same list.
 * registerSetupProblemFile must be called before getSetupProblemFile, and dispose empties the
 * shared Properties and drops every other reference except the telemetry context.
 */
package com.ellelia.jtest.configuration;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.configuration.data.DataElementsProvider;
import com.ellelia.jtest.configuration.util.ConfigurationUtil;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;
import com.ellelia.jtest.controller.api.configuration.IDisposableContext;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.SetupFileRegistrationException;
import com.ellelia.jtest.controller.api.telemetry.IJtestTelemetryContext;
import com.ellelia.jtest.controller.api.telemetry.JtestTelemetryContext;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.ISetupResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Holds run preferences, the console, setup results and run counts. The Properties objects are
 * kept by reference, so changes show through to the caller's objects.
 */
public class JtestApplicationContext implements IJtestApplicationContext, IDisposableContext, IJtestLogger {
  private final Properties                         _preferences;
  private final Properties                         _formattingPreferences;
  private ITestConfiguration                       _testConfiguration;
  /**
   * Stays null until postInit supplies a console, so getConsole returns null before then.
   */
  private IConsole                                 _console            = null;
  /**
   * The three counts stay -1 until their setters are called.
   */
  private int                                      _testablesAmount    = -1;
  private int                                      _preanalysisAmount  = -1;
  private int                                      _classpathAmount    = -1;

  /**
   * Appending during an iteration inserts at the shared iterator's cursor, so results reported
   * while the list is being walked are placed at that point.
   */
  private SetupProblemList                         _setupResults       = new SetupProblemList();

  private ITestingContext                          _testingContext     = null;

  /**
   * Null until registerSetupProblemFile is called, and again after dispose; getSetupProblemFile
   * throws while it is null.
   */
  private File                                      _setupProblemFile;

  /**
   * Created once per context; dispose does not clear it, so getJtestTelemetryContext still returns
   * it afterwards.
   */
  private final IJtestTelemetryContext _telemetryContext = new JtestTelemetryContext();

  /**
   * The arguments are stored without copying or null checks, so the caller's Properties objects
   * are the ones that dispose later clears.
   */
  public JtestApplicationContext( Properties preferences, Properties formattingPreferences, ITestConfiguration testConfiguration ) {
    _preferences = preferences;
    _formattingPreferences = formattingPreferences;
    _testConfiguration = testConfiguration;
  }

  /**
   * Clears the caller-supplied Properties in place. After this, getSetupResults returns null and
   * reportSetupResult must not be called.
   */
  public void dispose() {
    _preferences.clear();
    _formattingPreferences.clear();
    _testConfiguration = null;
    _console = null;
    _setupResults = null;
    _testingContext = null;
    _setupProblemFile = null;
  }

  /**
   * Returns null rather than an empty provider when no data locations are configured.
   */
  public IDataElementsProvider createDataProvider() {
    String[] aData = getData();
    if( aData == null || aData.length == 0 ) {
      return null;
    }
    return new DataElementsProvider( aData );
  }

  @Override
  public String[] getData() {
    // getDecodedMultiplePreference never returns null, so Arrays.asList below is always given an
    // array.
    String[] aDataLocation = getDecodedMultiplePreference( IConfigurationConsts.DATA_PROPERTY );
    String[] aDataAdditionalLocation = getDecodedMultiplePreference( IConfigurationConsts.DATA_ADDITIONAL_PROPERTY );
    // A LinkedHashSet keeps the first occurrence and its position: "a,b" plus additional "b,c"
    // gives [a, b, c].
    Set<String> hsData = new LinkedHashSet<String>();
    hsData.addAll( Arrays.asList( aDataLocation ) );
    hsData.addAll( Arrays.asList( aDataAdditionalLocation ) );
    // The result is never null, only possibly empty, and createDataProvider treats the empty case
    // as no provider.
    return hsData.toArray( new String[ hsData.size() ] );
  }

  /**
   * @return jtest installation directory or <code>null</code> if <code>jtest.installdir</code> is not set.
   */
  @Override
  public String getInstallDir() {
    return getPreference( "jtest.installdir" );
  }

  public String getWorkspaceDir() {
    return getPreference( IConfigurationConsts.WORKSPACE_DIR_PROPERTY );
  }

  public ITestConfigurationServiceContext createRulesConfigurationContext() {
    return null;
  }

  /**
   * Incoming keys overwrite existing preferences with the same name.
   */
  public void extendContextWithProperties( Properties properties ) {
    _preferences.putAll( properties );
  }

  /**
   * Only "true" (any case) enables this; a missing key gives false.
   */
  public boolean failWhenViolationFound() {
    return Boolean.parseBoolean( _preferences.getProperty( IConfigurationConsts.FAIL_PROPERTY ) );
  }

  @Override
  public IConsole getConsole() {
    return _console;
  }

  /**
   * A missing key gives an empty array, never null. Values are split on commas and each part is
   * decoded.
   */
  public String[] getDecodedMultiplePreference( String propertyKey ) {
    String sProperty = getPreference( propertyKey );
    if( sProperty == null ) {
      return new String[ 0 ];
    }
    ArrayList<String> cDecoded = ConfigurationUtil.splitAndDecodeProperty( sProperty, "," );
    return cDecoded.toArray( new String[ cDecoded.size() ] );
  }

  public Properties getFormattingPreferences() {
    return _formattingPreferences;
  }

  @Override
  public String getPreference( String propertyKey ) {
    // Returns null for a missing key; getInstallDir, getWorkspaceDir and
    // getDecodedMultiplePreference rely on that to detect an unset property.
    return _preferences.getProperty( propertyKey );
  }

  @Override
  public Properties getPreferences() {
    return _preferences;
  }

  @Override
  public String getSerializedContextLocation() {
    return _preferences.getProperty( IConfigurationConsts.LOCATION_SERIALIZED_CONTEXT_TREE );
  }

  public List<IResult> getSetupResults() {
    // Returns the live list rather than a copy, and iterating it uses SetupProblemList's shared
    // iterator.
    return _setupResults;
  }

  public int getTestablesAmount() {
    return _testablesAmount ;
  }

  public int getPreanalysisAmount() {
    return _preanalysisAmount;
  }

  public int getClasspathAmount() {
    return _classpathAmount;
  }

  @Override
  public ITestConfiguration getTestConfiguration() {
    return _testConfiguration;
  }

  public boolean isSerializeContext() {
    // Uses the same rule as failWhenViolationFound: only "true", in any case, gives true.
    return Boolean.parseBoolean( _preferences.getProperty( IConfigurationConsts.SERIALIZE_CONTEXT_TREE_TO_FILE ) );
  }

  /**
   * The first console set wins; later calls only log and leave it unchanged.
   */
  public void postInit( IConsole console ) {
    if( _console != null ) {
      // Logged through the errorTrace method that comes with IJtestLogger.
      errorTrace( "IConsole already initialized, skipping!" );
    } else {
      _console = console;
    }
  }

  @Override
  public synchronized void reportSetupResult( ISetupResult result ) {
    _setupResults.add( result );
  }

  public void setTestablesAmount( int size ) {
    // No range check is made, so any value, including -1 or another negative number, is stored as
    // given.
    _testablesAmount = size;
  }

  public void setPreanalysisAmount( int size ) {
    _preanalysisAmount = size;
  }

  public void setClasspathAmount( int size ) {
    _classpathAmount = size;
  }

  public ITestingContext getTestingContext() {
    return _testingContext;
  }

  public void setTestingContext( ITestingContext testingContext ) {
    _testingContext = testingContext;
  }

  public void registerSetupProblemFile( File file ) {
    _setupProblemFile = file;
  }

  @Override
  public File getSetupProblemFile() throws SetupFileRegistrationException {
    // Throws instead of returning null, both before registration and after dispose has cleared the
    // file.
    if (_setupProblemFile == null) {
      throw new SetupFileRegistrationException( "Setup file not registered" ); //NOSONAR
    }
    return _setupProblemFile;
  }

  public boolean isTechSupportEnabled() {
    // The key is a literal rather than a constant and is parsed the same way as the other flags,
    // so a missing key means disabled.
    return Boolean.parseBoolean(_preferences.getProperty("techsupport.enabled"));
  }

  public IJtestTelemetryContext getJtestTelemetryContext() {
    return _telemetryContext;
  }
}
