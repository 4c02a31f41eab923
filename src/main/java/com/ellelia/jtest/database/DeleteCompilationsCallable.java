/*
 * Deletes compilations by id as DeleteCallable does, then removes orphaned types, methods, fields,
 * usages, imports and inheritance rows in the same doAction call and on the same connection.
 * DatabaseFacade.deleteCompilations submits this task and waits for its result.
 */
package com.ellelia.jtest.database;

import com.ellelia.jtest.database.dao.jdbc.AbstractJdbcDAO;
import com.ellelia.jtest.database.dao.jdbc.JdbcDAOFactory;
import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.exceptions.DAOException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class DeleteCompilationsCallable extends DeleteCallable {

	public DeleteCompilationsCallable(Long... ids) {
		super(IGEntity.GEntityType.GCompilation, ids);
	}
	
	@Override
	protected void doAction(Connection connection, AbstractJdbcDAO dao, List<Long> elements) throws SQLException, DAOException {
		// The compilation rows are deleted first, so the orphan passes that follow see them gone.
		// The passes still run when the superclass skipped its delete because dao was null.
		super.doAction(connection, dao, elements);
		JdbcDAOFactory.getTypeDAO().deleteOrphanedTypes(connection);
		JdbcDAOFactory.getMethodDAO().deleteOrphanedMethods(connection);
		JdbcDAOFactory.getFieldDAO().deleteOrphanedFields(connection);
		JdbcDAOFactory.getTypeUsageDAO().deleteOrphanedTypeUsage(connection);
		JdbcDAOFactory.getMethodUsageDAO().deleteOrphanedMethodUsage(connection);
		JdbcDAOFactory.getFieldUsageDAO().deleteOrphanedFieldUsage(connection);
		JdbcDAOFactory.getImportsDAO().deleteOrphanedImports(connection);
		JdbcDAOFactory.getInheritanceDAO().deleteOrphans(connection);
	}
}
