/*
 * Queries import records by import name and by compilation qualified name, and lists the distinct
 * compilation names on record.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GImports;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class ImportsJpaDAO extends AbstractJpaDAO<GImports, Long, ImportsJpaDAO> {
	@SuppressWarnings("unchecked")
	public List<GImports> findByQName(final String... sQualifiedNames) {
		// Matches rows whose IMPORT property equals any of the given names, in one IN restriction.
		final Criterion anImport = Restrictions.in("IMPORT", sQualifiedNames);
		return findByCriteria(anImport);
	}

	@SuppressWarnings("unchecked")
	public List<GImports> findByCompilationName(final String sQualifiedName) {
		final SimpleExpression qualifiedName = Restrictions.eq("qualifiedName", sQualifiedName);
		// An OR with a single term is just qualifiedName = sQualifiedName.
		return findByCriteria(Restrictions.or(qualifiedName));
	}

	@SuppressWarnings("unchecked")
	public List<String> findAllQualifiedNames() {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		final Criterion qualifiedName = Restrictions.isNotNull("qualifiedName");
		criteria.add(qualifiedName);
		// The distinct projection returns each non-null qualifiedName once, as strings rather than
		// entities. Nulls are already removed by the isNotNull restriction.
		criteria.setProjection(Projections.distinct(Projections.property("qualifiedName")));
		return criteria.list();
	}

}
