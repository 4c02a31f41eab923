/*
 * Finds fields whose identifier association has the given key, joining that association through an
 * alias.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GField;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class FieldJpaDAO extends AbstractJpaDAO<GField, Long, FieldJpaDAO> {

	@SuppressWarnings("unchecked")
	public List<GField> findByIdentifier(final String id) {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		criteria.createAlias("identifier", "identifier");
		criteria.add(Restrictions.eq("identifier.key", id));
		return criteria.list();
	}
}
