/*
 * Gives identifier objects their database row ids. It finds a matching row in IDENTIFIERS or
 * COMPILATIONIDENTIFIERS, or inserts one, and writes the id back into the given object. A static
 * map from string keys to ids sits in front of the database. Callers check it without locking,
 * then check again under _lock before querying, so two threads with the same key do not both
 * insert. Both lookups share one lazily opened auto-commit connection from HibernateUtil's pool,
 * and HibernateUtil clears the map when it rebuilds the database.
 */
package com.ellelia.jtest.database;

import com.ellelia.jtest.database.entities.GCompilationIdentifier;
import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.IGIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.DbUtils;

public class IdCreator {

  /**
   * Opened on first use and kept open until close() is called.
   */
  private static Connection _CONNECTION = null;
  private static final Object _lock = new Object();
  /** hashmap with mapping from cache key to database ID */
  private static final ConcurrentHashMap<String, Long> _hGIdCache = new ConcurrentHashMap<>();
  /** max size of _hGIdCache map */
  private static int _iMaxCacheSize = 10000;

  private IdCreator() {
  }

  public static void close() {
    try {
      if (_CONNECTION != null) {
        _CONNECTION.close();
        _CONNECTION = null;
      }
    } catch (SQLException exc) {
      Logger.getLogger().error(exc);
    }
  }

  public static void clearIDMap() {
    _hGIdCache.clear();
  }

  /**
   * Returns the live map, so changes through it affect every lookup.
   */
  public static synchronized ConcurrentHashMap<String, Long> getMapedID() {
    return _hGIdCache;
  }

  private static Connection getConnection() {
    // If obtaining the connection fails, the error is logged and null is returned. The
    // checkAndCreateId methods then return null, and the next call tries again.
    if (_CONNECTION == null) {
      try {
        _CONNECTION = HibernateUtil.getConnection();
        _CONNECTION.setAutoCommit(true);
      } catch (SQLException e) {
        Logger.getLogger().error(e);
      }
    }
    return _CONNECTION;
  }

  /**
   * Checks if given identifiers for compilations exists in database and sets appropriate ID of
   * database element.
   * 
   * @return given identifier with set ID.
   */
  public static GCompilationIdentifier checkAndCreateId(GCompilationIdentifier identifier) {
    String sCacheKey = getCacheKey(identifier);
    if (updateFromCache(sCacheKey, identifier)) {
      return identifier;
    }
    synchronized (_lock) {
      // Checked again under the lock because another thread may have stored this key while this
      // one waited.
      if (updateFromCache(sCacheKey, identifier)) {
        return identifier;
      }
      PreparedStatement statement = null;
      PreparedStatement statement2 = null;
      ResultSet result = null;
      ResultSet generatedKeys = null;
      try {
        if (getConnection() == null) {
          return null;
        }
        statement = getConnection()
            .prepareStatement("SELECT ID FROM COMPILATIONIDENTIFIERS WHERE KEYHASH = ? AND _KEY = ?", //$NON-NLS-1$
                Statement.RETURN_GENERATED_KEYS);
        // Matching uses the String hashCode of the key stored in KEYHASH together with the key text.
        statement.setLong(1, identifier.getKey().hashCode());
        statement.setString(2, identifier.getKey());
        result = statement.executeQuery();
        // An existing row wins, and its ID is cached so later calls for this key skip the
        // database.
        if (result.first()) {
          identifier.setId(result.getLong(1));
          _hGIdCache.put(sCacheKey, identifier.getId());
          return identifier;
        }
        statement2 = getConnection().prepareStatement(
            "INSERT INTO COMPILATIONIDENTIFIERS (_KEY, KEYHASH) VALUES (?, ?)", //$NON-NLS-1$
            Statement.RETURN_GENERATED_KEYS);
        statement2.setString(1, identifier.getKey());
        statement2.setLong(2, identifier.getKey().hashCode());
        statement2.executeUpdate();
        generatedKeys = statement2.getGeneratedKeys();
        // The key generated by the insert becomes the new identifier's id.
        generatedKeys.next();
        identifier.setId(generatedKeys.getLong(1));
        _hGIdCache.put(sCacheKey, identifier.getId());
        return identifier;
      } catch (SQLException e) {
        Logger.getLogger().error(e);
        // On an SQL failure null is returned and nothing is cached.
        return null;
      } finally {
        DbUtils.closeQuietly(result);
        DbUtils.closeQuietly(generatedKeys);
        DbUtils.closeQuietly(statement);
        DbUtils.closeQuietly(statement2);
      }
    }
  }

  /**
   * Checks if given identifiers exists in database and sets appropriate ID of database element.
   * 
   * @return given identifier with set ID.
   */
  public static GIdentifier checkAndCreateId(GIdentifier identifier) {
    String sCacheKey = getCacheKey(identifier);
    if (updateFromCache(sCacheKey, identifier)) {
      return identifier;
    }
    synchronized (_lock) {
      if (updateFromCache(sCacheKey, identifier)) {
        return identifier;
      }

      PreparedStatement statement = null;
      PreparedStatement statement2 = null;
      ResultSet result = null;
      ResultSet generatedKeys = null;
      try {
        if (getConnection() == null) {
          return null;
        }
        statement = getConnection().prepareStatement(
            "SELECT * FROM IDENTIFIERS WHERE _KEY = ? AND TYPEID = ?", //$NON-NLS-1$
            Statement.RETURN_GENERATED_KEYS);
        statement.setString(1, identifier.getKey());
        statement.setString(2, identifier.getTypeId());
        result = statement.executeQuery();
        if (result.first()) {
          identifier.setId(result.getLong(1));
          _hGIdCache.put(sCacheKey, identifier.getId());
          return identifier;
        }
        statement2 = getConnection().prepareStatement(
            "INSERT INTO IDENTIFIERS (_KEY, TYPEID) VALUES (?, ?)", //$NON-NLS-1$
            Statement.RETURN_GENERATED_KEYS);
        statement2.setString(1, identifier.getKey());
        statement2.setString(2, identifier.getTypeId());
        statement2.executeUpdate();
        generatedKeys = statement2.getGeneratedKeys();
        generatedKeys.next();
        identifier.setId(generatedKeys.getLong(1));
        _hGIdCache.put(sCacheKey, identifier.getId());
        return identifier;
      } catch (SQLException e) {
        // As in the compilation variant, a failure returns null and leaves the cache unchanged.
        Logger.getLogger().error(e);
        return null;
      } finally {
        DbUtils.closeQuietly(result);
        DbUtils.closeQuietly(generatedKeys);
        DbUtils.closeQuietly(statement);
        DbUtils.closeQuietly(statement2);
      }
    }
  }

  public static String getCacheKey(GCompilationIdentifier identifier) {
    // Key "abc" is cached as "abc-C", while a GIdentifier with key "abc" and type id "T1" is
    // cached as "abc-T1".
    return identifier.getKey() + '-' + "C"; //$NON-NLS-1$
  }

  public static String getCacheKey(GIdentifier identifier) {
    return identifier.getKey() + '-' + identifier.getTypeId();
  }

  /**
   * The size limit is checked only on a miss. Once more than _iMaxCacheSize entries are held (e.g.
   * 10001), the whole map is emptied and later lookups go to the database again.
   */
  private static boolean updateFromCache(String sCacheKey, IGIdentifier identifier) {
    Long cachedId = _hGIdCache.get(sCacheKey);
    if (cachedId != null) {
      identifier.setId(cachedId);
      return true;
    }
    if (_hGIdCache.size() > _iMaxCacheSize) {
      _hGIdCache.clear();
    }
    return false;
  }

  public static void removeCompilationID(long id, String identifier) {
    synchronized (_lock) {
      // Matches by substring: "Foo" removes both "Foo-C" and "FooBar-T1".
      _hGIdCache.keySet().removeIf(key -> key.contains(identifier));
    }
  }
}
