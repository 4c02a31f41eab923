/*
 * Cleans up identifier rows that nothing refers to and lists all stored compilation keys. The
 * cleanup that takes a connection leaves that connection to the caller. The no-argument overload
 * and getAllTypeIdentifiers open a connection from HibernateUtil and close it themselves. insert
 * always throws, so identifiers are never written through this class.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.HibernateUtil;
import com.ellelia.jtest.database.entities.GIdentifier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public class IdentifiersJdbcDAO extends AbstractJdbcDAO<GIdentifier, Long, IdentifiersJdbcDAO> {
    
    @Override
    public void insert(Connection connection, List<GIdentifier> entities) throws SQLException {
        throw new UnsupportedOperationException("Insert method is not supported for this DAO!");
    }
    
    public void deleteOrphanedIdentifiers(Connection connection) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            // Compilation keys are removed first. The four IDENTIFIERS passes each check only the
            // table that matches their TYPEID, and rows with any other TYPEID are never deleted
            // here.
            String query = "delete from COMPILATIONIDENTIFIERS I where NOT EXISTS (SELECT ID FROM COMPILATIONS C WHERE I.ID=C.IDENTIFIER_ID)";
            stmt.executeUpdate(query);
            // Orphans are judged against the rows present now, so identifiers freed by later
            // deletes of types or fields survive until the next call.
            query = "delete from IDENTIFIERS I where I.TYPEID='T' AND NOT EXISTS (SELECT ID FROM TYPES T WHERE I.ID=T.IDENTIFIER_ID)";
            stmt.executeUpdate(query);
            query = "delete from IDENTIFIERS I where I.TYPEID='F' AND NOT EXISTS (SELECT ID FROM FIELDS F WHERE I.ID=F.IDENTIFIER_ID)";
            stmt.executeUpdate(query);
            query = "delete from IDENTIFIERS I where I.TYPEID='M' AND NOT EXISTS (SELECT ID FROM METHODS M WHERE I.ID=M.IDENTIFIER_ID)";
            stmt.executeUpdate(query);
            query = "delete from IDENTIFIERS I where I.TYPEID='I' AND NOT EXISTS (SELECT ID FROM IMPORTS IM WHERE I.ID=IM.IDENTIFIER_ID)";
            stmt.executeUpdate(query);
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
    public Set<String> getAllTypeIdentifiers() throws SQLException {
        Set<String> compilationIds = new HashSet<>();
        try (Connection connection = HibernateUtil.getConnection()) {
            Statement stmt = null;
            try {
                stmt = connection.createStatement();
                // Collecting into a HashSet collapses duplicate keys, and the result set closes
                // along with its statement.
                ResultSet identifiers = stmt.executeQuery("select _KEY from COMPILATIONIDENTIFIERS");
                while (identifiers.next()) {
                    compilationIds.add(identifiers.getString(1));
                }
            } finally {
                DbUtils.closeQuietly(stmt);
            }
        } 
        return compilationIds;
    }
    
    public void deleteOrphanedIdentifiers() throws SQLException {
        try (Connection connection = HibernateUtil.getConnection();) {
            deleteOrphanedIdentifiers(connection);
        }
    }
}
