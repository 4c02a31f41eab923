/*
 * Builds the application context from layered property sources, merged in this order: built-in
 * settings files, a home-directory settings file, a working-directory settings file, settings
 * files and properties named on the command line, and finally the command-line options themselves.
 * The merged properties then go through variable resolution and every registered preferences
 * service. A temporary service context built from them loads the chosen test configuration, whose
 * prefixed context properties are merged before a last resolution. The finished context is
 * post-initialised with a console and reported to the optional visitor, then handed to a chain of
 * command-line actions, several of which end the run by throwing ExitCodeException. A static flag
 * lets update return early in fast mode after its first pass, and the FA-mode temporary context is
 * cached process-wide.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.common.basic.constants.IConstants;
import com.ellelia.jtest.controller.api.configuration.EArgToProperty;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.util.SettingsValueObfuscator;
import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.configuration.internal.common.SettingsRecord;
import com.ellelia.jtest.configuration.util.ConfigurationUtil;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.IConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IDisposableContext;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.jtest.controller.api.context.IContextService;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.data.api.JsonFileCreationException;
import com.ellelia.jtest.util.RegexUtil;
import com.ellelia.jtest.util.ServiceHelper;
import com.ellelia.xtest.common.nls.NLS;
import com.ellelia.xtest.common.api.IMachineIdInfo;
import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.console.IConsoleService;
import com.ellelia.xtest.common.api.progress.EmptyProgressMonitor;
import com.ellelia.xtest.common.api.variables.IVariablesResolver;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.common.preferences.PropertiesUtil;
import com.ellelia.xtest.common.variables.VariablesResolverUtil;
import com.ellelia.xtest.configuration.api.ConfigurationException;
import com.ellelia.xtest.configuration.api.IPreferencesService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationsService;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionUpdateService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Instances come only from newInstance, since the constructor is private, and each holds the
 * caller's properties and visitor for a create call. Logging calls such as debug, info, warn and
 * error go through the IJtestLogger interface this class implements.
 */
class ContextCreator implements IJtestLogger
{
  /**
   * Treated as the raw command-line option set: createSettingsList removes the settings,
   * property-list and autoconfig keys from this very object and rewrites others, so create changes
   * it in place.
   */
  private final Properties                     _initialProperties;
  /**
   * May be null; when present it is told about the new context after postInit and before any
   * command-line action runs, so it sees the context even if an action later ends the run.
   */
  private final IConfigurationService.IVisitor _visitor;

  private ContextCreator( final Properties initialProperties, final IConfigurationService.IVisitor visitor )
  {
    _initialProperties = initialProperties;
    _visitor = visitor;
  }

  /**
   * Returns null, after logging an error, when jtest.installdir is missing. Otherwise it returns
   * the finished context or throws ExitCodeException, both for real errors and for options such as
   * password encoding or configuration listing that finish the run on purpose. The steps depend on
   * each other in order: properties must be merged before the temporary context exists, and the
   * test configuration must be loaded before its context properties can be merged.
   */
  IJtestApplicationContext create() throws ExitCodeException
  {
    debug( "Creating Jtest application context..." );
    debug( "Context preferences: " + _initialProperties.toString() );
    String sInstallDir = _initialProperties.getProperty( "jtest.installdir" );

    if( sInstallDir == null ) {
      error( "No installation directory available" );
      return null;
    }

    String sWorkspaceDir = _initialProperties.getProperty( IConfigurationConsts.WORKSPACE_DIR_PROPERTY );
    if( sWorkspaceDir == null ) {
      // With no workspace property, "." is stored, so the workspace is the process working
      // directory as a relative path.
      sWorkspaceDir = ".";
    }
    // Both directories are stored before any variable resolution below runs.
    VariablesProviderStorage.setInstallDir( sInstallDir );
    VariablesProviderStorage.setWorkspaceDir( sWorkspaceDir );

    File installDir = new File( sInstallDir );
    // The etc folder under the install directory; it supplies one of the two built-in
    // jtestcli.properties files and the default formatting.properties.
    File defaultEtcDir = new File( installDir, ETC_DIR_RELATIVE_PATH );

    List<SettingsRecord> cSettings = createSettingsList( sInstallDir, defaultEtcDir, _initialProperties );

    // Accumulated and resolved properties
    Properties configurationProperties = new Properties();

    for( SettingsRecord settings : cSettings ) {
      info( "Settings from: " + settings.getLabel() + //
            " data: " + SettingsValueObfuscator.create().obfuscateSensitiveValues( settings.getData() ).toString() );
      ConfigurationUtil.combineSettings( settings, configurationProperties );
    }

    // Resolve variables without temporary context
    configurationProperties = resolveVariables( configurationProperties, null );

    // Execute preferences services
    @SuppressWarnings("unchecked")
    List<IPreferencesService> prefServices = ServiceUtil.getServices( IPreferencesService.class );

    // A copy is taken before any preferences service runs, so extractAppendedChanges can compare
    // before and after even when a service returns a different Properties object.
    Properties configurationCopy = new Properties();
    PropertiesUtil.safeCopyProperties( configurationProperties, configurationCopy );
    // Each service gets the result of the previous one. A failing service is logged and skipped,
    // and configurationProperties keeps the last successfully returned value, so one broken
    // service does not stop the others.
    for( IPreferencesService prefService : prefServices ) {
      try {
        configurationProperties = prefService.processPreferences( configurationProperties,
                                                                  new StdoutConsoleService.StdoutConsole( _CONSOLE_NAME ) );
      }
      catch( Throwable thr ) {
        error( thr.getMessage(), thr );
      }
    }
    // What the services appended becomes its own history record labelled "preferences services",
    // so the settings listing shows where those keys came from.
    Properties configurationDiff = ConfigurationUtil.extractAppendedChanges( configurationCopy,
                                                                             configurationProperties );
    cSettings.add( new SettingsRecord( "preferences services", configurationDiff ) );
    info( "Final settings: " + //
          SettingsValueObfuscator.create().obfuscateSensitiveValues( configurationProperties ).toString() );

    // Create temporary context from partially resolved properties
    Properties partiallyResolvedProperties = resolveVariables( configurationProperties, null );
    // In FA mode this is a cached singleton built from the first call's properties, so later calls
    // get that instance whatever properties they pass.
    TemporaryParasoftServiceContext temporaryContext = getTemporaryContext( partiallyResolvedProperties );

    // A missing configuration name is not an error yet: testConfig stays null and the failure is
    // raised only after processCmdLineOptions. This lets options such as machine id, password
    // encoding or configuration listing work without a configuration.
    String sConfigName = configurationProperties.getProperty( IConfigurationConsts.CONFIGURATION_PROPERTY );
    ITestConfiguration testConfig = null;
    if( sConfigName != null ) {
      testConfig = getTestConfiguration( sConfigName, temporaryContext );
      // A configuration that is named and fails this check ends the run at once with the
      // bad-command-line exit code, before any context is built.
      if( !ConfigurationUtil.isJtestConfiguration( testConfig ) ) {
        String sMessage = NLS.getFormatted( Messages.NOT_JTEST_CONFIGURATION, sConfigName );
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage );
      }
    }
    // Returns an empty Properties when testConfig is null, so the record below is still added and
    // merged.
    Properties testConfigContextProperties = extractPrefixedProperties( testConfig );
    SettingsRecord testConfigurationContextSettings = new SettingsRecord( "test configuration", //
                                                                          testConfigContextProperties );
    cSettings.add( testConfigurationContextSettings );
    // Merged after the preferences services, so context keys coming from the test configuration
    // are combined last, ahead of only the final resolution.
    ConfigurationUtil.combineSettings( testConfigurationContextSettings, configurationProperties );

    // This is the only resolution that passes the temporary context, so variables that need
    // service context are substituted only here. resolveSelfVariables then runs on the result.
    Properties resolvedProperties = resolveVariables( configurationProperties, temporaryContext );
    ConfigurationUtil.resolveSelfVariables( resolvedProperties );
    // The predicate matches only the runtime command-line property key, case-insensitively, and
    // the returned object replaces resolvedProperties before it goes into the context.
    resolvedProperties = SettingsValueObfuscator.create().obfuscateSensitiveValues( resolvedProperties, //
                                                                                    sKey -> sKey.equalsIgnoreCase( IConfigurationConsts.RUNTIME_CMDLINE_PROPERTY ) );

    // Finalize all services usage for temporary context
    temporaryContext.dispose();

    // Load formatting.properties as default formatting settings
    Properties formattingSettings = new Properties();
    // The default formatting settings always come from etc/formatting.properties under the install
    // directory, independent of the merged properties.
    ConfigurationUtil.loadConfigFromFile( formattingSettings, new File( defaultEtcDir, DEFAULT_FORMATTING_SETTINGS_FILE ) );

    // testConfig may still be null here; that case is reported further down, after the
    // command-line actions.
    JtestApplicationContext context = new JtestApplicationContext( resolvedProperties,
                                                                   formattingSettings,
                                                                   testConfig );
    // Update settings history
    IJtestContextRelatedDataCollectorService collector = ServiceUtil.getService( IJtestContextRelatedDataCollectorService.class,
                                                                                 context );
    // The history is built whether or not a collector exists, because showSettingsList also prints
    // it.
    List<String> settingsHistory = prepareSettingsHistory( cSettings, resolvedProperties );
    // The collector service is optional; without it the history is only used for console output.
    if( collector != null ) {
      collector.getTestingSessionHistory().setSettingsHistory( settingsHistory );
    }

    // Post initialization
    IConsole console = obtainConsole( context );
    // obtainConsole throws when no console service is available, so postInit, the visitor and all
    // later messages use a console taken from the new context.
    context.postInit( console );

    // Notify about new context creation
    if( _visitor != null ) {
      // The visitor is notified before the command-line actions, and those actions may end the run
      // by throwing.
      _visitor.created( context );
    }

    // Process command line options
    processCmdLineOptions( console, resolvedProperties, context, settingsHistory, installDir );

    // Report configuration problems which appeared
    if( sConfigName == null ) {
      // A null filter lists every available configuration before the error is raised, giving the
      // user valid names to choose from.
      listTestConfigurations( console, context, null );
      String sMessage = NLS.getFormatted( Messages.TEST_CONFIGURATION_NOT_SPECIFIED, EArgToProperty.CONFIGURATION.getCmdlineArg() );
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage, console );
    }
    // A name was given but getTestConfiguration returned null, for example when the provider
    // service is missing or loading threw.
    if( testConfig == null ) {
      listTestConfigurations( console, context, null );
      String sMessage = NLS.getFormatted( Messages.TEST_CONFIGURATION_CANNOT_BE_LOADED, sConfigName );
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage, console );
    }

    // Update repositories
    try {
      // Only ConfigurationException escapes update, and it is mapped to the configuration-problem
      // exit code; update logs other throwables itself.
      update( context );
    }
    catch( ConfigurationException exc ) {
      throw new ExitCodeException( IConstants.EXIT_CODE_CONFIGURATION_PROBLEM, exc.getMessage(), console );
    }
    return context;
  }

  /**
   * Returns a temporary context.
   * In FA for UTA mode returns a cached singleton.
   * 
   * @param partiallyResolvedProperties
   * @return context
   */
  private TemporaryParasoftServiceContext getTemporaryContext( Properties partiallyResolvedProperties )
  {
    // isFAModeEnabled is protected, so a subclass can change which kind of context is built.
    return isFAModeEnabled( partiallyResolvedProperties ) ? //
                                                          FaModeServiceContext.get( partiallyResolvedProperties ) : //
                                                          new TemporaryParasoftServiceContext( partiallyResolvedProperties );
  }

  /**
   * @return list of settings
   */
  private List<SettingsRecord> createSettingsList( String sInstallDir, File etcDir, Properties arguments ) throws ExitCodeException
  {
    // Setting history
    List<SettingsRecord> cSettings = new ArrayList<SettingsRecord>();

    // Use the default etc settings in the jtest directory
    List<String> builtinFiles = new ArrayList<String>();
    // Two built-in candidates come first: etc/jtestcli.properties and then jtestcli.properties
    // directly in the install directory.
    builtinFiles.add( etcDir.getPath() + File.separator + JTEST_CONFIG_FILE );
    builtinFiles.add( sInstallDir + File.separator + JTEST_CONFIG_FILE );

    // Unlike the home and working-directory files below, these paths go to loadConfigFromFile
    // without an exists check, and each gets a record labelled with its path.
    for( String sBuildinFile : builtinFiles ) {
      if( sBuildinFile != null ) {
        debug( "Default settings: " + sBuildinFile );
        Properties properties = new Properties();
        File file = new File( sBuildinFile );
        ConfigurationUtil.loadConfigFromFile( properties, file );
        cSettings.add( new SettingsRecord( sBuildinFile, properties ) );
      }
    }

    // Use the default etc settings in the user's home directory
    String sUserHomeProperties = System.getProperty( "user.home" ) + File.separator + JTEST_CONFIG_FILE;
    File userHomePropertiesFile = new File( sUserHomeProperties );
    debug( "Default settings: " + sUserHomeProperties );
    Properties userHomeProperties = new Properties();
    // A missing file leaves an empty Properties, but the record is still added so the history
    // shows the path that was checked.
    if( userHomePropertiesFile.exists() ) {
      ConfigurationUtil.loadConfigFromFile( userHomeProperties, userHomePropertiesFile );
    }
    cSettings.add( new SettingsRecord( sUserHomeProperties, userHomeProperties ) );

    // Use the default etc settings in the current user's directory
    String sCurrentDirProperties = System.getProperty( "user.dir" ) + File.separator + JTEST_CONFIG_FILE;
    File currentDirPropertiesFile = new File( sCurrentDirProperties );
    debug( "Default settings: " + sCurrentDirProperties );
    Properties currentDirProperties = new Properties();
    if( currentDirPropertiesFile.exists() ) {
      ConfigurationUtil.loadConfigFromFile( currentDirProperties, currentDirPropertiesFile );
    }
    cSettings.add( new SettingsRecord( sCurrentDirProperties, currentDirProperties ) );

    // Remove all settings that may be used for some recursively included
    // configuration files or properties
    String sLocalSettingsList = ConfigurationUtil.removeProperty( arguments, IConfigurationConsts.LOCALSETTINGS_PROPERTY );
    String sSettingsList = ConfigurationUtil.removeProperty( arguments, IConfigurationConsts.SETTINGS_PROPERTY );
    List<String> localSettingsArgs = new ArrayList<String>();
    if( sLocalSettingsList != null ) {
      localSettingsArgs.addAll( ConfigurationUtil.splitAndDecodeProperty( sLocalSettingsList, "," ) );
    }
    if( sSettingsList != null ) {
      localSettingsArgs.addAll( ConfigurationUtil.splitAndDecodeProperty( sSettingsList, "," ) );
    }

    // Parse through local settings files (they are manually specified which requires
    // more advanced validations)
    if( localSettingsArgs.size() > 0 ) {
      for( String sLocalSettings : localSettingsArgs ) {
        SettingsRecord settingsRecord = createSettingsRecord( sLocalSettings );
        if( settingsRecord != null ) {
          cSettings.add( settingsRecord );
        }
      }
    }
    else {
      debug( "No settings files passed as cmdline options" );
    }

    // Process list of property options directly passed with command line
    String sPropertyList = ConfigurationUtil.removeProperty( arguments, IConfigurationConsts.SETTINGS_PROPERTY_PROPERTY );
    List<String> cPropertyList = ConfigurationUtil.splitAndDecodeProperty( sPropertyList, "," );
    Properties cProperty = ConfigurationUtil.createProperties( cPropertyList );
    if( cProperty.size() > 0 ) {
      // Support for --property setting.local and --property setting
      SettingsRecord settingsRecord = createSettingsRecord( ConfigurationUtil.removeProperty( cProperty, //
                                                                                              IConfigurationConsts.LOCALSETTINGS_PROPERTY ) );
      if( settingsRecord != null ) {
        cSettings.add( settingsRecord );
      }
      settingsRecord = createSettingsRecord( ConfigurationUtil.removeProperty( cProperty, //
                                                                               IConfigurationConsts.SETTINGS_PROPERTY ) );
      if( settingsRecord != null ) {
        cSettings.add( settingsRecord );
      }

      // Direct properties pass
      cSettings.add( new SettingsRecord( "command line property options", cProperty ) );
    }

    // resolveArguments rewrites the showdetails and autoconfig keys before the arguments become
    // the last and final record.
    resolveArguments( arguments );

    // Direct properties pass
    cSettings.add( new SettingsRecord( "command line options", arguments ) );
    return cSettings;
  }

  /**
   * A missing password only logs a warning and returns. A value that is blank after trimming fails
   * with the bad-command-line code. Otherwise the encrypted text is printed and the run ends with
   * a plain ExitCodeException. A missing system service or an UnsupportedEncodingException maps to
   * the internal-exception code.
   */
  private void encodePass( IJtestApplicationContext context, Properties configurationProperties, IConsole console ) throws ExitCodeException
  {
    String sPasswordToEncode = configurationProperties.getProperty( IConfigurationConsts.ENCODEPASS_PROPERTY );

    if( sPasswordToEncode == null ) {
      warn( "Null password, encryption skipped" );
      return;
    }
    sPasswordToEncode = sPasswordToEncode.trim();

    if( sPasswordToEncode.length() < 1 ) {
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.ENCODEPASS_MISSING_PASSWORD, console );
    }

    ISystemService service = ServiceUtil.getService( ISystemService.class, context );
    if( service == null ) {
      error( "Password cannot be encrypted! No system service available" );
      throw new ExitCodeException( IConstants.EXIT_CODE_INTERNAL_EXCEPTION, //
                                   Messages.ENCODEPASS_PASSWORD_CANNOT_BE_ENCRYPTED_UNAVAILABLE_SERVICE, //
                                   console );
    }

    try {
      String sEncryptedPassword = service.encryptPassword( sPasswordToEncode );
      console.writeln( Messages.ENCRYPTED_PASSWORD + sEncryptedPassword, MessageSeverity.HIGH );
      // This is thrown inside the try, but only UnsupportedEncodingException is caught, so it
      // reaches the caller unchanged.
      throw new ExitCodeException();
    }
    catch( UnsupportedEncodingException e ) {
      error( "Password cannot be encrypted", e );
      throw new ExitCodeException( IConstants.EXIT_CODE_INTERNAL_EXCEPTION, //
                                   Messages.ENCODEPASS_PASSWORD_CANNOT_BE_ENCRYPTED + e.getMessage(), //
                                   console );
    }
  }

  /**
   * The mere presence of the key triggers listing, even with an empty value. An empty value gives
   * no filter pattern, so every configuration is printed before the run ends.
   */
  private void listConfigsIfRequested( IParasoftServiceContext serviceContext, IConsole console ) throws ExitCodeException
  {
    String sListConfigs = serviceContext.getPreferences().getProperty( IConfigurationConsts.LISTCONFIGS_PROPERTY );
    if( sListConfigs != null ) {
      listTestConfigurations( console, serviceContext, sListConfigs );
      throw new ExitCodeException();
    }
  }

  /**
   * Builds the text later shown by showSettingsList and stored by the collector. For each record
   * it adds a "# from: label" line, one key=value line per key in the order getSortedDataKeys
   * returns, and a blank line. A "# final: " block for the resolved properties comes last. For
   * example, a record labelled "cmd" holding b=2 and a=1 gives "# from: cmd", "a=1", "b=2" and "".
   */
  private ArrayList<String> prepareSettingsHistory( List<SettingsRecord> cSettings, Properties configurationProperties )
  {
    ArrayList<String> cSettingsHistory = new ArrayList<String>();
    SettingsValueObfuscator settingsObfuscator = SettingsValueObfuscator.create();

    for( SettingsRecord record : cSettings ) {
      cSettingsHistory.add( "# from: " + record.getLabel() );
      Properties properties = record.getData();
      for( String sKey : ConfigurationUtil.getSortedDataKeys( properties ) ) {
        String sValue = properties.getProperty( sKey );
        cSettingsHistory.add( sKey + '=' + settingsObfuscator.obfuscateSensitiveValue( sKey, sValue ) );
      }
      cSettingsHistory.add( "" );
    }
    cSettingsHistory.add( "# final: " );
    for( String sKey : ConfigurationUtil.getSortedDataKeys( configurationProperties ) ) {
      String sValue = configurationProperties.getProperty( sKey );
      cSettingsHistory.add( sKey + '=' + settingsObfuscator.obfuscateSensitiveValue( sKey, sValue ) );
    }
    return cSettingsHistory;
  }

  /**
   * The first four checks run in order, and each may end the run by throwing. encodePass sits in
   * finally, so it runs even when one of them throws; by Java rules, an exception thrown from the
   * finally block replaces one from the try block. The classpath-file and listing actions run only
   * when the try block and encodePass both complete normally.
   */
  private void processCmdLineOptions( IConsole console, Properties configurationProperties, IJtestApplicationContext context, List<String> settingsHistory, File installDir ) throws ExitCodeException
  {
    try {
      showSettingsList( settingsHistory, configurationProperties, console );
      checkEulaAcceptance( context, console, installDir );
      showMachineId( context, configurationProperties, console );
      checkLicenseMainFeature( context, console );
    }
    finally {
      encodePass( context, configurationProperties, console );
    }
    simpleClasspathFile( context, configurationProperties, console );
    listConfigsIfRequested( context, console );
  }

  /**
   * Always returns a new Properties and leaves the input untouched. Only the object's own entries
   * are visited, not its defaults. Keys and values must be Strings, or the casts throw
   * ClassCastException. A null context selects the one-argument substitution, which create uses
   * before any service context exists.
   */
  private Properties resolveVariables( Properties props, IParasoftServiceContext context )
  {
    Properties resolved = new Properties();
    Collection<Map.Entry<Object, Object>> entrySet = props.entrySet();

    for( Map.Entry<Object, Object> entry : entrySet ) {
      String sKey = (String)entry.getKey();
      if( context == null ) {
        resolved.setProperty( sKey, _GLOBAL_VARIABLE_RESOLVER.performSubstitution( (String)entry.getValue() ) );
      }
      else {
        resolved.setProperty( sKey, _GLOBAL_VARIABLE_RESOLVER.performSubstitution( (String)entry.getValue(), //
                                                                                   context ) );
      }
    }
    return resolved;
  }

  /**
   * Keeps only keys starting with "jtest.context." and strips that prefix; for example
   * "jtest.context.foo=bar" becomes "foo=bar". A key equal to the bare prefix is skipped because
   * its remainder is empty. stringPropertyNames also includes the configuration's default
   * properties.
   */
  private Properties extractPrefixedProperties( ITestConfiguration testConfig )
  {
    Properties props = new Properties();
    if( testConfig == null ) {
      return props;
    }

    Properties properties = testConfig.getProperties();
    for( String sName : properties.stringPropertyNames() ) {
      if( !sName.startsWith( _TEST_CONFIGURATION_CONTEXT_PREFIX ) ) {
        continue;
      }

      String sKey = sName.substring( _TEST_CONFIGURATION_CONTEXT_PREFIX.length() );
      if( sKey.length() == 0 ) {
        continue;
      }

      String sValue = properties.getProperty( sName );
      props.setProperty( sKey, sValue );
    }
    return props;
  }

  /**
   * Active only when jtest.machineid parses as true, which Boolean.parseBoolean accepts
   * case-insensitively. It prints the id with its environment and then always ends the run.
   */
  private void showMachineId( IJtestApplicationContext context, Properties configurationProperties, IConsole console ) throws ExitCodeException
  {
    if( !Boolean.parseBoolean( configurationProperties.getProperty( "jtest.machineid" ) ) ) {
      return;
    }

    ISystemService service = ServiceUtil.getService( ISystemService.class, context );
    if( service == null ) {
      error( "Cannot find ISystemService" );
      throw new ExitCodeException( 135, //
                                   Messages.MACHINE_ID_UNAVAILABLE, //
                                   console );
    }

    IMachineIdInfo machineIdInfo = service.getMachineIdInfo();

    // 2 fields are shown to the user: machine id and environment
    String sMachineIdWithEnv = machineIdInfo.getMachineId() + " (" + machineIdInfo.getEnv() + ")";
    console.writeln( Messages.MACHINE_ID + sMachineIdWithEnv, MessageSeverity.HIGH );
    throw new ExitCodeException();
  }

  /**
   * Does nothing unless the show-settings property parses as true, and never ends the run. Null
   * lines are skipped, and every other line, header or value, is printed with two-space
   * indentation under the settings heading.
   */
  private void showSettingsList( List<String> settingsHistory, Properties configurationProperties, IConsole console )
  {
    if( !Boolean.parseBoolean( configurationProperties.getProperty( IConfigurationConsts.SHOWSETTINGS_PROPERTY ) ) ) {
      return;
    }

    console.writeln( Messages.SETTINGS, MessageSeverity.HIGH );
    for( String sSettingsLine : settingsHistory ) {
      if( sSettingsLine == null ) {
        continue;
      }
      if( sSettingsLine.startsWith( "#" ) ) {
        console.writeln( _INDENTATION + sSettingsLine, MessageSeverity.HIGH );
        continue;
      }
      console.writeln( _INDENTATION + sSettingsLine, MessageSeverity.HIGH );
    }
  }

  /**
   * The finally block sets providersRefreshed on every path, including the early return when no
   * update service exists and the path where an error was logged. The flag therefore marks a
   * completed attempt, not a successful refresh. Local descriptions are refreshed before shared
   * ones. ConfigurationException is rethrown for create to map to an exit code, and every other
   * throwable is logged and swallowed.
   */
  protected void update( IParasoftServiceContext context ) throws ConfigurationException
  {
    // In fast mode the description updater is skipped once the providers
    // have already been refreshed.
    if( providersRefreshed && isFastModeEnabled( context ) ) {
      debug( "Refreshing local and shared providers is skipped in CQA mode" );
      return;
    }
    try {
      final IRuleDescriptionUpdateService updateService = getUpdateService();
      if( updateService == null ) {
        debug( "No IRuleDescriptionUpdateService available, rules.xml will not be refreshed" );
        return;
      }
      // for local
      updateService.refreshLocalDescriptions( context, EmptyProgressMonitor.getInstance() );

      // for shared
      updateService.refreshSharedDescriptions( context, EmptyProgressMonitor.getInstance() );

    }
    catch( ConfigurationException exc ) {
      // not allowed
      throw exc;
    }
    catch( Throwable t ) {
      error( t );
    }
    finally {
      // Marked as refreshed after the first pass.
      providersRefreshed = true;
    }
  }

  /**
   * Protected, so a subclass can supply a different update service; a null result makes update
   * skip the refresh.
   */
  @SuppressWarnings("unchecked")
  protected IRuleDescriptionUpdateService getUpdateService()
  {
    return ServiceUtil.getService( IRuleDescriptionUpdateService.class );
  }

  protected boolean isFastModeEnabled( IParasoftServiceContext context )
  {
    return ConfigurationUtil.isFastModeEnabled( context );
  }

  protected boolean isFAModeEnabled( Properties properties )
  {
    return ConfigurationUtil.isFAModeEnabled( properties );
  }
  /* PUBLIC STATIC INTERFACE */

  static ContextCreator newInstance( final Properties initialProperties, final IConfigurationService.IVisitor visitor )
  {
    return new ContextCreator( initialProperties, visitor );
  }

  /**
   * Runs only when project options are present. It validates them, builds absolute forward-slash
   * paths, asks IContextService to write the project file and, on success, prints the file name
   * and ends the run with a plain ExitCodeException.
   */
  static void simpleClasspathFile( IJtestApplicationContext configuration,
                                   Properties configurationProperties,
                                   IConsole console )
    throws ExitCodeException
  {
    String sLocation = configurationProperties.getProperty( IConfigurationConsts.PROJECT_LOCATION_PROPERTY );
    String sProjectName = configurationProperties.getProperty( IConfigurationConsts.PROJECT_NAME_PROPERTY );
    String sSourceLevel = configurationProperties.getProperty( IConfigurationConsts.PROJECT_SOURCELEVEL_PROPERTY );
    String sEncoding = configurationProperties.getProperty( IConfigurationConsts.PROJECT_ENCODING_PROPERTY );
    String sSources = configurationProperties.getProperty( IConfigurationConsts.PROJECT_SOURCEPATH_PROPERTY );
    String sResources = configurationProperties.getProperty( "jtest.project.resourcepath" );
    String sClasspath = configurationProperties.getProperty( IConfigurationConsts.PROJECT_CLASSPATH_PROPERTY );
    String sClasspathJarFolders = configurationProperties.getProperty( IConfigurationConsts.PROJECT_CLASSPATH_JARS_DIR_PROPERTY );
    String sJavaHome = configurationProperties.getProperty( IConfigurationConsts.PROJECT_JAVAHOME_PROPERTY );
    String jsonPath = configurationProperties.getProperty( "jtest.project.jsonpath" );
    String sJUnitOutcomes = configurationProperties.getProperty( IConfigurationConsts.PROJECT_JUNIT_OUTCOMES_PROPERTY );
    // Without a location, the method returns silently only when none of name, source level,
    // encoding, sources, resources, classpath, java home or JUnit outcomes is set. The jar-folder
    // and json-path options are not part of this check, so they are ignored when given alone. Any
    // other combination fails because the location is required.
    if( sLocation == null ) {
      if( sProjectName == null &&
          sSourceLevel == null &&
          sEncoding == null &&
          sSources == null &&
          sResources == null &&
          sClasspath == null &&
          sJavaHome == null &&
          sJUnitOutcomes == null ) {
        return;
      }
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_LOCATION_IS_OBLIGATORY, console );
    }

    // Project name and source level default to empty strings, and the empty source level later
    // skips the supported-version check. Encoding and java home have no default and must be
    // present.
    if( sProjectName == null ) {
      sProjectName = "";
    }
    if( sSourceLevel == null ) {
      sSourceLevel = "";
    }
    if( sEncoding == null ) {
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_ENCODING_IS_OBLIGATORY, console );
    }
    if( sJavaHome == null ) {
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_JAVAHOME_IS_OBLIGATORY, console );
    }
    File locationFile = new File( sLocation );
    if( !locationFile.exists() ) {
      throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_LOCATION_DOES_NOT_EXIST, console );
    }
    // A location that points at a file is replaced by its parent folder after a warning, so
    // "/work/app/pom.xml" becomes "/work/app". A file path with no parent fails.
    if( !locationFile.isDirectory() ) {
      String sDirectory = locationFile.getParent();
      if( sDirectory == null ) {
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_LOCATION_PATH_NOT_VALID, console );
      }
      console.writeln( Messages.PROJECT_LOCATION_PATH_SHOULD_POINT_TO_DIRECTORY, MessageSeverity.HIGH );
      locationFile = new File( sDirectory );
    }
    sLocation = locationFile.getAbsolutePath();

    // The json path is made canonical and must have the exact, case-sensitive extension "json" and
    // an existing parent folder. For example, "out/project.json" passes when "out" exists, while
    // "out/project.JSON" or "out/project" fails. If canonicalisation throws IOException, the error
    // is logged, validation is skipped, and jsonPath keeps its value from before that step.
    if( jsonPath != null ) {
      try {
        File jsonFile = new File( jsonPath );
        jsonFile = jsonFile.getCanonicalFile();
        jsonPath = jsonFile.getCanonicalPath();
        File parentFile = jsonFile.getParentFile();
        String jsonFileName = jsonFile.getName();
        // The extension is the text after the last dot, so "model.v2.json" yields "json". A name
        // without any dot is filtered out first.
        Optional<String> optional = Optional.of( jsonFileName )
          .filter( f -> f.contains( "." ) )
          .map( f -> f.substring( jsonFileName.lastIndexOf( "." ) + 1 ) )
          .filter( ext -> ext.equals( "json" ) );
        if( !optional.isPresent() ) {
          throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_JSON_PATH_IS_NOT_JSON, console );
        }
        if( parentFile == null || !parentFile.exists() ) {
          throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, Messages.PROJECT_JSON_PATH_DOES_NOT_EXIST, console );
        }
      }
      catch( IOException e ) {
        StaticLogger.error( e );
      }
    }

    // Sources, resources and JUnit outcomes are split on commas, while the classpath below is
    // split on the platform path separator. A missing option becomes an empty array.
    String[] aSources = null;
    if( sSources != null ) {
      aSources = sSources.split( "," );
    }
    else {
      aSources = new String[0];
    }
    String[] aResources = null;
    if( sResources != null ) {
      aResources = sResources.split( "," );
    }
    else {
      aResources = new String[0];
    }
    String[] aJUnitOutcomes = null;
    if( sJUnitOutcomes != null ) {
      aJUnitOutcomes = sJUnitOutcomes.split( "," );
    }
    else {
      aJUnitOutcomes = new String[0];
    }
    List<String> sources = new ArrayList<String>( Arrays.asList( aSources ) );
    changeToAbsolutePath( console, sources );

    List<String> resources = new ArrayList<String>( Arrays.asList( aResources ) );
    changeToAbsolutePath( console, resources );

    // JUnit outcomes are held in a set, so duplicate entries collapse, and they are stored in the
    // outcome map under the "junit" id.
    Set<String> junitOutcomes = new HashSet<String>( Arrays.asList( aJUnitOutcomes ) );
    changeToAbsolutePath( console, junitOutcomes );

    Map<String, Set<String>> testOutcomesMap = new HashMap<String, Set<String>>();
    testOutcomesMap.put( _JUNIT_OUTCOMES_ID, junitOutcomes );

    String[] aClasspaths = null;
    if( sClasspath != null ) {
      aClasspaths = sClasspath.split( File.pathSeparator );
    }
    else {
      aClasspaths = new String[0];
    }
    List<String> classpaths = new ArrayList<String>( Arrays.asList( aClasspaths ) );
    String[] aClasspathJarFolder = new String[0];

    if( sClasspathJarFolders != null ) {
      aClasspathJarFolder = sClasspathJarFolders.split( "," );
    }

    // Each jar folder must exist and be a directory, or the run fails naming the option and the
    // folder. Only .jar files directly inside it are added, not files in subfolders, and they are
    // appended after the explicit classpath entries.
    for( String sClasspathJarFolder : aClasspathJarFolder ) {
      File jarFolder = new File( sClasspathJarFolder );

      if( !jarFolder.exists() ) {
        String sMessage = NLS.getFormatted( Messages.PROJECT_CLASSPATH_JAR_DIR_PARAMETER_NOT_EXISTS, //
                                            IConfigurationConsts.PROJECT_CLASSPATH_JARS_DIR, sClasspathJarFolder );
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage, console );
      }
      if( !jarFolder.isDirectory() ) {
        String sMessage = NLS.getFormatted( Messages.PROJECT_CLASSPATH_JAR_DIR_PARAMETER_NOT_DIRECTORY, //
                                            IConfigurationConsts.PROJECT_CLASSPATH_JARS_DIR, sClasspathJarFolder );
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage, console );
      }

      // The order of listFiles results is not specified by the platform, so jars from one folder
      // may be added in any order.
      for( File file : jarFolder.listFiles( _CLASSPATH_JARS_FILTER ) ) {
        classpaths.add( file.getPath() );
      }
    }
    // Missing paths only produce a console message. The entry is still kept, converted to an
    // absolute path with forward slashes.
    changeToAbsolutePath( console, classpaths );

    String sFileName = "";
    try {
      // A JsonFileCreationException reports its own message. Any other exception from the service
      // lookup or the call maps to the generic check-your-options message. Both use the
      // internal-exception code.
      IContextService contextService = ServiceUtil.getService( IContextService.class );
      sFileName = contextService.createSimpleClasspathFile( changeBackslashToSlash( sLocation ),
                                                            sProjectName,
                                                            sSourceLevel,
                                                            sEncoding,
                                                            sources,
                                                            resources,
                                                            classpaths,
                                                            sJavaHome,
                                                            testOutcomesMap,
                                                            changeBackslashToSlash( jsonPath != null ? jsonPath : "" ) );
    }
    catch( JsonFileCreationException e ) {
      StaticLogger.error( e );
      String sMessage = NLS.getFormatted( Messages.PROJECT_FILE_CANNOT_BE_CREATED, e.getMessage() );
      throw new ExitCodeException( IConstants.EXIT_CODE_INTERNAL_EXCEPTION, sMessage, console );
    }
    catch( Exception e ) {
      StaticLogger.error( e );
      throw new ExitCodeException( IConstants.EXIT_CODE_INTERNAL_EXCEPTION, Messages.PROJECT_FILE_CANNOT_BE_CREATED_CHECK_OPTIONS, console );
    }
    // The source-level check runs only after the file was created, and its messages are warnings
    // printed before the file name.
    printUnsupportedJavaVersion( configuration, console, sSourceLevel );
    console.writeln( Messages.PROJECT_FILE_CREATED + sFileName, MessageSeverity.HIGH );
    throw new ExitCodeException();
  }

  public static void printUnsupportedJavaVersion( IJtestApplicationContext configuration, IConsole console, String sSourceLevel )
  {
    // An empty source level skips the check. Whitespace around entries of the preference is
    // dropped, so "1.8, 11" holds "11".
    if( !sSourceLevel.isEmpty() ) {
      // The supported-version list comes from the context preference. When that preference is
      // missing, the default source level is announced and becomes the only supported value.
      String prefJavaVersions = configuration.getPreference( _PREFERENCE_SUPPORTED_JAVA_VERSION );
      List<String> supportedJavaVersions = null;
      if( prefJavaVersions == null ) {
        String sDefaultJavaSourceLevel = ConfigurationUtil.getDefaultSourceLevel( configuration );
        console.writeln( MessageFormat.format( Messages.JAVA_VERSION_PROPERTY_IS_NOT_DECLARED, sDefaultJavaSourceLevel ), MessageSeverity.HIGH );
        supportedJavaVersions = Arrays.asList( sDefaultJavaSourceLevel );
      }
      else {
        supportedJavaVersions = Arrays.asList( prefJavaVersions.trim().split( "\\s*,\\s*" ) );
      }
      // Matching is exact string equality, so a source level "8" is reported as unsupported
      // against a list holding "1.8". sSourceLevel must not be null, which simpleClasspathFile
      // guarantees by defaulting it to "".
      if( !supportedJavaVersions.contains( sSourceLevel ) ) {
        console.writeln( MessageFormat.format( Messages.SOURCE_LEVEL_IS_UNSUPPORTED, sSourceLevel ), MessageSeverity.HIGH );
      }
    }
  }

  /**
   * Replaces every backslash; the input must not be null, which is why the json path is given a ""
   * fallback before this is called.
   */
  private static String changeBackslashToSlash( String sFileName )
  {
    return sFileName.replace( "\\", "/" );
  }

  /**
   * Rewrites the list in place by index, keeping order and size. The missing-path message shows
   * the path as given, not its absolute form.
   */
  private static void changeToAbsolutePath( IConsole console, List<String> paths )
  {
    for( int i = 0; i < paths.size(); i++ ) {
      String sSource = paths.get( i );
      File file = new File( sSource );
      paths.set( i, changeBackslashToSlash( file.getAbsolutePath() ) );
      if( !file.exists() ) {
        console.writeln( Messages.PATH_DOES_NOT_EXIST + sSource, MessageSeverity.HIGH );
      }
    }
  }

  /**
   * Builds a new set and then replaces the contents, because changing a HashSet while iterating
   * over it would throw. Two inputs that resolve to the same absolute path end up as one entry.
   */
  private static void changeToAbsolutePath( IConsole console, Set<String> junitOutcomes )
  {
    Set<String> junitOutcomesSlashes = new HashSet<String>();
    for( String junitOutcome : junitOutcomes ) {
      File file = new File( junitOutcome );
      junitOutcomesSlashes.add( changeBackslashToSlash( file.getAbsolutePath() ) );
      if( !file.exists() ) {
        console.writeln( Messages.PATH_DOES_NOT_EXIST + junitOutcome, MessageSeverity.HIGH );
      }
    }
    junitOutcomes.clear();
    junitOutcomes.addAll( junitOutcomesSlashes );
  }

  /**
   * The check is skipped when no system service is available; a refusal ends the run with exit
   * code 133 and the EULA message.
   */
  private static void checkEulaAcceptance( IParasoftServiceContext tmpParasoftServiceContext, IConsole console, File installDir ) throws ExitCodeException
  {
    ISystemService service = ServiceUtil.getService( ISystemService.class, tmpParasoftServiceContext );
    if( service == null ) {
      return;
    }
    if( !service.isEulaAccepted( installDir, console ) ) {
      throw new ExitCodeException( 133, Messages.EULA_NOT_ACCEPTED, console );
    }
  }

  /**
   * A missing license service skips the check, as with the EULA check above.
   */
  private static void checkLicenseMainFeature( IParasoftServiceContext tmpParasoftServiceContext, IConsole console ) throws ExitCodeException
  {
    ILicenseService licenseService = ServiceUtil.getLicenseService( tmpParasoftServiceContext );
    if( licenseService == null ) {
      return;
    }
    // Checks whether the 'Main' feature is enabled in the license.
    if( !licenseService.isEnabled( "Main" ) ) {
      throw new ExitCodeException( 134, Messages.LICENSE_MAIN_FEATURE_NOT_FOUND, console );
    }
  }

  /**
   * Creates a properties object stored in the containing SettingsRecord object.
   * 
   * @param sLocalSettingsFile
   * @return SettingsRecord object
   */
  private static SettingsRecord createSettingsRecord( String sLocalSettingsFile )
  {
    // Null means no file was named and yields null, which callers skip. Otherwise the record's
    // label is the path exactly as given.
    if( sLocalSettingsFile == null ) {
      return null;
    }
    StaticLogger.debug( "Settings: " + sLocalSettingsFile );
    Properties properties = new Properties();
    ConfigurationUtil.loadConfigFromFile( properties, new File( sLocalSettingsFile ) );
    return new SettingsRecord( sLocalSettingsFile, properties );
  }

  /**
   * Uses the test-configurations factory for the given context and returns null when the factory
   * or its service is missing. Any throwable from the lookup is reported through ServiceHelper,
   * and null is returned.
   */
  private static ITestConfiguration getTestConfiguration( String sConfigName, IParasoftServiceContext context )
  {
    ITestConfigurationsService service = null;
    @SuppressWarnings("unchecked")
    ITestConfigurationsService.Factory factory = ServiceUtil.getService( ITestConfigurationsService.Factory.class );
    if( factory != null ) {
      service = factory.getService( context );
    }
    if( service == null ) {
      StaticLogger.error( "Cannot find any ITestConfigurationProviderService" );
      return null;
    }
    // A name that exists as a file is passed on as an absolute path; any other name is passed on
    // unchanged for the service to interpret.
    File configFile = new File( sConfigName );
    if( configFile.exists() ) {
      sConfigName = configFile.getAbsolutePath();
    }
    try {
      return service.getTestConfiguration( sConfigName );
    }
    catch( Throwable thr ) {
      ServiceHelper.reportErrorInService( service, thr );
    }
    return null;
  }

  /**
   * Prints the count of available configurations, then each one, indented. When a non-empty filter
   * is given, only entries whose text contains a match of the converted pattern are printed;
   * matching uses find, not a full match.
   */
  private static void listTestConfigurations( IConsole console, IParasoftServiceContext context, String sFilter )
  {
    ITestConfigurationsService service = null;
    @SuppressWarnings("unchecked")
    ITestConfigurationsService.Factory factory = ServiceUtil.getService( ITestConfigurationsService.Factory.class );
    if( factory != null ) {
      service = factory.getService( context );
    }
    if( service == null ) {
      StaticLogger.error( "Cannot find any ITestConfigurationProviderService" );
      return;
    }
    List<String> configs = new ArrayList<String>();
    try {
      // If the lookup throws, configs stays the empty list and the count printed is 0. If only the
      // sort throws, the unsorted list is printed.
      configs = service.getAllTestConfigurationUrls();
      Collections.sort( configs, new Comparator<String>()
      {
        @Override
        public int compare( String sConfig1, String sConfig2 )
        {
          // Entries are grouped by the text before the first colon and ordered case-insensitively
          // by that prefix, then by the whole string. For example "user:b", "builtin:x" and
          // "user:a" sort as builtin:x, user:a, user:b.
          String sPrefix1 = sConfig1.split( ":" )[0];
          String sPrefix2 = sConfig2.split( ":" )[0];

          if( sPrefix1.equals( sPrefix2 ) ) {
            return sConfig1.compareToIgnoreCase( sConfig2 );
          }
          return sPrefix1.compareToIgnoreCase( sPrefix2 );
        }
      } );
    }
    catch( Throwable thr ) {
      ServiceHelper.reportErrorInService( service, thr );
    }
    console.writeln( Messages.AVAILABLE_TEST_CONFIGURATIONS + configs.size(), MessageSeverity.HIGH );

    Pattern filterPattern = null;
    if( sFilter != null && sFilter.length() > 0 ) {
      console.writeln( String.format( Messages.LIST_CONFIGURATIONS_FILTERED_BY__FORMAT, sFilter ), MessageSeverity.HIGH );
      filterPattern = RegexUtil.convertToRegExp( sFilter );
    }
    if( filterPattern == null ) {
      for( String sConfig : configs ) {
        console.writeln( _INDENTATION + sConfig, MessageSeverity.HIGH );
      }
    }
    else {
      for( String sConfig : configs ) {
        if( filterPattern.matcher( sConfig ).find() ) {
          console.writeln( _INDENTATION + sConfig, MessageSeverity.HIGH );
        }
      }
    }
  }

  /**
   * When no console service exists the exception is built without a console, since none can be
   * obtained.
   */
  private static IConsole obtainConsole( IParasoftServiceContext context ) throws ExitCodeException
  {
    IConsoleService service = ServiceUtil.getService( IConsoleService.class, context );
    if( service == null ) {
      StaticLogger.error( "ConsoleService.Factory not found" );
      throw new ExitCodeException( IConstants.EXIT_CODE_INTERNAL_EXCEPTION, Messages.CONSOLE_SERVICE_NOT_AVAILABLE );
    }
    return service.getConsole( _CONSOLE_NAME );
  }

  /**
   * Resolves special properties configured with command line arguments.
   */
  private static void resolveArguments( Properties arguments ) throws ExitCodeException
  {
    // Resolves 'showdetails' parameter to console verbosity level
    if( Boolean.parseBoolean( arguments.getProperty( IConfigurationConsts.SHOWDETAILS_PROPERTY ) ) ) {
      // A true showdetails value becomes a high console verbosity, and the original key is
      // dropped. A false or missing value leaves the key as it is.
      arguments.setProperty( StdoutConsoleService.VERBOSITY_KEY, "high" );
      arguments.remove( IConfigurationConsts.SHOWDETAILS_PROPERTY );
    }

    // Resolves 'autoconfig' parameter to dtp.project, dtp.server, dtp.port
    // and dtp.autoconfig
    String sAutoconfig = ConfigurationUtil.removeProperty( arguments, IConfigurationConsts.AUTOCONFIG_PROPERTY );
    // The value must look like project@server:port, with the colon searched only after the '@'.
    // For example "proj@host:8080" yields proj, host and 8080, while "proj:1@host" fails because
    // no colon follows the '@'. An empty server, as in "proj@:8080", is accepted.
    if( sAutoconfig != null ) {
      int indexOfAt = sAutoconfig.indexOf( '@' );
      int indexOfColon = sAutoconfig.indexOf( ':', indexOfAt + 1 );
      if( indexOfAt < 0 || indexOfColon < 0 ) {
        String sMessage = NLS.getFormatted( Messages.AUTOCONFIG_INVALID_FORMAT, IConfigurationConsts.AUTOCONFIG_PROPERTY, sAutoconfig );
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage );
      }
      String sProject = sAutoconfig.substring( 0, indexOfAt );
      String sServer = sAutoconfig.substring( indexOfAt + 1, indexOfColon );
      String sPort = sAutoconfig.substring( indexOfColon + 1 );
      // The port is only checked to parse as an int and is stored as the original text, so
      // "proj@host:abc" fails but "proj@host:-1" passes.
      try {
        Integer.parseInt( sPort );
      }
      catch( NumberFormatException exc ) {
        String sMessage = NLS.getFormatted( Messages.AUTOCONFIG_INVALID_PORT_FORMAT, IConfigurationConsts.AUTOCONFIG_PROPERTY, sAutoconfig );
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage );
      }
      StaticLogger.info( "Applying autoconfig data: " + sAutoconfig );
      arguments.setProperty( "dtp.project", sProject );
      arguments.setProperty( "dtp.server", sServer );
      arguments.setProperty( "dtp.port", sPort );
      arguments.setProperty( "dtp.autoconfig", "true" );
    }
  }

  /* PRIVATE */

  /** supported java versions preference */
  private static final String       _PREFERENCE_SUPPORTED_JAVA_VERSION     = "jtest.supported.javaversion"; // $NON-NLS-1$

  /** etc subfolder */
  private static final String       ETC_DIR_RELATIVE_PATH                  = "etc";                        // $NON-NLS-1$
  /** jtest config file */
  private static final String       JTEST_CONFIG_FILE                      = "jtestcli.properties";        // $NON-NLS-1$

  /** Stdout console name */
  private static final String       _CONSOLE_NAME                          = "Jtest";                      // $NON-NLS-1$

  /** formatting.properties settings file */
  private static final String       DEFAULT_FORMATTING_SETTINGS_FILE       = "formatting.properties";      // $NON-NLS-1$

  private static final String       _JUNIT_OUTCOMES_ID                     = "junit";                      // $NON-NLS-1$
  /** Indentation used for formated context printing. */
  private static final String       _INDENTATION                           = "  ";                         // $NON-NLS-1$

  private static final String       _TEST_CONFIGURATION_CONTEXT_PREFIX     = "jtest.context.";             // $NON-NLS-1$

  /** Variable resolver for system configuration variables */
  private static final IVariablesResolver _GLOBAL_VARIABLE_RESOLVER              = VariablesResolverUtil.getGlobalVariablesResolver();

  /**
   * Accepts regular files whose names end with ".jar", compared case-sensitively, so "LIB.JAR" and
   * directories named "x.jar" are left out.
   */
  private final static FileFilter   _CLASSPATH_JARS_FILTER                 = new FileFilter() {
                                                                             @Override
                                                                             public boolean accept( File pathname )
                                                                             {
                                                                               if( !pathname.isFile() ) {
                                                                                 return false;
                                                                               }
                                                                               if( !pathname.getName().endsWith( ".jar" ) ) {
                                                                                 return false;
                                                                               }
                                                                               return true;
                                                                             }

                                                                           };

  /**
   * Process-wide cache using double-checked locking on a volatile field, so the first caller's
   * properties fix the instance for all later calls. create calls dispose on whatever
   * getTemporaryContext returns, so after the first create this shared instance holds the empty
   * preferences, unless jtest.use.disposable.context is false.
   */
  static final class FaModeServiceContext extends TemporaryParasoftServiceContext
  {
    private static volatile TemporaryParasoftServiceContext _context = null;
    private static final Object                             _LOCK    = new Object();

    private FaModeServiceContext( Properties properties )
    {
      super( properties );
    }

    public final static TemporaryParasoftServiceContext get( Properties properties )
    {
      if( _context == null ) {
        synchronized( _LOCK ) {
          if( _context == null ) {
            _context = new FaModeServiceContext( properties );
          }
        }
      }
      StaticLogger.info( "Return cached TemporaryParasoftServiceContext in FA for UTA mode" );
      return _context;
    }
  }

  /**
   * Service context whose preferences are the given properties until dispose. It is used to load
   * the test configuration and to resolve variables before the real application context exists.
   */
  static class TemporaryParasoftServiceContext implements IParasoftServiceContext, ITemporaryParasoftServiceContext, IDisposableContext, IJtestLogger
  {
    private Properties        _properties;
    private ITestConfiguration _testConfiguration;

    TemporaryParasoftServiceContext( Properties properties )
    {
      _properties = properties;
    }

    @Override
    public Properties getPreferences()
    {
      return _properties;
    }

    @Override
    public void dispose()
    {
      // The system property defaults to true; only a value equal to "false", ignoring case, keeps
      // the properties after dispose.
      String property = System.getProperty( "jtest.use.disposable.context", Boolean.TRUE.toString() ); //$NON-NLS-1$
      if( Boolean.FALSE.toString().equalsIgnoreCase( property ) ) {
        debug( "Skipping disposing of temporary context, jtest.use.disposable.context is set to false" );
        return;
      }
      _properties = _EMPTY_PROPERTIES;
    }

    /**
     * Every disposed context returns this same shared instance from getPreferences.
     */
    private final static Properties _EMPTY_PROPERTIES = new Properties();
  }

  public static final Boolean       UNMATCHED_COV_WORKAROUND               = new Boolean( true );

  /**
   * Flag for checking if the providers were refreshed.
   */
  protected static boolean          providersRefreshed                     = false;
}
