package com.ellelia.xtest.configuration.internal;

import com.ellelia.xtest.configuration.api.ConfigurationException;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationsService;
import com.ellelia.xtest.configuration.api.ITestConfigurationsUpgradeService;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The test configurations of an installation. A test configuration is a properties file: its
 * <code>name</code>, the rule switches <code>&lt;ruleId&gt;=true</code>, the rule parameters
 * <code>&lt;ruleId&gt;.&lt;PARAM&gt;=value</code> and the analyzer switches. The built-in ones are the
 * files <code>&lt;jtest.installdir&gt;/configs/builtin/*.properties</code> ("builtin://&lt;file name&gt;"),
 * the user ones those of the folder that <code>jtest.configs.user.dir</code> names, by default
 * <code>&lt;jtest.installdir&gt;/configs/user</code> ("user://&lt;file name&gt;"). A configuration is
 * loaded by such a URL, by its plain name (built-in first), or by an absolute path or URL.
 */
public class TestConfigurationsService implements ITestConfigurationsService {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( TestConfigurationsService.class );

  public static final String BUILTIN_PREFIX = "builtin://"; //$NON-NLS-1$

  public static final String USER_PREFIX = "user://"; //$NON-NLS-1$

  private static final String _INSTALL_DIR_KEY = "jtest.installdir"; //$NON-NLS-1$

  private static final String _USER_DIR_KEY = "jtest.configs.user.dir"; //$NON-NLS-1$

  private static final String _NAME_KEY = "name"; //$NON-NLS-1$

  private static final String _EXTENSION = ".properties"; //$NON-NLS-1$

  private final File _builtinDir;

  private final File _userDir;

  /**
   * @param builtinDir folder of the built-in configurations (may be null)
   * @param userDir folder of the user configurations (may be null)
   */
  public TestConfigurationsService( File builtinDir, File userDir ) {
    _builtinDir = builtinDir;
    _userDir = userDir;
  }

  @Override
  public ITestConfiguration getTestConfiguration( String sConfig ) throws ConfigurationException {
    if( sConfig == null || sConfig.trim().isEmpty() ) {
      return null;
    }
    String sName = sConfig.trim();
    if( sName.startsWith( BUILTIN_PREFIX ) ) {
      return load( _builtinDir, BUILTIN_PREFIX, sName.substring( BUILTIN_PREFIX.length() ) );
    }
    if( sName.startsWith( USER_PREFIX ) ) {
      return load( _userDir, USER_PREFIX, sName.substring( USER_PREFIX.length() ) );
    }
    File file = new File( sName );
    if( file.isAbsolute() ) {
      return file.isFile() ? loadFile( file, file.toURI().toString(), baseName( file ) ) : null;
    }
    URL url = toUrl( sName );
    if( url != null ) {
      return load( url );
    }
    ITestConfiguration config = load( _builtinDir, BUILTIN_PREFIX, sName );
    if( config == null ) {
      config = load( _userDir, USER_PREFIX, sName );
    }
    return config;
  }

  @Override
  public List<String> getAllTestConfigurationUrls() {
    List<String> urls = new ArrayList<String>();
    addUrls( _builtinDir, BUILTIN_PREFIX, urls );
    addUrls( _userDir, USER_PREFIX, urls );
    return urls;
  }

  private static void addUrls( File dir, String sPrefix, List<String> urls ) {
    for( File file : listConfigFiles( dir ) ) {
      urls.add( sPrefix + baseName( file ) );
    }
  }

  private static File[] listConfigFiles( File dir ) {
    File[] files = dir == null ? null : dir.listFiles( f -> f.isFile() && f.getName().endsWith( _EXTENSION ) );
    if( files == null ) {
      return new File[0];
    }
    Arrays.sort( files );
    return files;
  }

  private static String baseName( File file ) {
    String sName = file.getName();
    return sName.endsWith( _EXTENSION ) ? sName.substring( 0, sName.length() - _EXTENSION.length() ) : sName;
  }

  /**
   * Looks a configuration up in a folder by its file name, then by its <code>name</code> property.
   */
  private ITestConfiguration load( File dir, String sPrefix, String sName ) throws ConfigurationException {
    if( dir == null || sName.isEmpty() ) {
      return null;
    }
    File file = new File( dir, sName + _EXTENSION );
    if( file.isFile() ) {
      return loadFile( file, sPrefix + sName, sName );
    }
    for( File candidate : listConfigFiles( dir ) ) {
      Properties properties = read( candidate );
      if( sName.equals( properties.getProperty( _NAME_KEY ) ) ) {
        return create( properties, sPrefix + baseName( candidate ), baseName( candidate ) );
      }
    }
    return null;
  }

  private static ITestConfiguration loadFile( File file, String sUrl, String sDefaultName ) throws ConfigurationException {
    return create( read( file ), sUrl, sDefaultName );
  }

  private ITestConfiguration load( URL url ) throws ConfigurationException {
    Properties properties = new Properties();
    try( InputStream in = url.openStream() ) {
      properties.load( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
    }
    catch( IOException exc ) {
      throw new ConfigurationException( "Cannot read test configuration " + url + ": " + exc.getMessage(), exc ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    String sPath = url.getPath();
    String sFileName = sPath.substring( sPath.lastIndexOf( '/' ) + 1 );
    if( sFileName.endsWith( _EXTENSION ) ) {
      sFileName = sFileName.substring( 0, sFileName.length() - _EXTENSION.length() );
    }
    return create( properties, url.toString(), sFileName );
  }

  private static Properties read( File file ) throws ConfigurationException {
    Properties properties = new Properties();
    try( Reader reader = new InputStreamReader( new FileInputStream( file ), StandardCharsets.UTF_8 ) ) {
      properties.load( reader );
    }
    catch( IOException exc ) {
      throw new ConfigurationException( "Cannot read test configuration " + file + ": " + exc.getMessage(), exc ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return properties;
  }

  /**
   * Brings the properties up to date with every registered upgrade service.
   */
  private static ITestConfiguration create( Properties properties, String sUrl, String sDefaultName ) {
    for( ITestConfigurationsUpgradeService upgrade : ServiceUtil.getServices( ITestConfigurationsUpgradeService.class ) ) {
      try {
        if( upgrade.performUpgrade( properties ) ) {
          _LOGGER.debug( "Test configuration " + sUrl + " upgraded by " + upgrade.getClass().getName() ); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      catch( RuntimeException exc ) {
        _LOGGER.error( "Upgrade of test configuration " + sUrl + " failed", exc ); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    String sName = properties.getProperty( _NAME_KEY, sDefaultName );
    return new TestConfiguration( sName, sUrl, properties );
  }

  /**
   * @return the URL, or null for text that is no URL (a plain name); one-letter schemes are drive letters
   */
  private static URL toUrl( String sName ) {
    int iColon = sName.indexOf( ':' );
    if( iColon < 2 ) {
      return null;
    }
    try {
      return new URL( sName );
    }
    catch( MalformedURLException exc ) {
      return null;
    }
  }

  /**
   * Makes the service of a context from its preferences <code>jtest.installdir</code> and
   * <code>jtest.configs.user.dir</code>.
   */
  public static class Factory implements ITestConfigurationsService.Factory {

    @Override
    public ITestConfigurationsService getService( IParasoftServiceContext context ) {
      Properties preferences = context == null ? null : context.getPreferences();
      String sInstallDir = getSetting( preferences, _INSTALL_DIR_KEY );
      String sUserDir = getSetting( preferences, _USER_DIR_KEY );
      File builtinDir = sInstallDir == null ? null : new File( sInstallDir, "configs/builtin" ); //$NON-NLS-1$
      File userDir = sUserDir != null ? new File( sUserDir )
                                      : sInstallDir == null ? null : new File( sInstallDir, "configs/user" ); //$NON-NLS-1$
      return new TestConfigurationsService( builtinDir, userDir );
    }

    private static String getSetting( Properties preferences, String sKey ) {
      String sValue = preferences == null ? null : preferences.getProperty( sKey );
      if( sValue == null || sValue.trim().isEmpty() ) {
        sValue = System.getProperty( sKey );
      }
      return sValue == null || sValue.trim().isEmpty() ? null : sValue.trim();
    }
  }
}
