/*
 * Records field usages in FIELDUSAGES, deletes the usages of given compilations, and removes
 * usages whose type row is gone. No ID is supplied here, so duplicates are detected by comparing
 * all eight stored values. Every method works on a caller-supplied connection and closes only its
 * own statement.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GFieldUsage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

public class FieldUsageJdbcDAO extends AbstractJdbcDAO<GFieldUsage, Long, FieldUsageJdbcDAO> {
    
    @Override
    public void insert(Connection connection, List<GFieldUsage> entities) throws SQLException {
        PreparedStatement stmt = null;
        try {
            // Parameters 1 to 8 fill the insert in column-list order, and 9 to 16 repeat the same
            // values in the order of the NOT EXISTS conditions. IS NOT DISTINCT FROM treats two
            // nulls as equal, so a usage with a null instance name or constructor still matches
            // its stored copy. With plain = such a usage would never match and would be inserted
            // again.
            String sql = "INSERT INTO FIELDUSAGES(ENCLOSEDBYCONSTRUCTOR, FIELDQID, ISENCLOSEDBYINITIALIZER, ISENCLOSEDBYSTATICINITIALIZER, ISREADACCESS, QUALIFIEDNAMEOFINSTANCE, USEDINTYPE, ENCLOSINGCOMPILATION_ID)" +
            " SELECT ?, ?, ?, ?, ?, ?, ?, ? where not exists (select * from FIELDUSAGES where ENCLOSINGCOMPILATION_ID = ? AND USEDINTYPE = ? AND QUALIFIEDNAMEOFINSTANCE IS NOT DISTINCT FROM ? AND ISREADACCESS = ? AND ISENCLOSEDBYSTATICINITIALIZER= ? AND ISENCLOSEDBYINITIALIZER = ? AND FIELDQID = ? AND ENCLOSEDBYCONSTRUCTOR IS NOT DISTINCT FROM ? )";
            stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for(GFieldUsage usage : entities) {
                stmt.setLong(8, usage.getUsedInCompilation());
                stmt.setLong(7, usage.getUsedInType());
                stmt.setString(6, usage.getQualifiedNameOfInstance());
                stmt.setBoolean(5, usage.isReadAccess());
                stmt.setBoolean(4, usage.isEnclosedByStaticInitializer());
                stmt.setBoolean(3, usage.isEnclosedByInitializer());
                stmt.setString(2, usage.getFieldQId());
                stmt.setString(1, usage.getEnclosedByConstructor());
                
                // These eight must stay in step with parameters 1 to 8. A mismatch makes the guard
                // compare the wrong columns and let duplicates through.
                stmt.setLong(9, usage.getUsedInCompilation());
                stmt.setLong(10, usage.getUsedInType());
                stmt.setString(11, usage.getQualifiedNameOfInstance());
                stmt.setBoolean(12, usage.isReadAccess());
                stmt.setBoolean(13, usage.isEnclosedByStaticInitializer());
                stmt.setBoolean(14, usage.isEnclosedByInitializer());
                stmt.setString(15, usage.getFieldQId());
                stmt.setString(16, usage.getEnclosedByConstructor());
                stmt.addBatch();
            }
            stmt.executeBatch();
        } catch (JdbcBatchUpdateException batchException) {
            if (JdbcExceptionUtil.isPrimaryKey(batchException)) {
                Logger.getLogger().warn(batchException);
            } else {
                throw batchException;
            }
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
    @Override
    public void delete(Connection connection, List<Long> entitiesid) throws SQLException {
        // Matches on ENCLOSINGCOMPILATION_ID, so the list holds compilation IDs, and all usages of
        // each compilation are removed in one batch.
        PreparedStatement deleteUsagesStmt = connection.prepareStatement("DELETE FROM FIELDUSAGES WHERE ENCLOSINGCOMPILATION_ID=?");
        try {
            for(long cId : entitiesid) {
                deleteUsagesStmt.setLong(1, cId);
                deleteUsagesStmt.addBatch();
            }
            deleteUsagesStmt.executeBatch();
        } finally {
            DbUtils.closeQuietly(deleteUsagesStmt);
        }
    }
    
    public void deleteOrphanedFieldUsage(Connection connection) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            // Orphans are judged only by USEDINTYPE, so a usage whose compilation is gone but
            // whose type remains is kept.
            String deleteOrphans = "delete from FIELDUSAGES FU WHERE NOT EXISTS (SELECT ID FROM TYPES T WHERE FU.USEDINTYPE=T.ID)";
            stmt.executeUpdate(deleteOrphans);
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
}
