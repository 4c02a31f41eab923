/*
 * Maps each entity kind to a new DAO created reflectively through its no-argument constructor.
 * getDAO dispatches on IGEntity.GEntityType to one typed getter per DAO, and every getter goes
 * through instantiateDAO. Each call therefore yields a fresh object; no instance is cached or
 * shared between callers. Any reflective failure is wrapped in a DAOException naming the class.
 */
package com.ellelia.jtest.database.dao.jdbc;

import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.exceptions.DAOException;

/**
 * Factory for creating JDBC data access objects.
 */
public class JdbcDAOFactory {

    /**
     * Returns a raw AbstractJdbcDAO because the entity and key types differ from case to case; a
     * constant with no case here falls through to null instead of throwing, and a null type throws
     * NullPointerException from the enum switch.
     */
    @SuppressWarnings("rawtypes")
    public static AbstractJdbcDAO getDAO(IGEntity.GEntityType type) throws DAOException{
        switch (type) {
        case GCompilation:
            return getCompilationDAO();
        case GField:
            return getFieldDAO();
        case GFieldUsage:
            return getFieldUsageDAO();
        case GMethod:
            return getMethodDAO();
        case GMethodUsage:
            return getMethodUsageDAO();
        case GProject:
            return getProjectDAO();
        case GType:
            return getTypeDAO();
        case GTypeUsage:
            return getTypeUsageDAO();
        case GInheritance:
            return getInheritanceDAO();
        case GSpringBean:
            return getSpringBeanDAO();
        case GAnnotationMarker:
            return getAnnotationMarkerDAO();
        case GClasspath:
            return getClasspathDAO();
        case GImports:
            return getImportsDAO();
        }
        return null;
    }
    
    public static ProjectJdbcDAO getProjectDAO() throws DAOException {
        return instantiateDAO(ProjectJdbcDAO.class);
    }

    public static CompilationJdbcDAO getCompilationDAO() throws DAOException {
        return instantiateDAO(CompilationJdbcDAO.class);
    }

    public static TypeJdbcDAO getTypeDAO() throws DAOException {
        return instantiateDAO(TypeJdbcDAO.class);
    }

    public static MethodJdbcDAO getMethodDAO() throws DAOException {
        return instantiateDAO(MethodJdbcDAO.class);
    }
    
    public static FieldJdbcDAO getFieldDAO() throws DAOException {
        return instantiateDAO(FieldJdbcDAO.class);
    }
    
    public static TypeUsageJdbcDAO getTypeUsageDAO() throws DAOException {
        return instantiateDAO(TypeUsageJdbcDAO.class);
    }
    
    public static MethodUsageJdbcDAO getMethodUsageDAO() throws DAOException {
        return instantiateDAO(MethodUsageJdbcDAO.class);
    }
    
    public static FieldUsageJdbcDAO getFieldUsageDAO() throws DAOException {
        return instantiateDAO(FieldUsageJdbcDAO.class);
    }
    
    public static InheritanceJdbcDAO getInheritanceDAO() throws DAOException {
        return instantiateDAO(InheritanceJdbcDAO.class);
    }
    
    public static SpringBeanJdbcDAO getSpringBeanDAO() throws DAOException {
        return instantiateDAO(SpringBeanJdbcDAO.class);
    }
    
    public static AnnotationMarkerJdbcDAO getAnnotationMarkerDAO() throws DAOException {
        return instantiateDAO(AnnotationMarkerJdbcDAO.class);
    }
    
    public static ClasspathJdbcDAO getClasspathDAO() throws DAOException {
        return instantiateDAO(ClasspathJdbcDAO.class);
    }
    
    public static ImportsJdbcDAO getImportsDAO() throws DAOException {
        return instantiateDAO(ImportsJdbcDAO.class);
    }
    
    /**
     * No case in getDAO returns this DAO, so it is reachable only through this getter.
     */
    public static IdentifiersJdbcDAO getIdentifiersDAO() throws DAOException {
        return instantiateDAO(IdentifiersJdbcDAO.class);
    }
    
    private static <DAO extends AbstractJdbcDAO> DAO instantiateDAO(Class<DAO> daoClass) throws DAOException {
        try {
            // Class.newInstance needs an accessible no-argument constructor and can rethrow
            // checked exceptions from that constructor without declaring them; catching Exception
            // wraps those as well as the reflective failures.
            return daoClass.newInstance();
        } catch (Exception ex) {
            throw new DAOException("Cannot instantiate DAO: " + daoClass, ex);
        }
    }
}
