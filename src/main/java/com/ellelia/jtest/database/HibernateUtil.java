/*
 * Sets up a file-based H2 database through static state. init builds a pooled JDBC connection from
 * a directory and a URL suffix. checkDb then either reuses the existing files or deletes them and
 * imports the schema again. It decides by looking for marker files in that directory.
 * getSessionFactory lazily builds one Hibernate SessionFactory on the same URL. close deletes the
 * in-progress marker, closes the factory and disposes the pool, after which init can run again.
 */
package com.ellelia.jtest.database;

import com.ellelia.jtest.database.entities.GAnnotationMarker;
import com.ellelia.jtest.database.entities.GClasspath;
import com.ellelia.jtest.database.entities.GCompilation;
import com.ellelia.jtest.database.entities.GCompilationIdentifier;
import com.ellelia.jtest.database.entities.GField;
import com.ellelia.jtest.database.entities.GFieldUsage;
import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.GImports;
import com.ellelia.jtest.database.entities.GInheritance;
import com.ellelia.jtest.database.entities.GMethod;
import com.ellelia.jtest.database.entities.GMethodUsage;
import com.ellelia.jtest.database.entities.GProject;
import com.ellelia.jtest.database.entities.GSpringBean;
import com.ellelia.jtest.database.entities.GType;
import com.ellelia.jtest.database.entities.GTypeUsage;
import com.ellelia.jtest.xtest.common.IStringConstants;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

  private static final int _MAX_CONNECTIONS_IN_POOL = 100;

  /**
   * The version is appended to the marker file name, giving "jtest_database_ver12", and
   * verifyDbVersion accepts an existing database only when a marker's suffix parses to exactly
   * this number.
   */
  public static final int CURRENT_DB_VERSION = 12;

  private static final String _JTEST_HIBERNATE_CONFIG_PATH = "jtest.hibernate.config.path"; //$NON-NLS-1$
  private static final String _DEFAULT_CONFIG_PATH = "/META-INF/jtest.cfg.xml"; //$NON-NLS-1$

  /**
   * Stays true from a successful schema import until deleteDbFiles resets it.
   */
  private static boolean _IS_CREATED_DATABASE = false;

  private static SessionFactory _SESSION_FACTORY = null;

  private static final String _CONNECTION_URL_PROPERTY_NAME = "hibernate.connection.url";//$NON-NLS-1$

  /**
   * These defaults apply until init replaces them. The location is built once at class load, so a
   * factory built before init points at "~/jtest_database".
   */
  private static String _DB_DIR = "~"; //$NON-NLS-1$
  private static String _DATABASE_LOCATION = new StringBuilder(_DB_DIR).append("/jtest_database") //$NON-NLS-1$
      .toString();

  /**
   * Appended after the location in every connection URL; init keeps this default when given null.
   */
  private static String _DATABASE_URL_SUFFIX = ";TRACE_LEVEL_FILE=1"; //$NON-NLS-1$

  private static final String _DATABASE_URL = "jdbc:h2:"; //$NON-NLS-1$
  public static final String DATABASE_NAME = "jtest_database"; //$NON-NLS-1$
  public static final String DATABASE_VER_FILE = "jtest_database_ver"; //$NON-NLS-1$
  public static final String ANALYSIS_IN_PROGRESS_FILE = "jtest_analysis_in_progress"; //$NON-NLS-1$
  /**
   * True from a finished init until disposeConnections. While it is true, further init calls
   * change nothing and only return the stored location, even when given other arguments.
   */
  private static boolean _INIT = false;
  private static JdbcConnectionPool _POOL = null;

  private HibernateUtil() {
    // private constructor
  }

  /**
   * Initializes the connection pool and checks the database
   * 
   * @param sDatabaseDir path to database dir
   * @param sDatabaseUrlSuffix database url suffix
   * @param bForceDatabaseCleanup flag which can be used to forcefully remove database
   * @return location of database file
   */
  public static String init(String sDatabaseDir, String sDatabaseUrlSuffix,
      boolean bForceDatabaseCleanup) {
    // Example: init("/data", null, false) with a FILE_SEPARATOR of "/" stores
    // "/data/jtest_database" and opens "jdbc:h2:/data/jtest_database;TRACE_LEVEL_FILE=1".
    if (!_INIT) {
      _DB_DIR = sDatabaseDir;
      _DATABASE_LOCATION = sDatabaseDir.concat(IStringConstants.FILE_SEPARATOR).concat(DATABASE_NAME);
      if (sDatabaseUrlSuffix != null) {
        _DATABASE_URL_SUFFIX = sDatabaseUrlSuffix;
      }
      String sConnectionUrl = new StringBuilder(_DATABASE_URL).append(_DATABASE_LOCATION)
          .append(_DATABASE_URL_SUFFIX).toString();
      _POOL = JdbcConnectionPool.create(sConnectionUrl, "admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
      _POOL.setMaxConnections(_MAX_CONNECTIONS_IN_POOL);
      // The pool must exist before checkDb, because createDatabase takes its connection from it.
      checkDb(sDatabaseDir, bForceDatabaseCleanup);
      _INIT = true;
    }
    return _DATABASE_LOCATION;
  }

  /**
   * Checks if given database is supported by this core version and updates it if necessary.
   * @param sDatabaseDir database directory
   * @param bForceDatabaseCleanup flag which can be used to forcefully remove database
   */
  private static void checkDb(String sDatabaseDir, boolean bForceDatabaseCleanup) {
    // The protected overload takes any IFileCreator, so the paths of the marker files can be
    // replaced.
    checkDb(new File(sDatabaseDir), sDatabaseDir, bForceDatabaseCleanup, new DefaultFileCreator());
  }

  /**
   * Checks if given database is supported by this core version and updates it if necessary.
   * @param dbDir database directory
   * @param bForceDatabaseCleanup flag which can be used to forcefully remove database
   */
  protected static void checkDb(File dbDir, String sDatabaseDir, boolean bForceDatabaseCleanup,
      IFileCreator versionFileCreator) {
    // The result of mkdirs is ignored; the directory check below decides which branch runs.
    dbDir.mkdirs();
    if (dbDir.isDirectory() && dbDir.exists()) {
      File[] listFiles = dbDir.listFiles();
      // Reuse needs all three: no forced cleanup, a version marker for CURRENT_DB_VERSION, and no
      // in-progress marker. A leftover in-progress marker shows that notifyEndOfAnalysis did not
      // delete it after an earlier check.
      if (!bForceDatabaseCleanup && verifyDbVersion(listFiles) && isStateCorrect(listFiles)) {
        // The in-progress marker is created on reuse too, so a run that never reaches close forces
        // a rebuild on the next check.
        createFile(versionFileCreator.getAnalysisInProgress(sDatabaseDir));
        return;
      } else {
        // clean DB
        IdCreator.clearIDMap();
        // Besides deleting files, this resets _IS_CREATED_DATABASE, which is what lets
        // createDatabase import the schema again.
        deleteDbFiles(listFiles);
        createDatabase();
        createFile(versionFileCreator.getAnalysisInProgress(sDatabaseDir));
        // The version marker is written only when the import succeeded. After a failed import no
        // marker exists, so the next check rebuilds again.
        if (_IS_CREATED_DATABASE) {
          createFile(versionFileCreator.getNewVersionFile(sDatabaseDir));
        }
      }
    } else {
      // Reached when the directory could not be made; the import is still attempted, but no marker
      // files are written.
      createDatabase();
      IdCreator.clearIDMap();
    }
  }

  static void notifyEndOfAnalysis() {
    notifyEndOfAnalysis(new DefaultFileCreator());
  }

  protected static void notifyEndOfAnalysis(IFileCreator fileCreator) {
    // Uses _DB_DIR, the directory passed to init, or "~" if init never ran.
    File analysisInProgress = fileCreator.getAnalysisInProgress(_DB_DIR);
    analysisInProgress.delete();
  }

  /**
   * A file that already exists counts as done. An IOException is only logged, so a marker that
   * cannot be written does not stop initialization.
   */
  protected static void createFile(File file) {
    try {
      if (!file.createNewFile()) {
        // no nothing, file already exist
      }
    } catch (IOException e) {
      Logger.getLogger().warn(e);
    }
  }

  /**
   * Matches by prefix, so "jtest_database_ver12" is deleted along with the data files, while
   * "jtest_analysis_in_progress" is kept. A deletion that fails is only logged.
   */
  private static void deleteDbFiles(File[] files) {
    for (File file : files) {
      if (file.isFile() && file.getName().startsWith(DATABASE_NAME)) {
        boolean bResult = file.delete();
        if (bResult) {
          Logger.getLogger()
              .info(new StringBuilder("Removed database file: ").append(file.getPath()).toString()); //$NON-NLS-1$
        } else {
          Logger.getLogger().info(
              new StringBuilder("Failed to remove database file: ").append(file.getPath()) //$NON-NLS-1$
                  .toString());
        }
      }
    }
    // Reset even when some deletions failed.
    _IS_CREATED_DATABASE = false;
  }

  /**
   * For "jtest_database_ver12" the suffix "12" is parsed. A suffix such as "x" logs a
   * NumberFormatException, and a wrong number is skipped, so a later marker with the right number
   * can still succeed.
   */
  private static boolean verifyDbVersion(File[] files) {
    for (File file : files) {
      if (file.getName().startsWith(DATABASE_VER_FILE)) {
        String ver = file.getName().substring(DATABASE_VER_FILE.length());

        try {
          int version = Integer.parseInt(ver);
          if (version != CURRENT_DB_VERSION) {
            continue;
          }
          return true;
        } catch (NumberFormatException nfe) {
          Logger.getLogger().warn(nfe);
        }

      }
    }
    return false;
  }

  /**
   * Any name that starts with the in-progress marker name makes the state incorrect.
   */
  private static boolean isStateCorrect(File[] files) {
    for (File file : files) {
      if (file.getName().startsWith(ANALYSIS_IN_PROGRESS_FILE)) {
        return false;
      }
    }
    return true;
  }

  /**
   * 
   * @return location of database file
   */
  public static String getDatabaseFile() {
    // Returns null before init and after close.
    if (!isInit()) {
      return null;
    }

    return _DATABASE_LOCATION;
  }

  /**
   * Builds and returns Hibernate {@link SessionFactory}.
   * 
   * @return built and returned Hibernate {@link SessionFactory}
   */
  public static synchronized SessionFactory getSessionFactory() {
    // The factory is built once and kept until closeSessionFactory. If building fails, the error
    // is logged, null is returned, and the next call tries again.
    if (_SESSION_FACTORY != null) {
      return _SESSION_FACTORY;
    }
    try {
      // A non-blank system property replaces the default configuration resource.
      String sConfigPath = System.getProperty(_JTEST_HIBERNATE_CONFIG_PATH);
      if (sConfigPath == null || sConfigPath.trim().length() <= 0) {
        sConfigPath = _DEFAULT_CONFIG_PATH;
      }
      Configuration configuration = new Configuration().configure(sConfigPath);
      String sConnectionUrl = new StringBuilder(_DATABASE_URL).append(_DATABASE_LOCATION)
          .append(_DATABASE_URL_SUFFIX).toString();

      Logger.getLogger().debug(
          new StringBuilder("Database connection url: ").append(sConnectionUrl).toString()); //$NON-NLS-1$

      // Replaces any URL from the configuration file with the pool's URL, so Hibernate and the
      // JDBC pool open the same database.
      configuration.setProperty(_CONNECTION_URL_PROPERTY_NAME, sConnectionUrl);
      addEntityClassesToConfiguration(configuration);

      StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder()
          .applySettings(configuration.getProperties());

      _SESSION_FACTORY = configuration.buildSessionFactory(builder.build());
    } catch (HibernateException ex) {
      Logger.getLogger().error("Initial sessionFactory creation failed. ", ex); //$NON-NLS-1$
    }
    return _SESSION_FACTORY;
  }

  /**
   * The marker is deleted first, then the factory is closed, and last the pool is disposed and
   * _INIT cleared, so init can run again.
   */
  public static synchronized void close() {
    notifyEndOfAnalysis();
    closeSessionFactory();
    disposeConnections();
  }

  private static void disposeConnections() {
    if (_POOL == null) {
      return;
    }
    _POOL.dispose();
    _POOL = null;
    _INIT = false;
  }

  /**
   * The field is cleared even if closing threw, so the next getSessionFactory builds a new
   * factory.
   */
  private static synchronized void closeSessionFactory() {
    if (_SESSION_FACTORY == null) {
      return;
    }

    try {
      _SESSION_FACTORY.close();
    } catch (HibernateException exc) {
      Logger.getLogger().error("SessionFactory closing failed. ", exc); //$NON-NLS-1$
    }
    _SESSION_FACTORY = null;
  }

  public static boolean isInit() {
    return _INIT;
  }

  /**
   * Gives the marker file paths for a database directory.
   */
  interface IFileCreator {

    File getNewVersionFile(String sDbDir);

    File getAnalysisInProgress(String sDbDir);
  }

  static class DefaultFileCreator implements IFileCreator {

    /**
     * Gives directory, separator, "jtest_database_ver" and the current version, e.g.
     * "/data/jtest_database_ver12" with a "/" separator.
     */
    public File getNewVersionFile(String sDbDir) {
      return new File(new StringBuilder(String.valueOf(sDbDir)).append(IStringConstants.FILE_SEPARATOR)
          .append(HibernateUtil.DATABASE_VER_FILE).append(HibernateUtil.CURRENT_DB_VERSION)
          .toString());
    }

    public File getAnalysisInProgress(String sDbDir) {
      return new File(new StringBuilder(String.valueOf(sDbDir)).append(IStringConstants.FILE_SEPARATOR)
          .append(HibernateUtil.ANALYSIS_IN_PROGRESS_FILE).toString());
    }
  }

  public static synchronized void createDatabase() {
    // The schema is imported once until deleteDbFiles resets the flag. The flag is set only when
    // the import succeeded, so a failed import is retried.
    if (!_IS_CREATED_DATABASE) {
      Connection conn = null;
      try {
        // Loads the H2 driver class before a connection is requested.
        Class.forName("org.h2.Driver"); //$NON-NLS-1$
        conn = getConnection();

        SQLImporterUtil.importSQL(conn);
        // The import is committed before the flag is set, so the flag reflects only a committed
        // schema.
        conn.commit();
        _IS_CREATED_DATABASE = true;
      } catch (SQLException e) {
        Logger.getLogger().error(e);
      } catch (ClassNotFoundException e) {
        Logger.getLogger().error(e);
      } finally {
        // The connection goes back to the pool on success and on both failure paths.
        DbUtils.closeQuietly(conn);
      }
    }
  }

  /**
   * Needs init or setConnectionPool to have set the pool first.
   */
  public static Connection getConnection() throws SQLException {
    return _POOL.getConnection();
  }

  /**
   * Replaces the pool directly, without changing _INIT or checking the database.
   */
  public static void setConnectionPool(JdbcConnectionPool pool) {
    _POOL = pool;
  }

  /**
   * Add entity classes to given configuration.
   * @param configuration configuration to modify
   */
  private static void addEntityClassesToConfiguration(Configuration configuration) {
    // Hibernate maps only the classes listed here.
    configuration.addAnnotatedClass(GProject.class);
    configuration.addAnnotatedClass(GCompilation.class);
    configuration.addAnnotatedClass(GType.class);
    configuration.addAnnotatedClass(GMethod.class);
    configuration.addAnnotatedClass(GField.class);
    configuration.addAnnotatedClass(GTypeUsage.class);
    configuration.addAnnotatedClass(GMethodUsage.class);
    configuration.addAnnotatedClass(GFieldUsage.class);
    configuration.addAnnotatedClass(GInheritance.class);
    configuration.addAnnotatedClass(GSpringBean.class);
    configuration.addAnnotatedClass(GIdentifier.class);
    configuration.addAnnotatedClass(GCompilationIdentifier.class);
    configuration.addAnnotatedClass(GAnnotationMarker.class);
    configuration.addAnnotatedClass(GClasspath.class);
    configuration.addAnnotatedClass(GImports.class);
  }
}
