/*
 * Deletes rows of a single entity type by their Long ids, as a task for the facade's executor. It
 * reports the same type for every index and returns the id at a given index. It deletes whatever
 * list of ids doAction receives through the supplied JDBC DAO and connection.
 */
package com.ellelia.jtest.database;

import com.ellelia.jtest.database.dao.jdbc.AbstractJdbcDAO;
import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.exceptions.DAOException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

public class DeleteCallable extends PersistDAOCallable<Long> {
	private final Long[] _ids;
	private final IGEntity.GEntityType _type;

	public DeleteCallable(IGEntity.GEntityType type, Long... ids) {
		super(ids.length);
		_type = type;
		_ids = ids;
	}

	@Override
	protected void doAction(Connection connection, AbstractJdbcDAO dao, List<Long> elements) throws SQLException, DAOException {
		// A null DAO turns this into a no-op.
		if (dao != null) {
			dao.delete(connection, elements);
		}	
	}
	
	@Override
	protected IGEntity.GEntityType getEntityType(int index) {
		return _type;
	}
	
	@Override
	protected Long getEntity(int index) {
		// An out-of-range index is logged and mapped to the last id, or to -1 when there are none.
		// For example, ids {5, 7} with index 2 give 7.
		if (index >= 0 && index < _ids.length){
			return _ids[index];
		}
		
		Logger.getLogger().errorTrace(MessageFormat.format("Got invalid index={0}!! Return last available entity", index));
		return (_ids.length > 0)? _ids[_ids.length-1] : -1l;
	}
}
