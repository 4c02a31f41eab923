/*
 * Writes type rows into TYPES through one JDBC batch and removes type rows whose compilation no
 * longer exists. Both methods work on the caller's connection and close only the statements they
 * create. Rows whose ID is already stored are skipped, and a primary key batch failure is logged,
 * not thrown.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.Logger;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.entities.GType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.h2.jdbc.JdbcBatchUpdateException;

public class TypeJdbcDAO extends AbstractJdbcDAO<GType, Long, TypeJdbcDAO> {
	
	@Override
	public void insert(Connection conn, List<GType> requests) throws SQLException {
		// There is no column list, so the eleven parameters must follow the table's own column
		// order. Parameter 12 makes the row conditional on no TYPES row having the same ID.
		final PreparedStatement statement = conn.prepareStatement("INSERT INTO TYPES "
				+ "SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+ " where not exists (select * from TYPES where ID = ?)", Statement.RETURN_GENERATED_KEYS);

		try {
			for (GType request : requests) {
				@SuppressWarnings("deprecation")
				final IGCompilation gCompilation = request.getCompilation();
				// A type without a compilation stores SQL NULL in parameter 9 through setString(9,
				// null). A present compilation stores its id as a long.
				if (gCompilation != null) {
					statement.setLong(9, request.getCompilation().getId());
				} else {
					statement.setString(9, null);
				}
				// Parameters 1 and 2 both receive getId().
				statement.setLong(1, request.getId());

				statement.setLong(2, request.getId());
				statement.setBoolean(3, request.isLocal());
				statement.setBoolean(4, request.isInterface());
				statement.setBoolean(5, request.isOutside());
				statement.setString(6, request.getKind());
				statement.setString(7, request.getPackageName());
				statement.setString(8, request.getQualifiedName());
				statement.setBoolean(10, request.isNested());
				statement.setInt(11, request.getModifiers());

				// where
				statement.setLong(12, request.getId());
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

	/**
	 * Deletes types whose COMPILATION_ID matches no COMPILATIONS row, but keeps rows with
	 * ISOUTSIDE true even when they are orphaned.
	 */
	public void deleteOrphanedTypes(final Connection connection) throws SQLException {
		final Statement statement = connection.createStatement();
		try {
			statement.executeUpdate("DELETE FROM TYPES T "
					+ "WHERE NOT EXISTS (SELECT ID FROM COMPILATIONS C WHERE C.ID=T.COMPILATION_ID) AND T.ISOUTSIDE=FALSE");
		} finally {
			DbUtils.closeQuietly(statement);
		}
	}

}
