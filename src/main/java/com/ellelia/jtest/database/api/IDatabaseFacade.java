package com.ellelia.jtest.database.api;

import com.ellelia.jtest.context.api.IProject;
import com.ellelia.jtest.database.api.entities.IGType;
import com.ellelia.jtest.database.containers.FootprintContainer;
import com.ellelia.jtest.database.entities.GAnnotationMarker;
import com.ellelia.jtest.database.entities.GClasspath;
import com.ellelia.jtest.database.entities.GCompilation;
import com.ellelia.jtest.database.entities.GField;
import com.ellelia.jtest.database.entities.GFieldUsage;
import com.ellelia.jtest.database.entities.GImports;
import com.ellelia.jtest.database.entities.GMethod;
import com.ellelia.jtest.database.entities.GMethodUsage;
import com.ellelia.jtest.database.entities.GProject;
import com.ellelia.jtest.database.entities.GSpringBean;
import com.ellelia.jtest.database.entities.GType;
import com.ellelia.jtest.database.entities.GTypeUsage;
import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.exceptions.DAOException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.hibernate.Session;

/**
 * The Database Facade is the central cache of data gathered in an incremental compilation.
 *
 */
public interface IDatabaseFacade {

  /**
   * Initiates the database using connection parameters
   *
   * @param propertiesFilePath
   *          Database properties file
   * @param username
   *          Database user's name
   * @param numberOfThreads
   *          Numbers of threads that can perform a request to database
   * @param reset
   *          When true, delete existing database
   * @return Error message or null if initialization succeeded.
   */
  public String init(String propertiesFilePath, String username, int numberOfThreads, boolean reset);

  /**
   * Returns whether the database was initialized
   */
  public boolean isInit();

  /**
   * Gather threads waits until all threads in thread pool finish.
   */
  public void awaitTermination();

  /**
   * Gather threads waits "msTime" miliseconds until all threads in thread pool finish.
   *
   * @param msTime
   *          Miliseconds
   */
  public void awaitTermination(Long msTime);

  /**
   * Clean up method which closes session factory.
   */
  public void closeSessionFactory();

  /**
   * Method for opening off session.
   *
   * @return
   *         Hibernate's session object
   */
  public Session openSession();

  /**
   * Gathers data in a separate thread (a collector).<p>
   * Start collector on entity list.
   *
   * @param c Collector to save FP
   */
  public void collect(Callable<Boolean> c);

  /**
   * Gathers data at once without a separate collector and a dedicated collector thread.
   * Add <code>IGEntity</code> to GatherThread's list.
   *
   * @param others
   *          IGEntities to add
   */
  public void collect(IGEntity<? extends Serializable>... others);

  /**
   * Retrieves a project by name.
   *
   * @param session
   *          Connection to database
   * @param name
   *          Project name
   * @return
   *          Corresponding GProject instance, or null if the project isn't gathered
   */
  public GProject getProject(Session session, String name)
      throws DAOException;

  /**
   * Retrieves compilation by id.
   *
   * @param session Connection to DB
   * @param id Compilation id
   * @return
   *      Corresponding GCompilation instance, or null if the compilation isn't gathered
   */
  public GCompilation getCompilation(Session session, Long id)
      throws DAOException;

  /**
   * Retrieves compilation by identifier.
   *
   * @param session Connection to DB
   * @param identifier Compilation identifier
   * @return
   *        Corresponding GCompilation instance, or null if the compilation isn't gathered
   */
  public GCompilation getCompilation(Session session, String identifier)
      throws DAOException;

  /**
   * Retrieves type by id;<br>
   * Type id -> {@link IGType#getId()}
   *
   * @param session DB connection
   * @param id  Database type id
   * @return
   *        Corresponding GType instance, or null if the type isn't gathered
   */
  public GType getType(Session session, Long id)
      throws DAOException;

  /**
   * Retrieves type by identifier.<br>
   * Type identifier -> {@link IGType#getIdentifier()}
   *
   * @param session DB connection
   * @param identifier Type identifier
   * @return
   *        Corresponding GType instance, or null if the type isn't gathered
   */
  public GType getType(Session session, String identifier)
      throws DAOException;

  /**
   * Retrieves method by id.<br>
   * Method id -> {@link IGMethod#getId()}
   *
   * @param session DB Session
   * @param id  Database's method ID
   * @return
   *        Corresponding GMethod instance, or null if the method isn't gathered
   */
  public GMethod getMethod(Session session, Long id)
      throws DAOException;

  /**
   * Retrieves method by identifier.<br>
   * Method identifier -> {@link IGMethod#getIdentifier()}
   *
   * @param s DB Session
   * @param identifier  Method identifier
   * @return
   *        Corresponding GMethod instance, or null if the method isn't gathered
   */
  public GMethod getMethod(Session s, String identifier)
      throws DAOException;

  /**
   * Retrieves method list by name.<p>
   * NOTE: Method identifier -> {@link IGMethod#getName()}
   *
   * @param s DB Session
   * @param name Method name
   * @return
   *        List of GMethod instances with the given name
   */
  public List<GMethod> getMethodByName(Session s, String name)
      throws DAOException;

  /**
   * Retrieves field by id.<br>
   * Field id -> {@link IGField#getId()}
   *
   * @param s DB Session
   * @param id  Database's field ID
   * @return
   *        Corresponding GField instance, or null if the field isn't gathered
   */
  public GField getField(Session s, Long id)
      throws DAOException;

  /**
   * Retrieves field.<br>
   * Field identifier -> {@link IGField#getIdentifier()}
   *
   * @param s DB Session
   * @param identifier  Field identifier
   * @return
   *        Corresponding GField instance, or null if the field isn't gathered
   */
  public GField getField(Session s, String identifier)
      throws DAOException;

  /**
   * Finds compilation types included in the list of <code>GTypeUsage usages</code>
   *
   * @param s Database session
   * @param usages List of type usages
   * @return Set of compilation types
   */
  public Set<IGType> findCompilationTypes(Session s, List<GTypeUsage> usages)
      throws DAOException;

  /**
   * Finds types included in the list of <code>GTypeUsage usages</code>
   *
   * @param s Database session
   * @param usages List of type usages
   * @return List of types
   */
  public List<GType> findTypes(Session s, List<GTypeUsage> usages)
      throws DAOException;

  /**
   * Finds types included in the list of <code>GMethodUsage methods</code>
   *
   * @param s Database session
   * @param methods List of method usages
   * @return List of GTypes
   */
  public List<GType> findTypesFromMethodUsages(Session s, List<GMethodUsage> methods)
      throws DAOException;

  /**
   * Finds type usages by type's qualified name.
   *
   * @param s          Database session
   * @param qualifiedName Fully qualified type name
   * @return List of type usages
   */
  public List<GTypeUsage> findTypeUsages(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Finds type usages by type's qualified name.
   *
   * @param s             Database session
   * @param qualifiedName Fully qualified type name
   * @return List of type usages
   */
  public List<GTypeUsage> findTypeUsagesWithExcluded(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Returns all parents compilations for selected method usages.
   *
   * @param s Session
   * @param methodUsages List of method usages
   * @return List of parent compilations
   */
  public List<GCompilation> findCompilationsByMethodUsages(Session s, List<GMethodUsage> methodUsages)
      throws DAOException;

  /**
   * Returns all parents compilations for selected field usages.
   *
   * @param s Session
   * @param fieldUsages List of field usages
   * @return List of parent compilations
   */
  public List<GCompilation> findCompilationsByFieldUsages(Session s, List<GFieldUsage> fieldUsages)
      throws DAOException;

  /**
   * Finds method usages by qualified name
   *
   * @param s Session
   * @param qualifiedName Method qualified name
   * @return List of method usages
   */
  public List<GMethodUsage> findMethodUsages(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Finds method usages by qualified name
   *
   * @param s                   Session
   * @param qualifiedName Method qualified name
   * @return List of method usages
   */
  public List<GMethodUsage> findMethodUsagesWithExcluded(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Finds field usages by field qualified name
   *
   * @param s Session
   * @param qualifiedName Field qualified name
   * @return List of field usages
   */
  public List<GFieldUsage> findFieldUsages(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Saves list of {@link GSpringBean}s in a database
   *
   * @param springBeans SpringBeans to save at once
   */
  public void collectSpringBeans(GSpringBean... springBeans)
      throws DAOException;

  /**
   * Saves list of {@link GClasspath}s in a database
   *
   * @param classPaths Classpaths to save at once
   */
  public void collectClasspath(GClasspath... classPaths)
      throws DAOException;

  /**
   * Finds list of Spring Beans by bean's class types.
   *
   * @param qualifiedBeanNames List of bean's class qualified names
   */
  public List<GSpringBean> findSpringBeanByQName(Session s, String class_id, List<String> qualifiedBeanNames)
      throws DAOException;

  /**
   * Finds list of Classpaths by qualified names of classes included in classpaths.
   *
   * @param s Database session
   * @param qualifiedNames Classpaths qualified names
   */
  public List<GClasspath> findClasspathsByQName(Session s, String... qualifiedNames)
      throws DAOException;

  /**
   * Finds {@link GSpringBean} by specified id and spring bean's id
   *
   * @param id Compilation id in which Spring Bean is specified
   * @param springBeanId Spring Bean element id
   */
  public List<GSpringBean> findSpringBeanById(Session s, String id, String springBeanId)
      throws DAOException;

  /**
   * Deletes all identifiers equal to compilation identifiers which exclude the compilation identifiers with deleteKey.
   *
   * @param ids List of ids
   */
  public void deleteCompilations(Long... ids)
      throws DAOException;

  /**
   * Deletes all identifiers equal to compilation identifiers which exclude the compilation identifiers with deleteKey from
   * compilation table.
   *
   * @param ids Compilation ids
   */
  public void deleteCompilationsNoRefTables(Long... ids)
      throws DAOException;

  /**
   * Deletes all identifiers in usage tables
   *
   * @param ids List of IDs
   */
  public void deleteUsages(Long... ids)
      throws DAOException;

  /**
   * Gets all compilations ids
   *
   * @param s Session
   * @return List of compilations ids
   */
  public List<Long> getCompilationIds(Session s);

  /**
   * Sets compilation timestamp into the database
   *
   * @param id         Compilation id
   * @param timeStamp Compilation timestamp
   */
  public void updateCompilationTimestamp(long id, long timeStamp);

  /**
   * Gets compilation timestamp from a database
   *
   * @param compilationIdentifier Compilation identifier
   * @return Compilation timestamp
   */
  public long getCompilationTimestamp(String compilationIdentifier)
      throws DAOException;

  /**
   * Gets compilation footprint container from a database
   *
   * @param compilationIdentifier
   * @return Compilation footprint container
   */
  public FootprintContainer getCompilationFootprint(String compilationIdentifier)
      throws DAOException;

  /**
   * Gets compilation footprint containers from a database
   * 
   * @param compilationIdentifiers list
   * @return Compilation footprint containers
   */
  public Collection<FootprintContainer> getCompilationFootprints(Collection<String> compilationIdentifiers)
      throws DAOException;

  /**
   * Gets all types identifiers from database
   *
   * @return All types identifiers
   */
  public Set<String> getAllTypeIdentifiers()
      throws DAOException;

  /**
   * Notifies that all data is gathered from the last compilation and it is not needed to collect any anymore
   */
  public void notifyEndOfDataGathering();

  /**
   * Finds ALL types by their qualified name.
   *
   * @param s
   *          Connection to DB
   * @param qualifiedName
   *          Type's qualified name
   * @return
   *        List of GTypes
   */
  public List<GType> findTypeByQualifiedName(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Finds ALL imports by qualified names
   *
   * @param s
   *          Connection to DB
   * @param qualifiedNames
   *          qualified name of imports
   * @return
   *        List of GImports
   */
  public List<GImports> findImportsByQName(Session s, String... qualifiedNames)
      throws DAOException;

  /**
   * Finds imports by <code>compilationName</code>
   *
   * @param s
   *          Session
   * @param compilationName
   *          Compilation name
   * @return
   *        List of GImports
   */
  public List<GImports> findImportsByCompilationName(Session s, String compilationName)
      throws DAOException;

  /**
   * Returns all imports' qualified names.
   *
   * @param session
   *          Session
   * @return List of imports qualified names
   */
  public List<String> findAllImportsQualifiedNames(Session session)
      throws DAOException;

  /**
   * Finds annotation markers by qualified name
   *
   * @param s                     Session
   * @param qualifiedName Qualified name
   * @return Annotation markers
   */
  public List<GAnnotationMarker> findAnnotationMarkerByName(Session s, String qualifiedName)
      throws DAOException;

  /**
   * Finds all annotation markers
   *
   * @param s Session
   * @return All annotation markers
   */
  public List<GAnnotationMarker> findAnnotationMarkers(Session s)
      throws DAOException;

  /**
   * Removes invalid projects from database. Invalid projects are projects set as argument to this method but
   * not found in workspace
   *
   * @param validProjects Projects to clean up
   * @throws DAOException DAOException
   */
  public void cleanupProjects(Collection<IProject> validProjects)
      throws DAOException;

  /**
   * <p>
   * Discards all data that was being collected for the currently analyzed compilation.
   * <p>
   * This method should be called once at the end of each compilation analysis.
   */
  public void discardNotCachedData();

}
