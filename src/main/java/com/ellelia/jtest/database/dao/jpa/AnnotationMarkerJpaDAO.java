/*
 * Looks up annotation markers either by the key of their identifier association or by their
 * qualified name.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GAnnotationMarker;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class AnnotationMarkerJpaDAO extends AbstractJpaDAO<GAnnotationMarker, Long, AnnotationMarkerJpaDAO> {

	@SuppressWarnings("unchecked")
	public List<GAnnotationMarker> findByIdentifier(final String id) {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		// The alias joins the identifier association so its key property can be restricted. The
		// result may hold several markers with the same key.
		criteria.createAlias("identifier", "identifier");
		criteria.add(Restrictions.eq("identifier.key", id));
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<GAnnotationMarker> findByQualifiedName(final String sQualifiedName) {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		criteria.add(Restrictions.eq("qualifiedName", sQualifiedName));
		return criteria.list();
	}
}
