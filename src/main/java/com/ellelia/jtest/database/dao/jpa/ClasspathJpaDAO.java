/*
 * Finds classpath entries whose qualified name equals any one of the given names.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GClasspath;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class ClasspathJpaDAO extends AbstractJpaDAO<GClasspath, Long, ClasspathJpaDAO> {

	public List<GClasspath> findByQName(final String... sQualifiedNames) {
		final SimpleExpression[] aRestrictionsOr = new SimpleExpression[sQualifiedNames.length];
		int restrictionIndex = 0;
		for (final String sQualifiedName : sQualifiedNames) {
			aRestrictionsOr[restrictionIndex] = Restrictions.eq("qualifiedName", sQualifiedName);
			restrictionIndex++;
		}
		// For names "a" and "b", the query is qualifiedName = a OR qualifiedName = b. With no
		// names the array is empty, so findByAnyOf returns an empty list and runs no query.
		return findByAnyOf(aRestrictionsOr);
	}
}
