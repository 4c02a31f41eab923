/*
 * Stores, deletes and looks up compilation rows, and reads their footprints (ID, timestamp and
 * class hash) by identifier key. Lookups find a key's row in COMPILATIONIDENTIFIERS through
 * KEYHASH, which is matched against String.hashCode() of the key, so the same hash must be used
 * wherever keys are written. insert and delete work on a caller-supplied connection. The read
 * methods each open a connection from HibernateUtil and close it, together with the statement and
 * result set, before returning.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.containers.FootprintContainer;
import com.ellelia.jtest.database.entities.GCompilation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class CompilationJdbcDAO extends AbstractJdbcDAO<GCompilation, Long, CompilationJdbcDAO> {
    
    /**
     * The WHERE on a COMPILATIONIDENTIFIERS column drops unmatched rows, so this LEFT JOIN acts as
     * an inner join. KEYHASH is matched against String.hashCode() together with the key text.
     */
    private static final String _SEL_TIMESTAMP_AND_CLASSHASH = "SELECT COMPILATIONS.ID, COMPILATIONS.TIMESTAMP, COMPILATIONS.CLASSHASH FROM COMPILATIONS LEFT JOIN COMPILATIONIDENTIFIERS ON COMPILATIONS.IDENTIFIER_ID=COMPILATIONIDENTIFIERS.ID WHERE COMPILATIONIDENTIFIERS.KEYHASH=? AND COMPILATIONIDENTIFIERS._KEY=?";
    /**
     * Left open after the IN: getFootprints appends a comma-separated list of key hash codes and
     * the closing parenthesis. Unlike the single-key queries it never compares _KEY, so any stored
     * key that shares one of the hashes is returned too.
     */
    private static final String _SEL_MANY_FOOTPRINTS =
            "SELECT COMPILATIONS.ID, COMPILATIONS.TIMESTAMP, COMPILATIONS.CLASSHASH, COMPILATIONIDENTIFIERS._KEY FROM COMPILATIONS, COMPILATIONIDENTIFIERS WHERE COMPILATIONS.IDENTIFIER_ID=COMPILATIONIDENTIFIERS.ID AND COMPILATIONIDENTIFIERS.KEYHASH IN (";
    private static final String _SEL_TIMESTAMP = "SELECT COMPILATIONS.TIMESTAMP FROM COMPILATIONS LEFT JOIN COMPILATIONIDENTIFIERS ON COMPILATIONS.IDENTIFIER_ID=COMPILATIONIDENTIFIERS.ID WHERE COMPILATIONIDENTIFIERS.KEYHASH=? AND COMPILATIONIDENTIFIERS._KEY=?";
    
    @Override
    public void insert(Connection connection, List<GCompilation> entities) throws SQLException {
        PreparedStatement stmt = null;
        try {
            // Positional insert, so the values follow the table's column order. The NOT EXISTS
            // guard turns an ID that is already stored into a no-op.
            String sql = "INSERT INTO COMPILATIONS SELECT ?, ?, ?, ?, ?, ?, ? where not exists (select * from COMPILATIONS where ID = ?)";
            stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for(GCompilation compilation : entities) {
                Logger.getLogger().debug("Inserting GCompilation:" + compilation);
                stmt.setLong(1, compilation.getId());
                stmt.setLong(2, compilation.getId());
                stmt.setLong(3, compilation.getClassHash());
                stmt.setString(4, compilation.getFileName());
                stmt.setString(5, compilation.getPackageName());
                stmt.setLong(6, compilation.getTimeStamp());
                stmt.setString(7, compilation.getProject().getId());
                stmt.setLong(8, compilation.getId());
                stmt.addBatch();
            }
            stmt.executeBatch();
        } catch (SQLException e) {
            Logger.getLogger().warn(e);
            throw e;
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
    @Override
    public void delete(Connection connection, List<Long> entitiesid) throws SQLException {
        PreparedStatement deleteStmt = null;
        try {
            deleteStmt = connection.prepareStatement("DELETE FROM COMPILATIONS WHERE ID=?");
            // Runs one statement per ID rather than a batch. An ID with no matching row deletes
            // nothing and doesn't fail.
            for(long compilationId : entitiesid) {
                deleteStmt.setLong(1, compilationId);
                deleteStmt.execute();
            }
        } finally {
            DbUtils.closeQuietly(deleteStmt);
        }
    }
    
    public long getTimestamp(String sCompilationId) throws SQLException {
        Connection connection = HibernateUtil.getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            stmt = connection.prepareStatement(_SEL_TIMESTAMP);
            // The int hash is widened to long to match KEYHASH. The key itself is also compared,
            // so a hash collision can't return another compilation's timestamp.
            stmt.setLong(1, sCompilationId.hashCode());
            stmt.setString(2, sCompilationId);
            
            // Returns -1 both when the statement yields no result set and when no row matches the
            // key.
            if (!stmt.execute()) {
                return -1;
            }
            result = stmt.getResultSet();
            
            if (!result.first()) {
                return -1;
            }
            return result.getLong(1);
        } finally {
            DbUtils.closeQuietly(connection, stmt, result);
        }
    }
    
    /**
     * Method to get both timestamp and classhash for given identifier
     * 
     * @param sCompilationId
     *            identifier to get data for
     * @return {@link FootprintContainer} which contains footprint values for given identifier or {@code null}
     * @throws SQLException
     */
    public FootprintContainer getTimestampAndClassHash(String sCompilationId) throws SQLException {
        Connection connection = HibernateUtil.getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            stmt = connection.prepareStatement(_SEL_TIMESTAMP_AND_CLASSHASH);
            stmt.setLong(1, sCompilationId.hashCode());
            stmt.setString(2, sCompilationId);
            
            // Returns null when there's no result set or no matching row. If several rows match,
            // only the first is read.
            if (!stmt.execute()) {
                return null;
            }
            result = stmt.getResultSet();
            
            if (!result.first()) {
                return null;
            }
            final long id = result.getLong(1);
            final long timestamp = result.getLong(2);
            final long classHash = result.getLong(3);
            // The container carries the requested string, which equals the stored _KEY.
            return new FootprintContainer(id, sCompilationId, timestamp, classHash);
        } finally {
            DbUtils.closeQuietly(connection, stmt, result);
        }
    }
    
    /**
     * Method to get both timestamp and classhash for each identifier in given
     * collections
     * 
     * @param sCompilationIds
     *            identifiers to get data for
     * @return {@link Collection} of {@link FootprintContainer} which contains footprint values for given identifier or
     *         {@code null}
     * @throws SQLException
     */
    public Collection<FootprintContainer> getFootprints(Collection<String> sCompilationIds) throws SQLException {
        Collection<FootprintContainer> result = new ArrayList<>();
        Connection connection = HibernateUtil.getConnection();
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            stmt = connection.createStatement();
            // Builds the whole query by string concatenation. For example, keys "a" and "b" end
            // the query with KEYHASH IN (97,98).
            if (!stmt.execute(_SEL_MANY_FOOTPRINTS + getIds(sCompilationIds) + ")")) {
                // null is returned only when execute reports no result set. A query that matches
                // nothing yields an empty collection.
                return null;
            }
            
            resultSet = stmt.getResultSet();
            
            while (resultSet.next()) {
                final long id = resultSet.getLong(1);
                final long timestamp = resultSet.getLong(2);
                final long classHash = resultSet.getLong(3);
                final String key = resultSet.getString(4);
                // Unlike getTimestampAndClassHash, each container takes the stored _KEY, so a row
                // found through a colliding hash still carries its own key.
                final FootprintContainer footprintContainer = new FootprintContainer(id, key, timestamp, classHash);
                result.add(footprintContainer);
            }
            return result;
        } finally {
            DbUtils.closeQuietly(connection, stmt, resultSet);
        }
    }
    
    /**
     * Joins the hash codes of the given strings with commas, with no leading or trailing comma.
     * Negative hashes are emitted with a minus sign and need no quoting as numeric literals.
     * Duplicate keys repeat their hash, which the IN list tolerates.
     */
    private String getIds(Collection<String> identifiers) {
        StringBuilder sb = new StringBuilder();
        String comma = "";
        for(String id : identifiers) {
            sb.append(comma);
            sb.append(id.hashCode());
            comma = ",";
        }
        return sb.toString();
    }
}
