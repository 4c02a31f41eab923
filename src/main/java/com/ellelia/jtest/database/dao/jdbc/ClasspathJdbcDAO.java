/*
 * Bulk-loads classpath entries into the CLASSPATH table and can wipe that table. insert uses the
 * caller's connection and leaves it open, while deleteAll opens and closes its own connection from
 * HibernateUtil.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.entities.GClasspath;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class ClasspathJdbcDAO extends AbstractJdbcDAO<GClasspath, Long, ClasspathJdbcDAO> {
    
    @Override
    public void insert(Connection connection, List<GClasspath> entities) throws SQLException {
        PreparedStatement stmt = null;
        try {
            // Only the three listed columns get values, and nothing checks for existing rows, so
            // inserting the same entry twice stores it twice.
            String sql = "INSERT INTO CLASSPATH (PATH, QUALIFIEDNAME, LOCALPATH) VALUES (?, ?, ?)";
            stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for(GClasspath cp : entities) {
                stmt.setString(1, cp.getPath());
                stmt.setString(2, cp.getQualifiedName());
                stmt.setString(3, cp.getLocalPath());
                stmt.addBatch();
            }
            stmt.executeBatch();
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
    public void deleteAll() throws SQLException {
        // Try-with-resources closes this connection even when the delete throws.
        try (Connection connection = HibernateUtil.getConnection();) {
            PreparedStatement stmt = null;
            try {
                stmt = connection.prepareStatement("DELETE FROM CLASSPATH");
                stmt.executeUpdate();
            } finally {
                DbUtils.closeQuietly(stmt);
            }
        }
    }
}
