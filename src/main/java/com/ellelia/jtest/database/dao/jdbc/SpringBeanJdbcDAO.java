/*
 * Stores spring bean rows in the SPRINGBEAN table through plain JDBC and can also empty that
 * table. insert sends every bean in one batch on the caller's connection and closes only its
 * statement. Each row is skipped when a row equal on all six columns already exists. deleteAll
 * gets its own connection from HibernateUtil instead.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GSpringBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

public class SpringBeanJdbcDAO extends AbstractJdbcDAO<GSpringBean,Long,SpringBeanJdbcDAO>{

    @Override
    public void insert(Connection conn, List<GSpringBean> gSpringBeans ) throws SQLException {
        // IS NOT DISTINCT FROM counts two NULLs as equal, so a bean with a null PARENTID still
        // matches a stored row with a null PARENTID. A plain = would give unknown there, and the
        // duplicate would be inserted.
        final PreparedStatement statement = conn.prepareStatement("INSERT INTO SPRINGBEAN(BEANID, PARENTID, PROJECTID, QUALIFIEDNAME, " +
                "METHODNAMES, CONSTRUCTORARGS) " + "SELECT ?, ?, ?, ?, ?, ? where not exists " +
                "(select * from SPRINGBEAN where QUALIFIEDNAME IS NOT DISTINCT FROM ? AND PROJECTID IS NOT DISTINCT FROM ? AND PARENTID IS NOT DISTINCT FROM ? AND BEANID IS NOT DISTINCT FROM ? AND METHODNAMES IS NOT DISTINCT FROM ? AND CONSTRUCTORARGS IS NOT DISTINCT FROM ? )",
                Statement.RETURN_GENERATED_KEYS);

        try {
            for (GSpringBean gSpringBean : gSpringBeans){
                // Parameters 1 to 6 fill the SELECT list in the INSERT column order. The order of
                // the setString calls does not matter; the index does.
                statement.setString(4, gSpringBean.getQualifiedName());
                statement.setString(3, gSpringBean.getProjectId());
                statement.setString(2, gSpringBean.getParentId());
                statement.setString(1, gSpringBean.getBeanId());
                statement.setString(5, gSpringBean.getMethodNamesAsString());
                statement.setString(6, gSpringBean.getConstructorArgsAsString());

                // where
                statement.setString(7, gSpringBean.getQualifiedName());
                // Parameters 7 to 12 repeat the same values for the NOT EXISTS check. They follow
                // the predicate order (QUALIFIEDNAME, PROJECTID, PARENTID, BEANID, METHODNAMES,
                // CONSTRUCTORARGS), not the insert order, and must stay in step with the SQL.
                statement.setString(8, gSpringBean.getProjectId());
                statement.setString(9, gSpringBean.getParentId());
                statement.setString(10, gSpringBean.getBeanId());
                statement.setString(11, gSpringBean.getMethodNamesAsString());
                statement.setString(12, gSpringBean.getConstructorArgsAsString());

                statement.addBatch();
            }
            statement.executeBatch();
        } catch (JdbcBatchUpdateException ex) {
            // A batch failure that JdbcExceptionUtil classes as a primary key violation is only
            // logged, and insert returns normally. Any other batch failure is rethrown to the
            // caller.
            if (JdbcExceptionUtil.isPrimaryKey(ex)) {
                Logger.getLogger().warn(ex);
            } else {
                throw ex;
            }
        } finally {
            DbUtils.closeQuietly(statement);
        }
    }

    /**
     * Deletes all spring beans.
     * 
     * @throws SQLException
     */
    public void deleteAll() throws SQLException {
        // The connection is closed by try-with-resources and the statement by closeQuietly, so
        // both are released even when the delete throws.
        try (Connection connection = HibernateUtil.getConnection()) {
            Statement statement = connection.createStatement();
            try {
                statement.executeUpdate("DELETE FROM SPRINGBEAN");
            } finally {
            	DbUtils.closeQuietly(statement);
            }
        }
    }
}
