/*
 * Batch-inserts field rows into FIELDS and deletes fields whose owning type no longer exists. Both
 * methods use the caller's connection and close only their statements. IdentifiersJdbcDAO removes
 * 'F' identifiers that no field refers to, so calling deleteOrphanedFields first lets that pass
 * also clear the identifiers of the fields removed here.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

public class FieldJdbcDAO extends AbstractJdbcDAO<GField, Long, FieldJdbcDAO> {
    
    @Override
    public void insert(Connection connection, List<GField> entities) throws SQLException {
        PreparedStatement stmt = null;
        try {
            String sql = "INSERT INTO FIELDS SELECT ?, ?, ?, ?, ?, ?, ? where not exists (select * from FIELDS where ID = ?)";
            stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for(GField field : entities) {
                // Parameters are set by index, so the descending order does no harm. Indexes 1, 2
                // and 8 all take the field ID; index 8 feeds the NOT EXISTS guard that skips IDs
                // already stored.
                stmt.setLong(7, field.getType().getId());
                stmt.setString(6, field.getQualifiedName());
                stmt.setString(5, field.getName());
                stmt.setString(4, field.getKind());
                stmt.setBoolean(3, field.isOutside());
                stmt.setLong(1, field.getId());
                stmt.setLong(2, field.getId());
                stmt.setLong(8, field.getId());
                stmt.addBatch();
            }
            stmt.executeBatch();
        } catch (JdbcBatchUpdateException batchException) {
            // Only errors that JdbcExceptionUtil.isPrimaryKey accepts are logged and swallowed;
            // all others propagate.
            if (JdbcExceptionUtil.isPrimaryKey(batchException)) {
                Logger.getLogger().warn(batchException);
            } else {
                throw batchException;
            }
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
    public void deleteOrphanedFields(Connection connection) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            String query = "DELETE FROM FIELDS F WHERE NOT EXISTS (SELECT ID FROM TYPES T WHERE T.ID=F.TYPE_ID)";
            stmt.executeUpdate(query);
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
}
