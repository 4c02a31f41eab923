/*
 * Stores projects in PROJECTS and removes stored projects whose name is not in a given list of
 * workspace project names. insert batches rows, skips existing IDs and logs primary-key failures.
 * removeOldProjects first reads every stored project name, collects those missing from the list,
 * then deletes each by name with its own prepared statement. One overload works on the caller's
 * connection; the other opens and closes its own through HibernateUtil.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GProject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

/**
 * Implementation of JDBC data access object for GProject entity.
 */
public class ProjectJdbcDAO extends AbstractJdbcDAO<GProject, String, ProjectJdbcDAO> {

    @Override
    public void insert(Connection conn, List<GProject> gProjects) throws SQLException {
        // Values are bound by position with the name first and the string ID second; parameter 3
        // repeats the ID for the existence check.
        final String sql = "INSERT INTO PROJECTS SELECT ?, ? where not exists (select * from PROJECTS where ID = ?)";
        PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        
        try {
            for (GProject project : gProjects) {
                statement.setString(1, project.getProjectName());
                statement.setString(2, project.getId());
                statement.setString(3, project.getId());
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
    
    public void removeOldProjects(Connection connection, List<String> projectsInWorkspace) throws SQLException{
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            statement = connection.prepareStatement("SELECT PROJECTS.PROJECTNAME FROM PROJECTS");
            result = statement.executeQuery();
            // Names are gathered in full before any delete runs; for example, with stored names A,
            // B and C and a workspace list of [A, C], only B is collected.
            List<String> toRemoves = new ArrayList<String>();
            while (result.next()) {
                String sProjectName = result.getString("PROJECTNAME");
                if (!projectsInWorkspace.contains(sProjectName)) {
                    toRemoves.add(result.getString("PROJECTNAME"));
                }
            }
            if (toRemoves.size() > 0) {
                for (String toRemove : toRemoves) {
                    PreparedStatement statementDel = null;
                    try {
                        // Deleting by name removes every row carrying that name, whatever its ID;
                        // the statement is prepared afresh for each name and closed in its finally
                        // even if execute throws.
                        statementDel = connection.prepareStatement("DELETE FROM PROJECTS WHERE PROJECTS.PROJECTNAME = ?");
                        statementDel.setString(1, toRemove);
                        statementDel.execute();
                    } finally {
                        DbUtils.closeQuietly(statementDel);
                    }
                }
            }
        } finally {
            // The result set is closed before the statement that produced it.
            DbUtils.closeQuietly(result);
            DbUtils.closeQuietly(statement);
        }
    }
    
    public void removeOldProjects(List<String> projectsInWorkspace) throws SQLException{
        try (Connection connection = HibernateUtil.getConnection()) {
            removeOldProjects(connection, projectsInWorkspace);
        }
    }
}
