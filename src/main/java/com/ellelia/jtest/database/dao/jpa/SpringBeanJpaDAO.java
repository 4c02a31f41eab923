/*
 * Finds Spring bean entities within one project, either by any of several qualified names or by
 * bean id.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.GSpringBean;

import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class SpringBeanJpaDAO extends AbstractJpaDAO<GSpringBean, Long, SpringBeanJpaDAO>{

	@SuppressWarnings("unchecked")
	public List<GSpringBean> findByQName(String sProjectId, List<String> sQualifiedNames) {
		// One equality restriction per name, in list order; an empty list yields an empty array.
		// For project p and names a.B and c.D, this builds qualifiedName = a.B and qualifiedName =
		// c.D, which are passed with projectId = p.
		final SimpleExpression aRestrictionsOr[] = new SimpleExpression[sQualifiedNames.size()];
		int i = 0;
		for (Iterator iter = sQualifiedNames.iterator(); iter.hasNext();) {
			final String sQualifiedName = (String) iter.next();
			aRestrictionsOr[i] = Restrictions.eq("qualifiedName", sQualifiedName);
			i++;
		}
		return findByAnyOf(aRestrictionsOr, Restrictions.eq("projectId", sProjectId));
	} 
	
	@SuppressWarnings("unchecked")
	public List<GSpringBean> findByBeanId(String sProjectId, String sBeanId) {
		final GSpringBean springBean = new GSpringBean();
		springBean.setProjectId(sProjectId);
		springBean.setBeanId(sBeanId);
		return findByExample(springBean, "id", "methodNames", "qualifiedName", "parentId", "constructorArgs");
	}
	
}
