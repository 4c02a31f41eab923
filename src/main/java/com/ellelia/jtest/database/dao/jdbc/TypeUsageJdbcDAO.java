/*
 * Keeps the TYPEUSAGES table, which records which qualified name is used in which type and
 * compilation. insert adds usages in one batch and skips exact duplicates. delete removes all
 * usages of the given compilations. deleteOrphanedTypeUsage drops usages whose type row is gone.
 * Each method uses the caller's connection and closes only its own statement.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.entities.GTypeUsage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

public class TypeUsageJdbcDAO extends AbstractJdbcDAO<GTypeUsage, Long, TypeUsageJdbcDAO> {

	@Override
	public void insert(Connection conn, List<GTypeUsage> requests) throws SQLException {
		// The duplicate check uses plain =, so a null QUALIFIEDNAME never matches a stored row,
		// and such a usage is always inserted.
		final PreparedStatement statement = conn
				.prepareStatement("INSERT INTO TYPEUSAGES"
						+ "(QUALIFIEDNAME, USEDINTYPE, ENCLOSINGCOMPILATION_ID) SELECT ?, ?, ?"
						+ " where not exists (select * from TYPEUSAGES where ENCLOSINGCOMPILATION_ID = ? AND USEDINTYPE = ? AND QUALIFIEDNAME = ? )",
						Statement.RETURN_GENERATED_KEYS);

		try {
			for (GTypeUsage gTypeUsage : requests) {

				statement.setString(1, gTypeUsage.getQualifiedName());
				statement.setLong(2, gTypeUsage.getUsedInType());
				statement.setLong(3, gTypeUsage.getUsedInCompilation());

				// where
				statement.setLong(4, gTypeUsage.getUsedInCompilation());
				statement.setLong(5, gTypeUsage.getUsedInType());
				statement.setString(6, gTypeUsage.getQualifiedName());

				statement.addBatch();
			}
			statement.executeBatch();
		} catch (JdbcBatchUpdateException ex) {
			if (JdbcExceptionUtil.isPrimaryKey(ex)) {
				Logger.getLogger().warn(ex);
			} else {
				throw ex;
			}
		} finally {
			DbUtils.closeQuietly(statement);
		}
	}

	@Override
	public void delete(Connection connection, List<Long> compilationIds) throws SQLException {
		// One DELETE per compilation id is sent in a single batch. Unlike insert, every batch
		// failure here is thrown to the caller.
		final PreparedStatement statement = connection
				.prepareStatement("DELETE FROM TYPEUSAGES WHERE ENCLOSINGCOMPILATION_ID = ? ");

		try {
			for (Long compilationId : compilationIds) {
				statement.setLong(1, compilationId);
				statement.addBatch();
			}
			statement.executeBatch();
		} finally {
			DbUtils.closeQuietly(statement);
		}
	}

	public void deleteOrphanedTypeUsage(final Connection connection) throws SQLException {
		final Statement statement = connection.createStatement();

		try {
			// Removes usages whose USEDINTYPE matches no TYPES row. Running it after
			// TypeJdbcDAO.deleteOrphanedTypes also removes usages of the types that call deleted.
			statement.executeUpdate("delete from TYPEUSAGES TU WHERE NOT EXISTS (SELECT ID FROM TYPES T WHERE TU.USEDINTYPE=T.ID)");
		} finally {
			DbUtils.closeQuietly(statement);
		}

	}

}
