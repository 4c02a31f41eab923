/*
 * Builds JPA DAO objects for the persistence layer. getDAO maps an entity type to one of the typed
 * getters, and each getter delegates to instantiateDAO, which creates the DAO reflectively and
 * hands it the given Hibernate session. Nothing is cached, so every call returns a new instance,
 * and any failure while creating or configuring it surfaces as a DAOException.
 */
package com.ellelia.jtest.database.dao.jpa;

import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.exceptions.DAOException;

import org.hibernate.Session;

public class JpaDAOFactory {

	public static AbstractJpaDAO getDAO(IGEntity.GEntityType sPersistentType) throws DAOException {
		// Passes a null session through to setSession, so this factory assigns no session to the
		// returned DAO.
		return getDAO(null, sPersistentType);
	}
	
	/**
	 * A DAO Factory method for the most commonly used DAO objects.
	 * 
	 * @param sPersistentType
	 * @return <code>AbstractJpaDAO</code> the DAO object, or null if persistent type is not recognized.
	 */
	public static AbstractJpaDAO getDAO(Session session, IGEntity.GEntityType sPersistentType) throws DAOException{
		AbstractJpaDAO dao = null;
		// Switching on a null sPersistentType throws NullPointerException before any case runs; a
		// constant with no case here leaves dao null.
		switch(sPersistentType) {
		case GCompilation:
			dao = getCompilationDAO(session);
			break;
		case GField:
			dao = getFieldDAO(session);
			break;
		case GFieldUsage:
			dao = getFieldUsageDAO(session);
			break;
		case GMethod:
			dao = getMethodDAO(session);
			break;
		case GMethodUsage:
			dao = getMethodUsageDAO(session);
			break;
		case GProject:
			dao = getProjectDAO(session);
			break;
		case GType:
			dao = getTypeDAO(session);
			break;
		case GTypeUsage:
			dao = getTypeUsageDAO(session);
			break;
		case GInheritance:
			dao = getInheritanceDAO(session);
			break;
		case GSpringBean:
			dao = getSpringBeanDAO(session);
			break;
		case GAnnotationMarker:
			dao = getAnnotationMarkerDAO(session);
			break;
		case GClasspath:
			dao = getClasspathDAO(session);
			break;
		case GImports:
			// The last case needs no break because nothing follows it in the switch.
			dao = getImportsDAO(session);
		}
		return dao;
	}
	
	public static ProjectJpaDAO getProjectDAO(Session session) throws DAOException{
		return instantiateDAO(ProjectJpaDAO.class, session);
	}
	
	public static CompilationJpaDAO getCompilationDAO(Session session) throws DAOException {
		return instantiateDAO(CompilationJpaDAO.class, session);	
	}
	
	public static TypeJpaDAO getTypeDAO(Session session) throws DAOException {
		return instantiateDAO(TypeJpaDAO.class, session);
	}
	
	public static MethodJpaDAO getMethodDAO(Session session) throws DAOException {
		return instantiateDAO(MethodJpaDAO.class, session);
	}
	
	public static FieldJpaDAO getFieldDAO(Session session) throws DAOException {
		return instantiateDAO(FieldJpaDAO.class, session);
	}
	
	public static TypeUsageJpaDAO getTypeUsageDAO(Session session) throws DAOException {
		return instantiateDAO(TypeUsageJpaDAO.class, session);
	}
	
	public static MethodUsageJpaDAO getMethodUsageDAO(Session session) throws DAOException {
		return instantiateDAO(MethodUsageJpaDAO.class, session);
	}
	
	public static FieldUsageJpaDAO getFieldUsageDAO(Session session) throws DAOException {
		return instantiateDAO(FieldUsageJpaDAO.class, session);
	}
	
	public static InheritanceJpaDAO getInheritanceDAO(Session session) throws DAOException {
		return instantiateDAO(InheritanceJpaDAO.class, session);
	}
	
	public static SpringBeanJpaDAO getSpringBeanDAO(Session session) throws DAOException {
		return instantiateDAO(SpringBeanJpaDAO.class, session);
	}
	
	public static ImportsJpaDAO getImportsDAO(Session session) throws DAOException {
		return instantiateDAO(ImportsJpaDAO.class, session);
	}
	
	public static AnnotationMarkerJpaDAO getAnnotationMarkerDAO(Session session) throws DAOException {
		return instantiateDAO(AnnotationMarkerJpaDAO.class, session);
	}
	
	public static ClasspathJpaDAO getClasspathDAO(Session session) throws DAOException {
		return instantiateDAO(ClasspathJpaDAO.class, session);
	}
	
	/**
	 * Generic over the concrete DAO class, so each typed getter gets back its own type without a
	 * cast at the call site.
	 */
	private static <DAO extends AbstractJpaDAO> DAO instantiateDAO(Class<DAO> daoClass, Session session) throws DAOException{
		try {
			// newInstance needs an accessible no-argument constructor. The value setSession
			// returns is cast to DAO, and erasure makes that cast unchecked, so a mismatched
			// return would fail only at the caller.
			return (DAO) daoClass.newInstance().setSession(session);
		} catch (Exception ex) {
			// Catches any exception, including ones thrown by the constructor or by setSession,
			// and wraps it with the class name while keeping the cause.
			throw new DAOException("Cannot instantiate DAO: " + daoClass, ex);
		}
	}
	
}
