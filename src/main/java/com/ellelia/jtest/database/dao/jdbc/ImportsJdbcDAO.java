/*
 * Stores import rows in IMPORTS as a batch, skipping any row whose ID is already stored, and
 * deletes import rows either when their identifier is gone or all at once. insert and
 * deleteOrphanedImports run on a connection the caller supplies and leave it open, closing only
 * their own statement. deleteAll opens its own connection through HibernateUtil and closes it. A
 * batch failure whose message mentions a primary key is logged as a warning instead of thrown.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GImports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

/**
 * Implementation of JDBC data access object for GImports entity.
 */
public class ImportsJdbcDAO extends AbstractJdbcDAO<GImports, Long, ImportsJdbcDAO> {

    @Override
    public void insert(Connection conn, List<GImports> gImports) throws SQLException {
        // The NOT EXISTS guard turns re-inserting an already stored ID into a no-op rather than an
        // error; parameter 5 must carry the same ID as parameter 1 for that check to work.
        final String sql = "INSERT INTO IMPORTS (ID, IDENTIFIER_ID, QUALIFIEDNAME, IMPORT) " +
                "SELECT ?, ?, ?, ? where not exists (select * from IMPORTS where ID = ?)";
        PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        
        try {
            for (GImports imports : gImports) {
                // ID and IDENTIFIER_ID are both bound from getId(), so each stored import row
                // refers to the identifier with its own ID.
                statement.setLong(1, imports.getId());
                statement.setLong(2, imports.getId());
                statement.setString(3, imports.getQualifiedName());
                statement.setString(4, imports.getImport());
                statement.setLong(5, imports.getId());
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (JdbcBatchUpdateException e) {
            // Only failures whose message contains the primary-key text are swallowed after
            // logging; any other batch failure reaches the caller unchanged.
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
    
    public void deleteOrphanedImports(Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            // An import row is removed when no IDENTIFIERS row has its IDENTIFIER_ID.
            statement.executeUpdate("delete from IMPORTS I WHERE NOT EXISTS (SELECT ID FROM IDENTIFIERS IDS WHERE IDS.ID=I.IDENTIFIER_ID)");
        } finally {
            DbUtils.closeQuietly(statement);
        }       
    }
    
    public void deleteAll() throws SQLException {
        // try-with-resources closes the connection opened here, after the inner finally has
        // already closed the statement.
        try (Connection connection = HibernateUtil.getConnection()) {
            Statement statement = connection.createStatement();
            try {
                statement.executeUpdate("DELETE FROM IMPORTS");                
            } finally {
                DbUtils.closeQuietly(statement);
            }
        }
    }
}
