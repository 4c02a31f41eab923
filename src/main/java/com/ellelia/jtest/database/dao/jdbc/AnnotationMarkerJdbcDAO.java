/*
 * Writes annotation marker rows into ANNOTATIONMARKERS in one JDBC batch and removes markers whose
 * type row is gone. Both methods take a caller-supplied connection and close only their own
 * statement, so the caller owns the connection and its transaction. Running deleteOrphans after
 * types are removed clears the markers that point at those types.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GAnnotationMarker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

public class AnnotationMarkerJdbcDAO extends AbstractJdbcDAO<GAnnotationMarker, Long, AnnotationMarkerJdbcDAO> {
    
    @Override
    public void insert(Connection connection, List<GAnnotationMarker> entities) throws SQLException {
        PreparedStatement stmt = null;
        try {
            // Positional insert, so the five values must follow the table's column order. The NOT
            // EXISTS guard makes a marker whose ID is already stored insert nothing instead of
            // failing.
            String sql = "INSERT INTO ANNOTATIONMARKERS SELECT ?, ?, ?, ?, ? where not exists (select * from ANNOTATIONMARKERS where ID = ?)";
            stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for(GAnnotationMarker annotation : entities) {
                stmt.setLong(1, annotation.getId());
                stmt.setLong(2, annotation.getId());
                stmt.setBoolean(3, annotation.isOutside());
                stmt.setString(4, annotation.getQualifiedName());
                stmt.setLong(5, annotation.getType().getId());
                stmt.setLong(6, annotation.getId());
                stmt.addBatch();
            }
            stmt.executeBatch();
        } catch (JdbcBatchUpdateException batchException) {
            // Batch errors that JdbcExceptionUtil.isPrimaryKey accepts are only logged, and the
            // call then returns normally; any other batch failure is rethrown.
            if (JdbcExceptionUtil.isPrimaryKey(batchException)) {
                Logger.getLogger().warn(batchException);
            } else {
                throw batchException;
            }
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
    public void deleteOrphans(Connection connection) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            String deleteOrphans = "delete from ANNOTATIONMARKERS AM WHERE NOT EXISTS (SELECT ID FROM TYPES T WHERE AM.TYPE_ID=T.ID)";
            stmt.executeUpdate(deleteOrphans);
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
}
