package com.ellelia.jtest.configuration.util;

import com.ellelia.jtest.controller.api.configuration.EArgToProperty;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.util.SettingsValueObfuscator;
import com.ellelia.jtest.configuration.internal.common.SettingsRecord;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITestConfigurationConstants;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for configuration features.
 */
public final class ConfigurationUtil
{

  /**
   * The Constant PREFERENCE_DEFAULT_SOURCE_LEVEL.
   */
  public static final String   PREFERENCE_DEFAULT_SOURCE_LEVEL = "jtest.default.sourcelevel";
  /**
   * The default default source level
   */
  public static final String   DEFAULT_DEFAULT_SOURCE_LEVEL    = "1.10";
  // variable regex pattern
  private static final String  _PATTERN                        = "([$]\\{[^\\}\\{]*\\})";

  /**
   * Default constructor
   */
  private ConfigurationUtil()
  {
    // nothing to do
  }

  /**
   * Indicates whether the configuration is suitable for Jtest checkers.
   *
   * @param configuration
   *          A configuration to check.
   * @return True if the configuration is Jtest configuration, else false
   */
  public static boolean isJtestConfiguration( ITestConfiguration configuration )
  {
    String sConfigTool = null;
    if( configuration != null && configuration.getProperties() != null ) {
      sConfigTool = configuration.getProperties().getProperty( ITestConfigurationConstants.CONFIG_TOOL_FLAG );
    }
    // A null configuration, null properties or a missing tool key all count as a Jtest
    // configuration.
    if( sConfigTool == null ) {
      return true;
    }
    return "1".equals( sConfigTool );
  }

  /**
   * Gets default source level
   *
   * @param configuration
   *          Jtest Application Context
   * @return source level
   */
  public static String getDefaultSourceLevel( IJtestApplicationContext configuration )
  {
    String sourceLevelFromConfiguration = configuration.getPreference( PREFERENCE_DEFAULT_SOURCE_LEVEL );
    // An empty preference also falls back to the default.
    if( sourceLevelFromConfiguration == null || sourceLevelFromConfiguration.isEmpty() ) {
      return DEFAULT_DEFAULT_SOURCE_LEVEL;
    }
    return sourceLevelFromConfiguration;
  }

  /**
   * Loads a configuration from file and the given config location.
   *
   * @param output
   *          A destination buffer for properties.
   * @param inputFile
   *          A configuration file.
   */
  public static void loadConfigFromFile( Properties output, File inputFile )
  {
    FileInputStream reader = null;
    try {
      // A missing file raises FileNotFoundException, which is an IOException. Load failures are
      // only logged, and output keeps whatever was read before the error.
      reader = new FileInputStream( inputFile );
      output.load( reader );
    }
    catch( IOException exc ) {
      StaticLogger.error( "Cannot load config from: " + inputFile.getPath(), exc );
    }
    finally {
      IOUtils.close( reader );
    }
  }

  /**
   * Completes properties with the default values.
   *
   * @param properties
   *          A destination buffer for properties.
   * @param defaults
   *          A source buffer for default properties.
   */
  public static void completeProperties( Properties properties, Properties defaults )
  {
    // copy all default values not set yet
    for( String key : defaults.stringPropertyNames() ) {
      // Checks only the properties' own table, so an existing key is kept even if its value is
      // empty.
      if( properties.containsKey( key ) ) {
        continue;
      }
      properties.setProperty( key, defaults.getProperty( key ) );
    }
  }

  /**
   * Removes a property from the given properties.
   *
   * @param input
   *          A source buffer for default properties.
   * @param propertyKey
   *          A key of property to remove.
   *
   * @return A removed property value, or null.
   */
  public static String removeProperty( Properties input, String propertyKey )
  {
    // Returns null both when the key is absent and when it was never set.
    Object value = input.remove( propertyKey );
    if( value != null ) {
      return (String)value;
    }
    return null;
  }

  /**
   * Gets changes from the maps {@code configurationBefore} and
   * {@code configurationAfter}. Compares properties values and extracts these
   * ones that are different or newly added in {@code configurationAfter}.
   * Removed ones are not returned. Values from
   * {@code configurationAfter} are used to build the result
   * map.
   *
   * @param configurationBefore
   *          A first configuration properties.
   * @param configurationAfter
   *          Second configuration propeties
   * @return Istance of a new map with changed properties from
   *         {@code configurationAfter} configuration.
   */
  public static Properties extractAppendedChanges( Properties configurationBefore, Properties configurationAfter )
  {
    Properties changes = new Properties();
    // Only keys with String values are listed, so sValue is never null here, and the null checks
    // below reduce to an equals test. Example: before {a=1,b=2}, after {a=1,b=3,c=4} gives
    // {b=3,c=4}.
    for( String sKey : configurationAfter.stringPropertyNames() ) {
      final String sValue = configurationAfter.getProperty( sKey );
      // simple case: it was empty before
      if( !configurationBefore.containsKey( sKey ) ) {
        changes.setProperty( sKey, sValue );
        continue;
      }

      // test values
      final String sValueBefore = configurationBefore.getProperty( sKey );
      if( !(sValue == null && sValueBefore == null) && (sValue == null || !sValue.equals( sValueBefore )) ) {
        changes.setProperty( sKey, sValue + "" );
      }
    }
    return changes;
  }

  /**
   * Returns list of sorted data keys.
   *
   * @param properties
   *          A properties to get sorted keys.
   * @return A collection with sorted keys.
   */
  public static List<String> getSortedDataKeys( Properties properties )
  {
    List<String> cKeys = new ArrayList<String>();
    // Null or empty input gives a new empty, mutable list.
    if( properties == null || properties.isEmpty() ) {
      return cKeys;
    }
    // finds keys
    for( Object key : properties.keySet() ) {
      final String sKey = (String)key;
      cKeys.add( sKey );
    }
    // sorts keys
    Collections.sort( cKeys, new Comparator<String>() {
      @Override
      public int compare( String sKey1, String sKey2 )
      {
        return sKey1.compareToIgnoreCase( sKey2 );
      }
    } );
    return cKeys;
  }

  /**
   * Splits the given property in multiple simple properties using the given
   * separator between simple properties.
   *
   * @param sProperty
   *          The property to parse.
   * @param sSeparator
   *          Separator.
   * @return List of simple properties.
   */
  public static ArrayList<String> splitAndDecodeProperty( String sProperty, String sSeparator )
  {
    if( sProperty == null ) {
      return new ArrayList<String>();
    }
    // The separator is a regular expression, and trailing empty parts are dropped: "a,b,," with
    // "," gives [a, b]. An empty property gives one empty part.
    final List<String> cEncoded = new ArrayList<String>( Arrays.asList( sProperty.split( sSeparator ) ) );
    final ArrayList<String> cDecoded = new ArrayList<String>( cEncoded.size() );
    for( String sEncoded : cEncoded ) {
      cDecoded.add( EArgToProperty.decodeMultiplePart( sEncoded, sSeparator ) );
    }
    return cDecoded;
  }

  /**
   * Creates properties from strings.
   *
   * @param cKeyValueStrings
   *          List of strings in format 'sKey=sValue'.
   * @return Properties.
   */
  public static Properties createProperties( List<String> cKeyValueStrings )
  {
    final Properties properties = new Properties();
    if( cKeyValueStrings == null || cKeyValueStrings.size() == 0 ) {
      return properties;
    }
    for( String sKeyValue : cKeyValueStrings ) {
      // simple case
      final int iEqualIndex = sKeyValue.indexOf( "=" );
      if( iEqualIndex < 0 ) {
        properties.setProperty( sKeyValue, "" );
        continue;
      }
      if( iEqualIndex == 0 ) { // skip empty key
        continue;
      }

      // extract key & value
      final String sKey = sKeyValue.substring( 0, iEqualIndex );
      final String sValue = sKeyValue.substring( iEqualIndex + 1 );

      properties.setProperty( sKey, sValue );
    }
    return properties;
  }

  /**
   * Combines all properties from the given settings with the properties in
   * target configuration. If the corresponding key from the settings properties
   * is obtained several times the parts of the property are combined according
   * to {@link EArgToProperty}.
   * <p>
   *
   * @param settings
   *          Settings to combine.
   * @param target
   *          Target configuration properties to combine
   */
  public static void combineSettings( SettingsRecord settings, Properties target )
  {
    // Used only to mask values in debug logs. The stored values are never masked.
    final SettingsValueObfuscator obfuscator = SettingsValueObfuscator.create();
    // create set with keys that can appear multiple times
    final HashSet<String> hMultiple = new HashSet<>();
    for( EArgToProperty arg : EArgToProperty.values() ) {
      if( arg.isMultiple() ) {
        hMultiple.add( arg.getPropertyKey() );
      }
    }
    // combine multiple settings
    final Properties data = settings.getData();
    for( Enumeration<?> enumeration = data.propertyNames(); enumeration.hasMoreElements(); ) {
      final String sName = (String)enumeration.nextElement();
      final String sPropertyValue = data.getProperty( sName );
      // getProperty returns null for non-String values, so such entries are skipped.
      if( sPropertyValue == null ) {
        StaticLogger.warn( "Invalid value in properties, skipped key: " + sName );
        continue;
      }
      // Only keys that allow multiple values and already exist in target are appended. All other
      // keys overwrite. Example: target "x" plus setting "y" gives "x,y".
      if( target.containsKey( sName ) && hMultiple.contains( sName ) ) {
        String sTargetValue = target.getProperty( sName, "" );
        StaticLogger.debug(
            "Combining settings: [" + obfuscator.obfuscateSensitiveValue( sName, sTargetValue ) + "] with [" //$NON-NLS-2$
                + obfuscator.obfuscateSensitiveValue( sName, sPropertyValue ) + "]" ); //$NON-NLS-2$
        // Avoids a leading comma when the existing target value is empty.
        if( sTargetValue.length() > 0 ) {
          sTargetValue += ",";
        }
        sTargetValue += sPropertyValue;
        StaticLogger.debug(
            "Combined multipart settings: " + sName + "=" + obfuscator.obfuscateSensitiveValue( sName, sTargetValue ) ); //$NON-NLS-2$
        target.setProperty( sName, sTargetValue );
      }
      else {
        target.setProperty( sName, sPropertyValue );
      }
    }
  }

  /**
   * Resolves self variables and replace them with property values in values.
   *
   * @param properties
   *          which values have to be inspected.
   */
  public static void resolveSelfVariables( Properties properties )
  {
    // Matches ${name} with no braces inside, so nested variables are not resolved. Each value is
    // resolved once, in entry-set order. A referenced value that has not been resolved yet is
    // inserted raw, including any ${...} it still contains.
    final Pattern pattern = Pattern.compile( _PATTERN );
    final Iterator<Map.Entry<Object, Object>> iter = properties.entrySet().iterator();
    while( iter.hasNext() ) {
      final Map.Entry<Object, Object> entry = iter.next();
      // toString turns a non-String value into its string form before it is stored back.
      final String sValue = resolveVariables( entry.getValue().toString(), pattern, properties );
      // Setting an entry value during iteration is not a structural change, so the iterator stays
      // valid.
      entry.setValue( sValue );
    }
  }

  /**
   * Indicates whether the given service context is in fast mode.
   *
   * @return True if service is in fast mode, otherwise false.
   */
  public static boolean isFastModeEnabled( IParasoftServiceContext context )
  {
    // Only the exact, case-sensitive string "true" enables it. A missing key means false.
    return Boolean.TRUE.toString().equals( context.getPreferences().getProperty( "runtime.cqa_mode", Boolean.FALSE.toString() ) );
  }

  /**
   * Indicates whether the given service context is in FA mode.
   *
   * @return True if service is in FA mode, otherwise false.
   */
  public static boolean isFAModeEnabled( IParasoftServiceContext context )
  {
    return isFAModeEnabled( context.getPreferences() );
  }

  /**
   * Indicates whether the given Properties has FA mode enabled.
   *
   * @return True if service is in FA mode, otherwise false.
   */
  public static boolean isFAModeEnabled( Properties context )
  {
    return Boolean.TRUE.toString().equals( context.getProperty( "runtime.fa_mode", Boolean.FALSE.toString() ) );
  }

  /**
   * The real method that resolves self values.
   */
  @SuppressWarnings("boxing")
  private static String resolveVariables( String sValue, Pattern pattern, Properties properties )
  {
    if( sValue == null ) {
      return sValue;
    }
    Matcher matcher = pattern.matcher( sValue );
    // The matcher scans the original text, so text inserted by a replacement is not scanned again.
    // Variables with no property are left as they are.
    while( matcher.find() ) {
      String sVariable = matcher.group( 1 );
      // '${xxx}' becomes 'xxx'
      String sVariableName = sVariable.substring( 2, sVariable.length() - 1 );

      String sReplaceTo = properties.getProperty( sVariableName );
      if( sReplaceTo != null ) {
        // Replaces every occurrence: with a=x, "${a}-${a}" becomes "x-x".
        sValue = sValue.replace( sVariable, sReplaceTo );
      }
    }
    return sValue;
  }

}
