package com.ellelia.jtest.database.dao.jdbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Base for plain JDBC writers of entity type T. Methods that take a Connection leave it open, so
 * closing it is up to the caller.
 */
public abstract class AbstractJdbcDAO<T, I extends Serializable, U> {
    
    /**
     * Use default JDBC implementation to insert {@code List<T>} object into DB.
     * 
     * @param connection
     *            DB connection object
     * @param entities
     *            objects that are going to be inserted to the DB
     * @throws SQLException
     */
    public abstract void insert(Connection connection, List<T> entities) throws SQLException;
    
    /**
     * Use default JDBC implementation to delete given {@code List<Long>}
     * identifiers from the DB.
     * This method is not supported by every DAO.
     * 
     * @param connection
     *            DB connection object
     * @param entitiesid
     *            identifiers which are going to be deleted from the DB
     * @throws SQLException
     */
    public void delete(Connection connection, List<Long> entitiesid) throws SQLException {
        // Subclasses that can delete override this. Otherwise callers get an unchecked
        // UnsupportedOperationException, not an SQLException.
        throw new UnsupportedOperationException("Delete method is not supported for this DAO!");
    }
}
