/*
 * Batch-inserts method rows into METHODS, skipping any whose ID is already stored, and removes
 * methods whose owning type is no longer in TYPES. Both methods use the caller's connection and
 * close only their own statement. Primary-key batch failures in insert are logged rather than
 * thrown.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GMethod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

/**
 * Implementation of JDBC data access object for GMethod entity.
 */
public class MethodJdbcDAO extends AbstractJdbcDAO<GMethod, Long, MethodJdbcDAO> {
    
    @Override
    public void insert(Connection conn, List<GMethod> gMethods) throws SQLException {
        // The INSERT lists no columns, so the eleven values go in by position: 1 and 2 the method
        // ID, 3 the constructor flag, 4 outside, 5 generic, 6 name, 7 parameters, 8 signature, 9
        // the owning type's ID, 10 modifiers, 11 the default-constructor flag.
        final String sql = "INSERT INTO METHODS " +
                "SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? where not exists (select * from METHODS where ID = ?)";
        PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        
        try {
            for (GMethod meth : gMethods) {
                statement.setLong(9, meth.getType().getId());
                statement.setString(8, meth.getSignature());
                statement.setString(7, meth.getParameters());
                statement.setString(6, meth.getName());
                statement.setBoolean(4, meth.isOutside());
                statement.setBoolean(5, meth.isGenericMethod());
                statement.setBoolean(3, meth.isConstructor());
                statement.setLong(1, meth.getId());
                statement.setLong(2, meth.getId());
                // Parameter 12 belongs to the NOT EXISTS subquery, not to the inserted row.
                statement.setLong(12, meth.getId()); // for not exists (select * from METHODS sub query
                statement.setInt(10, meth.getModifiers());
                statement.setBoolean(11, meth.isDefaultConstructor());
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (JdbcBatchUpdateException e) {
            if (JdbcExceptionUtil.isPrimaryKey(e)) {
                Logger.getLogger().warn(e);
            }
            else {
                throw e;
            }
        } finally {
            DbUtils.closeQuietly(statement);
        }
    }

    public void deleteOrphanedMethods(Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            // A method row is removed when no TYPES row has its TYPE_ID.
            statement.executeUpdate("DELETE FROM METHODS M WHERE NOT EXISTS (SELECT ID FROM TYPES T WHERE T.ID=M.TYPE_ID)");      
        } finally {
            DbUtils.closeQuietly(statement);
        }       
    }    
}
