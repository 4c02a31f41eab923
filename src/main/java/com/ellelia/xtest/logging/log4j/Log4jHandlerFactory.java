package com.ellelia.xtest.logging.log4j;

import com.ellelia.xtest.logging.api.AbstractReconfigurableFactory;
import com.ellelia.xtest.logging.api.ILoggerHandler;
import com.ellelia.xtest.logging.api.ILoggerHandlerFactory;
import com.ellelia.xtest.logging.internal.LoggingStorageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * Provides the logger tools.
 * <p>
 * The factory initializes the Log4J logging system and stores the logs in a per-run folder.
 * 
 */
public class Log4jHandlerFactory extends AbstractReconfigurableFactory
    implements ILoggerHandlerFactory {

  /**
   * Null until the first isInitialized call. The result is then cached, whether it succeeded or
   * failed. The field is static, so it is shared by every instance of this factory.
   */
  private static Boolean _initialized; // singleton

  private final static String DEFAULT_NAME = "root"; //$NON-NLS-1$

  private static boolean CUSTOM_CONFIG = false;

  private File _logDir = null;

  /**
   * System property holding the logging folder path.
   */
  private static final String XTEST_LOG_DIR = "XTEST_LOG_DIR"; //$NON-NLS-1$

  /**
   * Creates a new handler for logging.
   * <p>
   * The returned handler will be specific for a given name.
   * 
   * @param sName logger name
   * @return {@code ILoggerHandler} instance
   */
  @Override
  public ILoggerHandler getHandler(String sName) {
    final ExtendedLogger logger = LogManager.getContext(false).getLogger(sName);
    return new Log4jHandler(logger);
  }

  /**
   * Creates a new handler for logging.
   * <p>
   * The returned handler will be specific for a given name.
   * 
   * @return {@code ILoggerHandler} instance
   */
  @Override
  public ILoggerHandler getHandler() {
    return getHandler(DEFAULT_NAME);
  }

  /**
   * @return default handler's name.
   */
  @Override
  public String getDefaultName() {
    return DEFAULT_NAME;
  }

  /**
   * @return true if the logging system has been successfully initialized.
   */
  @Override
  public synchronized boolean isInitialized() {
    // Initialization is attempted only once. A failure is stored as FALSE and is not retried.
    if (null == _initialized) {
      boolean bInit = staticInitialization();
      _initialized = bInit ? Boolean.TRUE : Boolean.FALSE;
    }
    return _initialized.booleanValue();
  }

  /**
   * @return {@code true} if the custom logging configuration from file or JAR has been used for the
   *         logging initialization.
   */
  @Override
  public boolean isCustomConfigured() {
    return CUSTOM_CONFIG;
  }

  /**
   * Turn off the logging.
   */
  @Override
  public void switchLoggingOff() {
    // Delegates to the static switch, so it affects every Log4jHandler, including those created by
    // other factory instances.
    Log4jHandler.switchLoggingOff();
  }

  /**
   * Turn on the logging.
   */
  @Override
  public void switchLoggingOn() {
    Log4jHandler.switchLoggingOn();
  }

  /**
   * Returns the files with logging information.
   * 
   * @return the files with logging information
   */
  @Override
  public File[] getFiles() {
    // No log files are reported before getLogDir has set the folder.
    if (_logDir == null) {
      return new File[0];
    }
    // Only names starting with xtest.log are returned. File.listFiles returns null rather than an
    // empty array if the folder cannot be listed.
    return _logDir.listFiles(new FilenameFilter() {

      @Override
      public boolean accept(File dir, String sFileName) {
        if (sFileName.startsWith("xtest.log")) { //$NON-NLS-1$
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Loads a new Log4J configuration.
   * 
   * @param url URL to the configuration resource
   */
  public static void reConfigure(URL url) {
    // If the URL cannot be turned into a URI, the error goes to the root logger and the current
    // configuration is kept.
    try {
      reConfigure(url.toURI());
    } catch (URISyntaxException e) {
      LogManager.getRootLogger().error(e);
    }
  }

  /**
   * Loads a new Log4J configuration.
   * 
   * @param sPath a file path to be loaded
   */
  public static void reConfigure(String sPath) {
    reConfigure(new File(sPath).toURI());
  }

  /**
   * Loads a new Log4J configuration.
   * 
   * @param uri URI to the configuration resource
   * @see {@link LoggerContext#setConfigLocation(URI)}
   */
  public static void reConfigure(URI uri) {
    // The cast assumes the Log4j core implementation supplies the context. Setting a new location
    // makes Log4j reconfigure from it.
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    context.setConfigLocation(uri);
  }

  /**
   * Returns the current Log4J configuration.
   * 
   * @return the current Log4J configuration
   */
  public static Configuration getConfiguration() {
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    return context.getConfiguration();
  }

  public static URI getConfigLocation() {
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    return context.getConfigLocation();
  }

  /**
   * Initialization of the verbose logging mode.
   * 
   * @return true if initialization completed with success
   */
  @Override
  protected boolean initVerboseMode() {
    return initLogging(VERBOSE_CONFIG);
  }

  /**
   * Initialization of the non-verbose logging mode.
   * 
   * @return true if initialization completed with success
   */
  @Override
  protected boolean initNonVerboseMode() {
    return initLogging(NON_VERBOSE_CONFIG);
  }

  /**
   * Returns folder where logs will be stored
   * 
   * @return logging folder
   */
  @Override
  public synchronized File getLogDir() {
    // Computed once and cached. Old run_ folders are pruned to NO_OF_LOGS_TO_PRESERVE before this
    // run's folder name is chosen. This method does not create the folder.
    if (_logDir == null) {
      final Properties properties = new Properties();
      File logsDir = LoggingStorageUtil.getLogsDir(properties);

      LoggingStorageUtil.clearOldSession(logsDir,
          (dir, name) -> dir.isDirectory() && name.startsWith("run_"), NO_OF_LOGS_TO_PRESERVE);

      _logDir = new File(logsDir, "run_" + LoggingStorageUtil.getLogDatePart()); //$NON-NLS-1$
    }
    return _logDir;
  }

  /**
   * Single place for the static initialization happens
   */
  private boolean staticInitialization() {
    boolean bConfigure = false;
    // The caller's selector value is saved so that the finally block can restore it, or clear it
    // if it was unset.
    String log4jContextSelector = System.getProperty( "Log4jContextSelector" ); //$NON-NLS-1$
    try {
      // Set before any configuration is loaded, so those configurations can read the log folder as
      // a system property.
      System.setProperty( XTEST_LOG_DIR, getLogDir().getAbsolutePath() );
      // The basic selector, which uses one shared LoggerContext, is in force only during this
      // initialization and is reverted in finally.
      System.setProperty( "Log4jContextSelector", "org.apache.logging.log4j.core.selector.BasicContextSelector" );
      // If Log4j is missing, loading these classes fails inside the try, and initialization
      // reports false instead of throwing.
      Class.forName( "org.apache.logging.log4j.LogManager" ); //$NON-NLS-1$
      Class.forName( "org.apache.logging.log4j.core.LoggerContext" ); //$NON-NLS-1$
      // Sources are tried in this order: file, then JAR resource for the parasoft.* keys, then the
      // same pair for the com.ellelia.xtest.* keys. The first one that succeeds wins.
      bConfigure = configureFromFile( "parasoft.logging.config.file" ); //$NON-NLS-1$
      if( !bConfigure ) {
        bConfigure = configureFromJarFile( "parasoft.logging.config.jar.file" ); //$NON-NLS-1$
      }
      if( !bConfigure ) {
        bConfigure = configureFromFile( "com.ellelia.xtest.logging.config.file" ); //$NON-NLS-1$
      }
      if( !bConfigure ) {
        bConfigure = configureFromJarFile( "com.ellelia.xtest.logging.config.jar.file" ); //$NON-NLS-1$
      }
      // Only a configuration found through one of these properties counts as custom. The built-in
      // startup configuration does not.
      if( bConfigure ) {
        CUSTOM_CONFIG = true;
      } else {
        bConfigure = initLogging( STARTUP_CONFIG );
      }
    } catch( Throwable e ) {
      return false;

    } finally {
      if( log4jContextSelector != null ) {
        System.setProperty( "Log4jContextSelector", log4jContextSelector ); //$NON-NLS-1$
      } else {
        System.clearProperty( "Log4jContextSelector" ); //$NON-NLS-1$
      }
    }

    return bConfigure;
  }

  private static String validate( String sFilePath ) {
    // [TODO] add any necessary validation here
    return sFilePath;
  }

  /*
   * Log4J initialization in the requested mode.
   */
  private boolean initLogging( String sConfig ) {
    try {
      // Class.getResource resolves a path without a leading slash relative to this class's
      // package.
      URL resource = Log4jHandlerFactory.class.getResource( sConfig );
      if( resource == null ) {
        System.err.println( "Cannot initialize logging system: " + sConfig ); //$NON-NLS-1$
        return false;
      }
      reConfigure( resource );

      return true;
    } catch( FactoryConfigurationError fce ) {
      System.err.println( "Cannot initialize logging system: " + fce.getMessage() ); //$NON-NLS-1$
      fce.printStackTrace();

      return false;
    }
  }

  /*
   * Initialize logging system from physical configuration file as properties file or XML file.
   */
  private static boolean configureFromFile( String sPropertyKey ) {

    String sLoggingConfFilePath = validate( System.getProperty( sPropertyKey ) );
    // An unset or blank property skips this source silently. A path that is not an existing
    // regular file is reported on stderr and also skipped.
    if( sLoggingConfFilePath != null && sLoggingConfFilePath.trim().length() > 0 ) {
      File loggingConfFile = new File( sLoggingConfFilePath );

      if( loggingConfFile.exists() && loggingConfFile.isFile() ) {

        reConfigure( sLoggingConfFilePath );

        return true;

      } else {
        System.err.println(
            "Illegal logging configuration file path detected: " + sLoggingConfFilePath ); //$NON-NLS-1$
      }
    }

    return false;
  }

  /*
   * Initialize logging system from logging configuration file packaged in jar file.
   */
  private static boolean configureFromJarFile( String sPropertyKey ) {
    String sLoggingConfJarFilePath = validate( System.getProperty( sPropertyKey ) );
    if( sLoggingConfJarFilePath != null && sLoggingConfJarFilePath.trim().length() > 0 ) {

      // The path is resolved as a classpath resource relative to this class, not as a file system
      // path.
      URL url = Log4jHandlerFactory.class.getResource( sLoggingConfJarFilePath );
      if( url != null ) {

        reConfigure( url );

        return true;

      } else {
        System.err.println(
            "Illegal logging configuration jar file path detected: " + sLoggingConfJarFilePath ); //$NON-NLS-1$
      }
    }

    return false;
  }

  /**
   * The maximal number of old log will be preserved.
   */
  private static final int NO_OF_LOGS_TO_PRESERVE = 10;

  /**
   * The startup configuration file.
   */
  private static final String STARTUP_CONFIG = System
      .getProperty( Log4jHandlerFactory.CUSTOM_STARTUP_CONFIG_KEY ) == null
          ? "config/startup.xml" //$NON-NLS-1$
          : System.getProperty( Log4jHandlerFactory.CUSTOM_STARTUP_CONFIG_KEY );

  /** 
   * The verbose logging configuration file.
   */
  private static final String VERBOSE_CONFIG = System
      .getProperty( Log4jHandlerFactory.CUSTOM_VERBOSE_CONFIG_KEY ) == null
          ? "config/verbose.xml" //$NON-NLS-1$
          : System.getProperty( Log4jHandlerFactory.CUSTOM_VERBOSE_CONFIG_KEY );

  /**
   * The non-verbose logging configuration file.
   */
  private static final String NON_VERBOSE_CONFIG = System
      .getProperty( Log4jHandlerFactory.CUSTOM_NON_VERBOSE_CONFIG_KEY ) == null
          ? "config/non.verbose.xml" //$NON-NLS-1$
          : System.getProperty( Log4jHandlerFactory.CUSTOM_NON_VERBOSE_CONFIG_KEY );

  /**
   * Java property for verbose mode
   */
  public static final String CUSTOM_VERBOSE_CONFIG_KEY = "com.ellelia.xtest.logging.config.verbose"; //$NON-NLS-1$

  /**
   * Java property for non-verbose mode.
   */
  public static final String CUSTOM_NON_VERBOSE_CONFIG_KEY = "com.ellelia.xtest.logging.config.non_verbose"; //$NON-NLS-1$

  /**
   * Java property for the custom configuration file.
   */
  public static final String CUSTOM_STARTUP_CONFIG_KEY = "com.ellelia.xtest.logging.config.startup"; //$NON-NLS-1$

  public static final String COM_PARASOFT_LOGGER_NAME = "com.ellelia"; //$NON-NLS-1$

  public static final String APPENDER_NAME = "PARASOFT_FILE"; //$NON-NLS-1$

}
