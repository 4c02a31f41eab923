/*
 * Base class for Hibernate DAOs of one entity type. The entity class is read from the subclass's
 * generic type argument. A session must be given through setSession before any query or
 * transaction, or DAORuntimeException is thrown. The DAO holds one transaction at most. The self
 * type U lets setSession chain into subclass methods. The query helpers build Criteria on the
 * shared session, and findByAnyOf gives subclasses an OR search that returns an empty list when
 * given no terms.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.exceptions.DAORuntimeException;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;

abstract public class AbstractJpaDAO<T, I extends Serializable, U> {
	private final Class<T>	_persistentClass;
	private Session	_session = null;
	private Transaction _transaction = null;

	@SuppressWarnings("unchecked")
	public AbstractJpaDAO() {
		// Takes the first type argument of the direct generic superclass, for example GField for
		// FieldJpaDAO. A subclass of a concrete DAO has a non-parameterized superclass, so this
		// cast throws ClassCastException.
		this._persistentClass = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@SuppressWarnings("unchecked")
	public U setSession(Session session) {
		this._session = session;

		// Returns this as the subclass type, so new
		// FieldJpaDAO().setSession(s).findByIdentifier(k) compiles without a cast.
		return (U) this;
	}

	public void beginTransaction() {
		if (this._session == null) {
			throw new DAORuntimeException("Session has not been open on DAO before usage");
		}
		// commit and rollback do not clear _transaction. Once beginTransaction has run, a second
		// call on the same DAO therefore always throws.
		if (this._transaction != null) {
			throw new DAORuntimeException("Multiple (nested) transaction is not supported!");
		}
		this._transaction = _session.beginTransaction();
	}

	public void commit() {
		// Calling commit or rollback before beginTransaction throws DAORuntimeException.
		if (this._transaction == null) {
			throw new DAORuntimeException("Multiple (nested) transaction is not supported!");
		}
		this._transaction.commit();
	}

	public void rollback() {
		if (this._transaction == null) {
			throw new DAORuntimeException("Multiple (nested) transaction is not supported!");
		}
		this._transaction.rollback();
	}

	public Session getSession() {
		if (this._session == null) {
			throw new DAORuntimeException("Session has not been open on DAO before usage");
		}

		return this._session;
	}

	public Class<T> getPersistentClass() {
		return this._persistentClass;
	}

	@SuppressWarnings("unchecked")
	public T findById(final I id) {
		return getSession().get(getPersistentClass(), id);
	}

	public List<T> findAllInRange() {
		// Calling with no criteria returns every row of the persistent class.
		return findByCriteria();
	}

	@SuppressWarnings("unchecked")
	public List<T> findByExample(T example, final String... aExcludeProperties) {
		final Criteria criteria = getSession().createCriteria(this.getPersistentClass());
		final Example queryByExample = Example.create(example);
		for (final String exclude : aExcludeProperties) {
			queryByExample.excludeProperty(exclude);
		}
		criteria.add(queryByExample);
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<T> findByEnclosingCompilation(final IGCompilation compilation) {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		// Expects the entity to have an enclosingCompilation association, and matches on its id.
		criteria.add(Restrictions.like("enclosingCompilation.id", compilation.getId()));
		return criteria.list();
	}

	public T makePersistent(T entity) {
		// saveOrUpdate inserts a new entity or updates a known one. The same instance is returned
		// so calls can chain.
		getSession().saveOrUpdate(entity);
		return entity;
	}

	public void makeTransient(T entity) {
		getSession().delete(entity);
	}

	public void flush() {
		getSession().flush();
	}

	public void clear() {
		getSession().clear();
	}

	/**
	 * Use this inside subclasses as a convenience method.
	 */
	@SuppressWarnings("unchecked")
	protected List<T> findByCriteria(final Criterion... criterion) {
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		for (final Criterion c : criterion) {
			criteria.add(c);
		}
		return criteria.list();
	}

	/**
	 * Rows that match all of the given criteria and any one of anyOf. An empty anyOf matches no
	 * row, so no query is run and a new empty list is returned.
	 */
	protected List<T> findByAnyOf(final Criterion[] anyOf, final Criterion... all) {
		if (anyOf.length == 0) {
			return new ArrayList<T>();
		}
		// The array is grown by one slot, and the OR goes in the last slot. For example, two all
		// criteria give three entries, with index 2 holding the OR of anyOf.
		final Criterion[] criteria = Arrays.copyOf(all, all.length + 1);
		criteria[all.length] = Restrictions.or(anyOf);
		return findByCriteria(criteria);
	}

}
