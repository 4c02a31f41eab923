package com.ellelia.jtest.database;

import com.ellelia.jtest.database.dao.jdbc.AbstractJdbcDAO;
import com.ellelia.jtest.database.dao.jdbc.JdbcDAOFactory;
import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.exceptions.DAOException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A helper class for persisting a few DAO elements in a single connection.
 * 
 * 
 * <T>
 *            Type of entity. For details see {@link IGEntity}
 */
abstract class PersistDAOCallable<T> implements Callable<Boolean> {

  /**
   * Number of indices, 0 to n-1, passed to getEntity and getEntityType.
   */
  private final int _numberOfElements;

  protected PersistDAOCallable(int numberOfElements) {
    this._numberOfElements = numberOfElements;
  }

  /**
   * Returns true on success; failures inside the connection block are logged and signalled by
   * returning false.
   */
  @Override
  public Boolean call() throws Exception {

    List<List<T>> gPackages = createPackages();
    try (
        final Connection conn = HibernateUtil.getConnection()) {
      conn.setAutoCommit(false);
      int entityIndex = 0;
      for (List<T> gPackage : gPackages) {
        // Only the single package built for zero elements is empty.
        if (gPackage.size() < 1) {
          continue;
        }

        AbstractJdbcDAO dao = JdbcDAOFactory.getDAO(getEntityType(entityIndex));
        doAction(conn, dao, gPackage);

        // Moves to the first element of the next package, whose type selects its DAO.
        entityIndex += gPackage.size();
      }
      conn.commit();
    } catch (Exception ex) {
      Logger.getLogger().error(ex);
      return false;
    }

    return true;
  }

  /**
   * Creates packages of consecutive entities of the same entity type.
   * 
   */
  @SuppressWarnings("unchecked")
  private List<List<T>> createPackages() {
    // Groups runs, not whole types: types A,A,B,A give index packages [0,1], [2], [3].
    List<List<T>> packages = new LinkedList<List<T>>();

    T gActualEntity = null;
    // Called even with zero elements, so getEntityType(0) must not fail then.
    IGEntity.GEntityType type = getEntityType(0);
    List<T> gEntityOneTypeCollection = new LinkedList<T>();
    for (int i = 0; i < _numberOfElements; ++i) {
      gActualEntity = getEntity(i);
      IGEntity.GEntityType t = getEntityType(i);

      /**
       * Package different entity types.
       */
      if (t != type) {
        packages.add(gEntityOneTypeCollection);
        type = t;
        gEntityOneTypeCollection = new LinkedList<T>();
        gEntityOneTypeCollection.add(gActualEntity);
      } else {
        gEntityOneTypeCollection.add(gActualEntity);
      }

    }

    /**
     * Adding the last type.
     */
    packages.add(gEntityOneTypeCollection);

    return packages;
  }

  protected abstract void doAction(Connection connection, AbstractJdbcDAO dao, List<T> entities)
      throws SQLException, DAOException;

  protected abstract IGEntity.GEntityType getEntityType(int index);

  protected abstract T getEntity(int index);

}
