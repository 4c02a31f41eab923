/*
 * Records method usages in METHODUSAGES, one row per distinct usage, and deletes them either per
 * compilation or once the type they are used in is gone. insert skips rows that are already
 * present. delete batches one statement per compilation ID. deleteOrphanedMethodUsage removes rows
 * whose USEDINTYPE has no TYPES row. All three run on a connection the caller supplies and keeps
 * open. Unlike insert, delete lets every batch failure reach the caller.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GMethodUsage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

/**
 * Implementation of JDBC data access object for GMethodUsage entity.
 */
public class MethodUsageJdbcDAO extends AbstractJdbcDAO<GMethodUsage, Long, MethodUsageJdbcDAO>{

    @Override
    public void insert(Connection conn, List<GMethodUsage> gMethodUsages) throws SQLException {
        // A usage is skipped when a row already has the same compilation, type, instance name,
        // qualified name and enclosing method. Parameters 6 to 10 repeat those values in a
        // different order, so each index must stay matched to its column. A null instance name or
        // enclosing method matches a stored null.
        final String sql = "INSERT INTO METHODUSAGES(QUALIFIEDNAME, QUALIFIEDNAMEOFINSTANCE, USEDINTYPE, ENCLOSINGCOMPILATION_ID, ENCLOSINGMETHOD) " +
                "SELECT ?, ?, ?, ?, ? where not exists (select * from METHODUSAGES where ENCLOSINGCOMPILATION_ID = ? AND USEDINTYPE = ? AND QUALIFIEDNAMEOFINSTANCE IS NOT DISTINCT FROM ? AND QUALIFIEDNAME = ? AND ENCLOSINGMETHOD IS NOT DISTINCT FROM ?)";
        PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        
        try {
            for (GMethodUsage methodUsage : gMethodUsages) {
                statement.setString(1, methodUsage.getQualifiedName());
                statement.setString(2, methodUsage.getQualifiedNameOfInstance());
                statement.setLong(3, methodUsage.getUsedInType());
                statement.setLong(4, methodUsage.getUsedInCompilation());
                statement.setString(5, methodUsage.getEnclosingMethod());
                // for not exists (select * from METHODUSAGES sub query
                statement.setLong(6, methodUsage.getUsedInCompilation());
                statement.setLong(7, methodUsage.getUsedInType());
                statement.setString(8, methodUsage.getQualifiedNameOfInstance());
                statement.setString(9, methodUsage.getQualifiedName());
                statement.setString(10, methodUsage.getEnclosingMethod());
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
    
    /**
     * The list holds compilation IDs, not usage IDs: each becomes one batched DELETE of every
     * usage in that compilation, so [4, 9] removes all rows whose ENCLOSINGCOMPILATION_ID is 4 or
     * 9.
     */
    @Override
    public void delete(Connection connection, List<Long> compilationIds) throws SQLException {
        final String sql = "DELETE FROM METHODUSAGES WHERE ENCLOSINGCOMPILATION_ID=?";
        PreparedStatement statement = connection.prepareStatement(sql);

        try {
            for (Long compilationId : compilationIds) {
                // A null element in the list throws NullPointerException when it is unboxed for
                // setLong.
                statement.setLong(1, compilationId);
                statement.addBatch();
            }
            statement.executeBatch();
        } finally {
            DbUtils.closeQuietly(statement);
        }      
    }
        
    public void deleteOrphanedMethodUsage(Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            // Unlike delete, this ignores the compilation and matches only the type the usage sits
            // in.
            statement.executeUpdate("delete from METHODUSAGES MU WHERE NOT EXISTS (SELECT ID FROM TYPES T WHERE MU.USEDINTYPE=T.ID)");
        } finally {
            DbUtils.closeQuietly(statement);
        }       
    }    
}
