/*
 * Looks up method usages by qualified name, either by matching a probe object through the
 * inherited findByExample or through a named query that the session resolves.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GMethodUsage;

import java.util.List;

import org.hibernate.Query;

public class MethodUsageJpaDAO extends AbstractJpaDAO<GMethodUsage, Long, MethodUsageJpaDAO>{
	
	@SuppressWarnings("unchecked")
	public List<GMethodUsage> findByQualifiedName(String qualifiedName) {
		GMethodUsage gMethodUsage = new GMethodUsage();
		gMethodUsage.setQualifiedName(qualifiedName);
		// Only qualifiedName is set on the probe; the listed property names are handed to
		// findByExample along with it.
		return this.findByExample(gMethodUsage, "id","qualifiedNameOfInstance", "usedInType", "enclosingCompilation", "enclosingMethod");
	}
	
	@SuppressWarnings("unchecked")
	public List<GMethodUsage> findByQualifiedNameWithExcluded(String methodDefinition) {
		Query query = this.getSession().getNamedQuery("MethodUsages.findUsagesWithExcludedType");
		query.setString("qualifiedName", methodDefinition);
		return query.list();
	}

}
