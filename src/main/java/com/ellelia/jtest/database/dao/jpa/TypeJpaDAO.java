/*
 * Queries stored type entities with Hibernate criteria: by the key of the identifier association,
 * by exact qualified name, or by the type ids referenced from type or method usages. The two
 * usage-based finders build one id restriction per usage and hand the array to the inherited
 * findByAnyOf.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GMethodUsage;
import com.ellelia.jtest.database.entities.GType;
import com.ellelia.jtest.database.entities.GTypeUsage;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class TypeJpaDAO extends AbstractJpaDAO<GType, Long, TypeJpaDAO> {
	
	@SuppressWarnings("unchecked")
	public List<GType> findByIdentifier(String sIdentifier){
		final Criteria criteria = this.getSession().createCriteria(this.getPersistentClass());
    	// Aliasing the identifier association makes its key property addressable as
    	// identifier.key.
    	criteria.createAlias("identifier", "identifier");
    	final String sFieldName = "identifier.key";
    	criteria.add(Restrictions.eq(sFieldName,sIdentifier));
    	return criteria.list();
	} 
	
	/**
	 * Finds types by qualified name; the result may hold more than one type.
	 */
	@SuppressWarnings("unchecked")
	public List<GType> findByQualifiedName(String sQualifiedName) {
		final Criteria criteria = this.getSession().createCriteria(this.getPersistentClass());
		criteria.add(Restrictions.eq("qualifiedName", sQualifiedName));
    	return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<GType> findByTypeUsages(List<GTypeUsage> typeUsages) {
		// The array is sized to the list and filled in iteration order, so every slot is set. An
		// empty list gives an empty array, and two usages in the same type give two identical
		// restrictions.
		final SimpleExpression aRestrictionsOr[] = new SimpleExpression[typeUsages.size()];
		int i = 0;
		for (Iterator iter = typeUsages.iterator(); iter.hasNext();) {
			final GTypeUsage typeUsage = (GTypeUsage) iter.next();
			// For usages whose getUsedInType values are 7 and 9, this produces id = 7 and id = 9.
			aRestrictionsOr[i] = Restrictions.eq("id", typeUsage.getUsedInType());
			i++;
		}
		return findByAnyOf(aRestrictionsOr);
	} 

	@SuppressWarnings("unchecked")
	public List<GType> findByMethodUsages(List<GMethodUsage> methodUsages) {
		final SimpleExpression aRestrictionsOr[] = new SimpleExpression[methodUsages.size()];
		int i = 0;
		for (Iterator iter = methodUsages.iterator(); iter.hasNext();) {
			final GMethodUsage methodUsage = (GMethodUsage) iter.next();
			aRestrictionsOr[i] = Restrictions.eq("id", methodUsage.getUsedInType());
			i++;
		}
		return findByAnyOf(aRestrictionsOr);
	} 
}
