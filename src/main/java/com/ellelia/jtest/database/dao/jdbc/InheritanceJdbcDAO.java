/*
 * Writes parent/child type links to INHERITANCE as a batch, skipping any link whose parent, child
 * and kind all match a stored row, and prunes links whose child or parent no longer exists in
 * TYPES. insert and deleteOrphans(Connection) work on the caller's connection and close only their
 * statements. The no-argument deleteOrphans opens its own connection through HibernateUtil,
 * delegates to the other overload, then closes it. A batch failure mentioning a primary key is
 * only logged.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GInheritance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

/**
 * Implementation of JDBC data access object for GInheritance entity.
 */
public class InheritanceJdbcDAO extends AbstractJdbcDAO<GInheritance, Long, InheritanceJdbcDAO> {

    @Override
    public void insert(Connection conn, List<GInheritance> gInheritances) throws SQLException {
        // No ID column is inserted; duplicates are detected only by the triple of parent, child
        // and kind, so the same parent and child with a different kind string becomes a second
        // row.
        final String sql = "INSERT INTO INHERITANCE (TYPEINHERITANCE, CHILD_ID, PARENT_ID) " +
                "SELECT ?, ?, ? where not exists (select * from INHERITANCE where PARENT_ID = ? AND CHILD_ID = ? AND TYPEINHERITANCE = ?)";
        PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

        try {
            for (GInheritance inheritance : gInheritances) {
                // The indexes are set out of order, which is harmless because only each index's
                // match to its placeholder counts: 1 is the kind, 2 the child ID, 3 the parent ID.
                statement.setLong(3, inheritance.getParent().getId());
                statement.setLong(2, inheritance.getChild().getId());
                statement.setString(1, inheritance.getTypeInheritance());
                // for not exists (select * from INHERITANCE sub query
                statement.setLong(4, inheritance.getParent().getId());
                statement.setLong(5, inheritance.getChild().getId());
                statement.setString(6, inheritance.getTypeInheritance());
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
    
    public void deleteOrphans(Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            // Two separate deletes: the first drops links whose child type is missing, the second
            // those whose parent is missing; a link missing both is removed by the first.
            statement.executeUpdate("delete from INHERITANCE I where NOT EXISTS (SELECT ID FROM TYPES T where T.ID=I.CHILD_ID)");
            statement.executeUpdate("delete from INHERITANCE I where NOT EXISTS (SELECT ID FROM TYPES T where T.ID=I.PARENT_ID)");
        } finally {
            DbUtils.closeQuietly(statement);
        }       
    }
    
    public void deleteOrphans() throws SQLException {
        try (Connection connection = HibernateUtil.getConnection()) {
            deleteOrphans(connection);
        }
    }
}
