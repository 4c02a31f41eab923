/*
 * A process-wide singleton that accumulates Spring beans and finds them by bean id or by qualified
 * name within one project. Each stored bean gets a sequential join-id. The bean is kept under that
 * id, and the id is added to insertion-ordered sets under the bean's id and qualified name. One
 * static ReentrantLock guards creation of the instance and every read or write of the maps.
 * Nothing is ever removed, so the data covers every bean collected since the instance was created.
 */
package com.ellelia.jtest.globals.ioc.springxml.analyzer;

import com.ellelia.jtest.globals.data.DSpringBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Temporary snapshot collecting the spring xml beans of all analyzed files,
 * indexed by bean id and by qualified name.
 * 
 */
public class SpringBeansCollector {
	/**
	 * The singleton instance
	 */
	private static volatile SpringBeansCollector _instance = null;
	/**
	 * Guards the singleton instance and the collected data
	 */
	private static final ReentrantLock _lock = new ReentrantLock();
    /**
	 * The join-id assigned to each bean
	 */
	private int _id = 1;
	/**
	 * join-id --> DSpringBean
	 */
	private LinkedHashMap<Integer, DSpringBean> _hIdToBean = new LinkedHashMap<Integer, DSpringBean>();
	/**
	 * beanId --> ids
	 */
	private LinkedHashMap<String, Set<Integer>> _hBeanIdToIds = new LinkedHashMap<String, Set<Integer>>();
	/**
	 * qualifiedName --> ids
	 */
	private LinkedHashMap<String, Set<Integer>> _hQualifiedNameToIds = new LinkedHashMap<String, Set<Integer>>();

	/**
	 * Private, so instances come only from getInstance.
	 */
	private SpringBeansCollector() {
		// nothing
	}

	/**
	 * Return only instance
	 */
	public static SpringBeansCollector getInstance() {
		// Fast path without the lock. The volatile field ensures a published instance is seen
		// fully built, and the check is repeated under the lock.
		if (_instance != null) {
			return _instance;
		}
		try {
			_lock.lock();
			if (_instance == null) {
				_instance = new SpringBeansCollector();
			}
			return _instance;
		} finally {
			_lock.unlock();
		}
	}

	public Collection<DSpringBean> getBeansByBeanId(String sProjectId,
			String sBeanId) {
		try {
			_lock.lock();
			ArrayList<DSpringBean> cBeans = new ArrayList<DSpringBean>();
			// A missing key yields an empty list. Matches are filtered by project: if ids "ds"
			// point to bean A in p1 and bean B in p2, a lookup for ("p1","ds") returns [A]. A null
			// project id returns nothing.
			Set<Integer> hsIds = this._hBeanIdToIds.get(sBeanId);
			if (hsIds != null && !hsIds.isEmpty()) {
				for (Iterator<Integer> it = hsIds.iterator(); it.hasNext();) {
					Integer id = it.next();
					DSpringBean bean = this._hIdToBean.get(id);
					if (bean != null && sProjectId != null
							&& sProjectId.equals(bean.getProjectId())) {
						cBeans.add(bean);
					}
				}
				// Both paths return a list built on this call, so callers may change it without
				// touching the collector.
				return cBeans;
			}
			return cBeans;
		} finally {
			_lock.unlock();
		}
	}

	public Collection<DSpringBean> getBeansByQName(String sProjectId,
			String sQualifiedName) {
		try {
			_lock.lock();
			ArrayList<DSpringBean> cBeans = new ArrayList<DSpringBean>();
			// Same lookup and project filter as getBeansByBeanId, but through the qualified-name
			// index.
			Set<Integer> hsIds = this._hQualifiedNameToIds.get(sQualifiedName);
			if (hsIds != null && !hsIds.isEmpty()) {
				for (Iterator<Integer> it = hsIds.iterator(); it.hasNext();) {
					Integer id = it.next();
					DSpringBean bean = this._hIdToBean.get(id);
					if (bean != null && sProjectId != null
							&& sProjectId.equals(bean.getProjectId())) {
						cBeans.add(bean);
					}
				}
				return cBeans;
			}
			return cBeans;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Collect all beans in this snapshot
	 * 
	 * @param cBean
	 */
	public void collectBeans(Collection<DSpringBean> cBean) {
		// A null or empty collection is a no-op.
		if (cBean == null || cBean.isEmpty()) {
			return;
		}

		// The lock is taken per bean, so other threads' beans may be interleaved between the beans
		// of one collection.
		for (Iterator<DSpringBean> it = cBean.iterator(); it.hasNext();) {
			appendBeans(it.next());
		}
	}

	/**
	 * Assigns a new join-id to the bean and indexes it.
	 * 
	 * @param bean
	 */
	private void appendBeans(DSpringBean bean) {
		// A null bean is skipped without using up a join-id.
		if (bean == null) {
			return;
		}
		try {
			_lock.lock();
			// Ids start at 1 and go up by one per bean: the first bean gets 1, the second 2.
			int currentId = this._id++;
			this._hIdToBean.put(currentId, bean);
			String sBeanId = bean.getBeanId();
			Set<Integer> hsIds = null;
			// A bean without a bean id is still stored and can be found by its qualified name.
			// Likewise, a bean without a qualified name is indexed by bean id only.
			if (sBeanId != null) {
				hsIds = this._hBeanIdToIds.get(sBeanId);
				if (hsIds == null) {
					hsIds = new LinkedHashSet<Integer>();
					this._hBeanIdToIds.put(sBeanId, hsIds);
				}
				// Two files defining the same bean id leave both join-ids in the set, in the order
				// they were collected.
				hsIds.add(currentId);
			}
			String sQualifiedName = bean.getQualifiedName();
			if (sQualifiedName != null) {
				hsIds = this._hQualifiedNameToIds.get(sQualifiedName);
				if (hsIds == null) {
					hsIds = new LinkedHashSet<Integer>();
					this._hQualifiedNameToIds.put(sQualifiedName, hsIds);
				}
				hsIds.add(currentId);
			}
		} finally {
			_lock.unlock();
		}
	}
}
