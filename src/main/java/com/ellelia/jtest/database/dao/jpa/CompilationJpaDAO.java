/*
 * Finds compilations through Hibernate, and updates a compilation's timestamp with plain JDBC. The
 * three findBy*Usages methods each collect the compilation id of every usage and OR the ids
 * together through findByAnyOf. An empty usage list therefore gives an empty list without running
 * a query. Repeated ids only repeat an OR term, so each compilation comes back once.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GCompilation;
import com.ellelia.jtest.database.entities.GFieldUsage;
import com.ellelia.jtest.database.entities.GMethodUsage;
import com.ellelia.jtest.database.entities.GTypeUsage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class CompilationJpaDAO extends AbstractJpaDAO<GCompilation, Long, CompilationJpaDAO> {

	public List<GCompilation> findByTypeUsages(final List<GTypeUsage> typeUsages) {
		final SimpleExpression[] aRestrictionsOr = new SimpleExpression[typeUsages.size()];
		int i = 0;
		for (GTypeUsage typeUsage : typeUsages) {
			// Each usage adds an id equality term. For usages in compilations 3, 3 and 7, the
			// query is id = 3 OR id = 3 OR id = 7.
			aRestrictionsOr[i] = Restrictions.eq("id", typeUsage.getUsedInCompilation());
			i++;
		}
		return findByAnyOf(aRestrictionsOr);
	}

	public List<GCompilation> findByMethodUsages(final List<GMethodUsage> methodUsages) {
		final SimpleExpression[] aRestrictionsOr = new SimpleExpression[methodUsages.size()];
		int i = 0;
		for (final GMethodUsage methodUsage : methodUsages) {
			aRestrictionsOr[i] = Restrictions.eq("id", methodUsage.getUsedInCompilation());
			i++;
		}
		return findByAnyOf(aRestrictionsOr);
	}

	public List<GCompilation> findByFieldUsages(final List<GFieldUsage> gFieldUsages) {
		final SimpleExpression[] aRestrictionsOr = new SimpleExpression[gFieldUsages.size()];
		int i = 0;
		for (final GFieldUsage gFieldUsage : gFieldUsages) {
			aRestrictionsOr[i] = Restrictions.eq("id", gFieldUsage.getUsedInCompilation());
			i++;
		}
		return findByAnyOf(aRestrictionsOr);
	}

	/**
	 * The projection returns only the id values as Longs, not the GCompilation entities.
	 */
	public List<Long> getCompilationIds() {
		@SuppressWarnings("unchecked")
		final List<Long> list = (List<Long>) getSession().createCriteria(GCompilation.class)
				.setProjection(Projections.property("id")).list();
		return list;
	}

	/**
	 * This update runs on the given JDBC connection and bypasses the session. A GCompilation the
	 * session has already loaded keeps its old timestamp until it is refreshed.
	 */
	public void updateTimeStamp(final Connection conn, final long id, final long timestamp) throws SQLException {
		PreparedStatement statement = null;
		try {
			statement = conn.prepareStatement("UPDATE COMPILATIONS SET TIMESTAMP=? WHERE ID=?");

			statement.setLong(1, timestamp);
			statement.setLong(2, id);

			// An id with no matching row updates nothing and raises no error.
			statement.execute();
		} finally {
			DbUtils.closeQuietly(statement);
		}
	}

	@SuppressWarnings("unchecked")
	public List<GCompilation> findByIdentifier(final String id) {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		// The alias joins the identifier association so the query can match its key.
		criteria.createAlias("identifier", "identifier");
		criteria.add(Restrictions.eq("identifier.key", id));
		return criteria.list();
	}

}
