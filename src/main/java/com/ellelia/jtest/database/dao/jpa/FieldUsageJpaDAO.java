/*
 * Finds field usages by field qualified id, using query by example on an otherwise empty
 * GFieldUsage.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GFieldUsage;

import java.util.List;

public class FieldUsageJpaDAO extends AbstractJpaDAO<GFieldUsage, Long, FieldUsageJpaDAO> {

	public List<GFieldUsage> findByFieldQId(final String fieldQId) {
		final GFieldUsage exampleUsage = new GFieldUsage();
		exampleUsage.setFieldQId(fieldQId);
		// The excluded names keep primitive and association defaults of the blank example out of
		// the match, so only fieldQId constrains it. A null fieldQId is ignored by Example, so the
		// query would then match every usage.
		return findByExample(exampleUsage, "id", "usedInType", "enclosingCompilation", "qualifiedNameOfInstance",
				"isReadAccess", "enclosedByConstructor", "isEnclosedByStaticInitializer", "isEnclosedByInitializer");
	}

	@SuppressWarnings("unused")
	private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
