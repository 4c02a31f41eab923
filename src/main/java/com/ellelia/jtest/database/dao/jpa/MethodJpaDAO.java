/*
 * Queries stored method entities through Hibernate criteria on the DAO's session: one lookup by
 * the key of the identifier association, and one by exact name.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GMethod;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class MethodJpaDAO extends AbstractJpaDAO<GMethod, Long, MethodJpaDAO>{

	@SuppressWarnings("unchecked")
	public List<GMethod> findByIdentifier(String identifier){
		final Criteria criteria = this.getSession().createCriteria(this.getPersistentClass());
    	// The alias joins the identifier association so that its key property can be used in the
    	// restriction below.
    	criteria.createAlias("identifier", "identifier");
    	criteria.add(Restrictions.eq("identifier.key",identifier));
    	return criteria.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<GMethod> findByName(String qualifiedName) {
		final Criteria criteria = this.getSession().createCriteria(this.getPersistentClass());
		criteria.add(Restrictions.eq("name", qualifiedName));
    	return criteria.list();
	}
	
}
