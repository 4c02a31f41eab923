/*
 * Finds type usages by qualified name, either through a probe object for findByExample or through
 * a named query resolved by the session.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GTypeUsage;

import java.util.List;

import org.hibernate.Query;

public class TypeUsageJpaDAO extends AbstractJpaDAO<GTypeUsage, Long, TypeUsageJpaDAO> {

	@SuppressWarnings("unchecked")
	public List<GTypeUsage> findByQualifiedName(String typeId) {
		// The typeId argument is stored as the probe's qualifiedName; no other field is set.
		GTypeUsage gTypeUsage = new GTypeUsage();
		gTypeUsage.setQualifiedName(typeId);
		return this.findByExample(gTypeUsage, "id", "usedInType", "enclosingCompilation");
	}

	@SuppressWarnings("unchecked")
	public List<GTypeUsage> findByQualifiedNameWithExcluded(String typeId) {
		Query query = this.getSession().getNamedQuery("TypeUsages.findUsagesWithExcludedType");
		query.setString("qualifiedName", typeId);
		return query.list();
	}

}
