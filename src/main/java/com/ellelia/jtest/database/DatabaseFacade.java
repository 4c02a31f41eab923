/*
 * Gives the rest of the program one entry point to the analysis database, using three routes.
 * Inserts and most deletes are wrapped in Callable tasks and run on a bounded thread pool. Read
 * queries build a JPA DAO around a Hibernate Session that the caller supplies. Bulk lookups and
 * project cleanup go through JDBC DAOs on a connection from HibernateUtil. init must run before
 * any task method, because it creates the executor and also starts HibernateUtil, and
 * awaitTermination drains the pool and then swaps in a fresh one so work can be submitted again.
 * Only the two compilation delete methods wait for their task's result; every other submission is
 * fire-and-forget.
 */
package com.ellelia.jtest.database;

import com.ellelia.jtest.context.api.IProject;
import com.ellelia.jtest.database.api.IDatabaseFacade;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGType;
import com.ellelia.jtest.database.containers.FootprintContainer;
import com.ellelia.jtest.database.dao.jdbc.JdbcDAOFactory;
import com.ellelia.jtest.database.dao.jpa.AnnotationMarkerJpaDAO;
import com.ellelia.jtest.database.dao.jpa.ClasspathJpaDAO;
import com.ellelia.jtest.database.dao.jpa.CompilationJpaDAO;
import com.ellelia.jtest.database.dao.jpa.FieldJpaDAO;
import com.ellelia.jtest.database.dao.jpa.FieldUsageJpaDAO;
import com.ellelia.jtest.database.dao.jpa.ImportsJpaDAO;
import com.ellelia.jtest.database.dao.jpa.JpaDAOFactory;
import com.ellelia.jtest.database.dao.jpa.MethodJpaDAO;
import com.ellelia.jtest.database.dao.jpa.MethodUsageJpaDAO;
import com.ellelia.jtest.database.dao.jpa.ProjectJpaDAO;
import com.ellelia.jtest.database.dao.jpa.SpringBeanJpaDAO;
import com.ellelia.jtest.database.dao.jpa.TypeJpaDAO;
import com.ellelia.jtest.database.dao.jpa.TypeUsageJpaDAO;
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
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;

public final class DatabaseFacade implements IDatabaseFacade {
	
	/**
	 * Created by the first init call and replaced by a new pool at the end of each
	 * awaitTermination; it is null until init runs, so init must come before any method that
	 * submits work.
	 */
	private ThreadPoolExecutor _executorService = null;
	/**
	 * Bounded queue behind the executor; initExecutorService rebuilds it together with the pool.
	 */
	private BlockingQueue<Runnable> _workQueue = null;
	/**
	 * Pool size used whenever the executor is rebuilt; it stays 8 until init overwrites it.
	 */
	private int _threadsAmount = 8;
	
	@Override
	public void closeSessionFactory() {
		// The guard makes a call before init, or a repeated call, do nothing. IdCreator is closed
		// before HibernateUtil, and the executor is left untouched.
		if (HibernateUtil.isInit()) {
			IdCreator.close();
			HibernateUtil.close();
		}
	}
	
	@Override
	public void awaitTermination(Long timeout) {
		// shutdown refuses new submissions but lets queued and running tasks finish; the wait
		// below is bounded by timeout in seconds.
		_executorService.shutdown();
		try {
			_executorService.awaitTermination(timeout, TimeUnit.SECONDS);
			// If the timeout expires first, the old pool keeps running its remaining tasks in the
			// background and only its active thread count is logged.
			if (!_executorService.isTerminated()) {
				Logger.getLogger().debug("Couldn't terminate thread! Number of active threads in executor service: " + _executorService.getActiveCount());
			}
		} catch (InterruptedException e) {
			Logger.getLogger().error(e);
		}
		// A new pool replaces the drained one so collect and the delete methods accept work again.
		// It uses the current _threadsAmount, so a size recorded by a later init call takes effect
		// here.
		initExecutorService(_threadsAmount);
		
	}
	
	@Override
	public void awaitTermination() {
		_executorService.shutdown();
		try {
			// Long.MAX_VALUE seconds makes the wait effectively unbounded, so this returns only
			// once every queued task has finished or the thread is interrupted.
			_executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.getLogger().error(e);
		}
		initExecutorService(_threadsAmount);
	}
	
	@Override
	public void collect(Callable<Boolean> callable) {
		// isShutdown is true only between shutdown and the rebuild inside awaitTermination, so
		// this branch catches submissions that race a drain. The Future is dropped, so an
		// exception thrown inside the task is never reported here.
		if (!_executorService.isShutdown()) {
			_executorService.submit(callable);
		} else {
			Logger.getLogger().warnTrace("Cannot add more tasks, executor service is shutdown!");
		}
	}
	
	@Override
	public void collect(IGEntity<? extends Serializable>... entities) {
		// All entities go into one InsertCallable, so they form a single queued task rather than
		// one task per entity.
		collect(new InsertCallable(entities));
	}
	
	@Override
	public void collectSpringBeans(GSpringBean... aSpringInjects) throws DAOException {
		collect(new InsertCallable(aSpringInjects));
	}
	
	@Override
	public void collectClasspath(GClasspath... aClasspaths) throws DAOException {
		collect(new InsertCallable(aClasspaths));
	}
	
	/*******************************************************************
	 *	Hibernate facade function
	 *******************************************************************/
	@Override
	public Session openSession() {
		Session session = HibernateUtil.getSessionFactory().openSession();
		// Entities loaded through this session are read-only by default, so Hibernate does not
		// flush changes made to them. The facade keeps no reference to the session, so the caller
		// must close it.
		session.setDefaultReadOnly(true);
		return session;
	}
	
	@Override
	public void deleteCompilations(Long... ids) throws DAOException {
		// Blocks until both the delete and the orphan passes in DeleteCompilationsCallable have
		// finished.
		deleteCompilationsImpl(new DeleteCompilationsCallable(ids));
	}

	private void deleteCompilationsImpl(Callable<Boolean> callable) {
		if (!_executorService.isShutdown()) {
			try {
				// When all threads are busy and the queue already holds 20 tasks, CallerRunsPolicy
				// runs the callable on this thread, and get then returns at once.
				final Future<Boolean> future = _executorService.submit(callable);
				final Boolean result = future.get();
				// A false result and an ExecutionException are both only logged, so callers of the
				// delete methods never see an exception from the task itself.
				if (!result) {
					Logger.getLogger().error("Task failed to execute in database facade! ");
				}
			} catch (InterruptedException | ExecutionException e) {
				Logger.getLogger().error(e);
			}
		} else {
			Logger.getLogger().warnTrace("Cannot add more tasks, executor service is shutdown!");
		}
	}
	
	@Override
	public void deleteCompilationsNoRefTables(Long... ids) throws DAOException {
		// A plain DeleteCallable removes only the compilation rows for these ids. It skips the
		// orphan passes that deleteCompilations runs afterwards.
		deleteCompilationsImpl(new DeleteCallable(IGEntity.GEntityType.GCompilation, ids));

	}
	
	@Override
	public void deleteUsages(Long... compilationId) throws DAOException {
		if (!_executorService.isShutdown()) {
			// These are three independent tasks that are not awaited. The field, method and type
			// usage deletes may run in parallel and finish in any order after this method returns.
			_executorService.submit(new DeleteCallable(IGEntity.GEntityType.GFieldUsage, compilationId));
			_executorService.submit(new DeleteCallable(IGEntity.GEntityType.GMethodUsage, compilationId));
			_executorService.submit(new DeleteCallable(IGEntity.GEntityType.GTypeUsage, compilationId));
		} else {
			Logger.getLogger().warnTrace("Cannot add more tasks, executor service is shutdown!");
		}
	}

	@Override
	public List<GCompilation> findCompilationsByFieldUsages(Session session, List<GFieldUsage> gFieldUsages) throws DAOException {
		// Each finder builds a fresh DAO bound to the caller's session. Results are managed by
		// that session, and they are read-only when the session came from openSession.
		CompilationJpaDAO compilationDao = JpaDAOFactory.getCompilationDAO(session);
		List<GCompilation> compilations = new ArrayList<GCompilation>();
		compilations = compilationDao.findByFieldUsages(gFieldUsages);

		return compilations;
	}


	@Override
	public List<GCompilation> findCompilationsByMethodUsages(Session session, List<GMethodUsage> methodUsages) throws DAOException {
		CompilationJpaDAO compilationDao = JpaDAOFactory.getCompilationDAO(session);
		List<GCompilation> compilations = new ArrayList<GCompilation>();
		compilations = compilationDao.findByMethodUsages(methodUsages);
		
		return compilations;
	}
	
	@Override
	public Set<IGType> findCompilationTypes(Session session, List<GTypeUsage> typeUsages) throws DAOException {
		CompilationJpaDAO compilationDao = JpaDAOFactory.getCompilationDAO(session);
		List<GCompilation> compilations = new ArrayList<GCompilation>();
		compilations = compilationDao.findByTypeUsages(typeUsages);
		
		Set<IGType> types = new HashSet<>();
		// The HashSet merges types shared by several compilations using IGType equals and
		// hashCode. The returned set has no defined order.
		for (IGCompilation compilation : compilations) {
			types.addAll(compilation.getTypes());
		}
				
		return types;
	}

	@Override
	public List<GFieldUsage> findFieldUsages(Session session, String sFieldQId) throws DAOException {
		FieldUsageJpaDAO fieldUsageDao = JpaDAOFactory.getFieldUsageDAO(session);
		List<GFieldUsage> fieldUsages = new ArrayList<GFieldUsage>();
		fieldUsages = fieldUsageDao.findByFieldQId(sFieldQId);
		
		return fieldUsages;
	}
	
	@Override
	public List<GMethodUsage> findMethodUsagesWithExcluded(Session session, String sMethodDefinition) throws DAOException {
		MethodUsageJpaDAO methodUsageDao = JpaDAOFactory.getMethodUsageDAO(session);
		List<GMethodUsage> methodUsages = new ArrayList<GMethodUsage>();
		methodUsages = methodUsageDao.findByQualifiedNameWithExcluded(sMethodDefinition);
		return methodUsages;
	}
	
	@Override
	public List<GAnnotationMarker> findAnnotationMarkerByName(Session session, String sQualifiedName) throws DAOException {
		AnnotationMarkerJpaDAO annotationMarkerDAO = JpaDAOFactory.getAnnotationMarkerDAO(session);
		return annotationMarkerDAO.findByQualifiedName(sQualifiedName);
	}

	@Override
	public List<GAnnotationMarker> findAnnotationMarkers(Session session) throws DAOException {
		AnnotationMarkerJpaDAO annotationMarkerDAO = JpaDAOFactory.getAnnotationMarkerDAO(session);
		return annotationMarkerDAO.findAllInRange();
	}
	
	@Override
	public List<GMethodUsage> findMethodUsages(Session session, String sMethodDefinition) throws DAOException {
		MethodUsageJpaDAO methodUsageDao = JpaDAOFactory.getMethodUsageDAO(session);
		return methodUsageDao.findByQualifiedName(sMethodDefinition);
	}
	
	@Override
	public List<GSpringBean> findSpringBeanById(Session session, String sProjectId, String sBeanId) throws DAOException{
		SpringBeanJpaDAO springBeanDao = JpaDAOFactory.getSpringBeanDAO(session);
		List<GSpringBean> springBeans = new ArrayList<GSpringBean>();
		springBeans = springBeanDao.findByBeanId(sProjectId, sBeanId);
		return springBeans;
	}

	@Override
	public List<GSpringBean> findSpringBeanByQName(Session session, String sProjectId, List<String> sQualifiedNames) throws DAOException {
		SpringBeanJpaDAO springBeanDao = JpaDAOFactory.getSpringBeanDAO(session);
		return springBeanDao.findByQName(sProjectId, sQualifiedNames);
	}

	@Override
	public List<GClasspath> findClasspathsByQName(Session session, String... sQualifiedNames) throws DAOException {
		ClasspathJpaDAO classpathDao = JpaDAOFactory.getClasspathDAO(session);
		return classpathDao.findByQName(sQualifiedNames);
		
	}
	
	@Override
	public List<GImports> findImportsByQName(Session session, String... sQualifiedNames) throws DAOException {
		ImportsJpaDAO importDao = JpaDAOFactory.getImportsDAO(session);
		return importDao.findByQName(sQualifiedNames);
	}

	@Override
	public List<GImports> findImportsByCompilationName(Session session, String sQualifiedName) throws DAOException {
		ImportsJpaDAO importDao = JpaDAOFactory.getImportsDAO(session);
		return importDao.findByCompilationName(sQualifiedName);
	}

	@Override
	public List<String> findAllImportsQualifiedNames(Session session) throws DAOException {
		ImportsJpaDAO importDao = JpaDAOFactory.getImportsDAO(session);
		return importDao.findAllQualifiedNames();
	}
	
	@Override
	public List<GType> findTypes(Session session, List<GTypeUsage> typeUsages) throws DAOException {
		TypeJpaDAO typeDao = JpaDAOFactory.getTypeDAO(session);
		List<GType> types = new ArrayList<GType>();
		types = typeDao.findByTypeUsages(typeUsages);
		return types;
	}

	@Override
	public List<GType> findTypesFromMethodUsages(Session session, List<GMethodUsage> methodUsages) throws DAOException {
		TypeJpaDAO typeDao = JpaDAOFactory.getTypeDAO(session);
		List<GType> types = new ArrayList<GType>();
		types = typeDao.findByMethodUsages(methodUsages);
		return types;
	}
	
	@Override
	public List<GTypeUsage> findTypeUsages(Session session, String sQualifiedName) throws DAOException {
		// Delegates to the WithExcluded query, so both methods return the same rows.
		return findTypeUsagesWithExcluded(session, sQualifiedName);
	}

	@Override
	public List<GTypeUsage> findTypeUsagesWithExcluded(Session session, String sQualifiedName) throws DAOException {
		TypeUsageJpaDAO typeUsageDao = JpaDAOFactory.getTypeUsageDAO(session);
		List<GTypeUsage> typeUsages = new ArrayList<GTypeUsage>();
		typeUsages = typeUsageDao.findByQualifiedNameWithExcluded(sQualifiedName);
		return typeUsages;
	}

	@Override
	public GCompilation getCompilation(Session session, Long sCompilationId) throws DAOException {
		CompilationJpaDAO compilationDao = JpaDAOFactory.getCompilationDAO(session);
		return compilationDao.findById(sCompilationId);
	}
	
	@Override
	public GField getField(Session session, Long fieldId) throws DAOException {
		FieldJpaDAO fieldDao = JpaDAOFactory.getFieldDAO(session);
		return fieldDao.findById(fieldId);
	}
	
	@Override
	public GMethod getMethod(Session session, Long methodId) throws DAOException {
		MethodJpaDAO methodDao = JpaDAOFactory.getMethodDAO(session);
		GMethod gMethod = null;
		gMethod = methodDao.findById(methodId);
		
		return gMethod;
	}
	
	@Override
	public GMethod getMethod(Session session, String methodId) throws DAOException {
		MethodJpaDAO methodDao = JpaDAOFactory.getMethodDAO(session);
		List<GMethod> gMethods = methodDao.findByIdentifier(methodId);
		// An identifier may match several rows. Only the first, in the DAO's order, is returned,
		// and null means there was no match.
		if (gMethods.isEmpty()) {
			return null;
		}

		return gMethods.get(0);
	}
	
	@Override
	public List<GMethod> getMethodByName(Session session, String methodName) throws DAOException {
		MethodJpaDAO methodDao = JpaDAOFactory.getMethodDAO(session);
		List<GMethod> byName = methodDao.findByName(methodName);
		
		return byName;
	}
	
	@Override
	public GProject getProject(Session session, String sProjectId) throws DAOException {
		ProjectJpaDAO projectDao = JpaDAOFactory.getProjectDAO(session);
		GProject gProject = null;
		gProject = projectDao.findById(sProjectId);
		
		return gProject;
	}

	@Override
	public GType getType(Session session, Long typeId) throws DAOException {
		TypeJpaDAO typeDao = JpaDAOFactory.getTypeDAO(session);
		GType gType = typeDao.findById(typeId);
		
		return gType;
	}
	
	@Override
	public GType getType(Session session, String typeId) throws DAOException {
		TypeJpaDAO typeDao = JpaDAOFactory.getTypeDAO(session);
		List<GType> gTypes = typeDao.findByIdentifier(typeId);
		// Same first-match-or-null rule as getMethod(String).
		if (gTypes.isEmpty()) {
			return null;
		}

		return gTypes.get(0);
	}
	
	@Override
	public List<GType> findTypeByQualifiedName(Session session, String sQualifiedName) throws DAOException {
		TypeJpaDAO typeDao = JpaDAOFactory.getTypeDAO(session);
		return typeDao.findByQualifiedName(sQualifiedName);
	}

	@Override
	public List<Long> getCompilationIds(Session session) {
		try {
			return JpaDAOFactory.getCompilationDAO(session).getCompilationIds();
		} catch (DAOException e) {
			// A query failure is logged and turned into an empty list, so callers cannot tell it
			// apart from a database with no compilations.
			Logger.getLogger().error(e);
		}
		
		return new ArrayList<Long>(0);
	}
	
	@Override
	public void updateCompilationTimestamp(final long id, final long timestamp) {
		// Runs asynchronously without a shutdown check. CallerRunsPolicy discards a task handed to
		// a shut-down pool, and the returned Future is ignored either way.
		_executorService.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// This path works on a raw JDBC connection rather than a session. The DAO is
				// therefore created with a null session and is given the connection directly.
				final Connection conn = HibernateUtil.getConnection();
				try {
					CompilationJpaDAO compilationDAO = JpaDAOFactory.getCompilationDAO(null);
					compilationDAO.updateTimeStamp(conn, id, timestamp); 
					return true;
				} finally {
					if (conn != null) {
						try {
							// The commit sits in finally, so it runs even when the update throws.
							// The nested finally still closes the connection if commit itself
							// fails.
							conn.commit();
						} finally {
							conn.close();
						}
					}
				}
			}
		});
	}
    
    @Override
	public String init(String sStorageDir, String sDatabaseUrlSuffix, int threadsAmount, boolean bForceDatabaseCleanup) {
		Logger.getLogger().info("DatabaseFacade number of threads set to " + threadsAmount);
		_threadsAmount = threadsAmount;
		// Only the first call creates the pool. A later call just records the new size, which
		// takes effect when awaitTermination next rebuilds the pool.
		if (_executorService == null) {
			initExecutorService(_threadsAmount);
		}
    	return HibernateUtil.init(sStorageDir, sDatabaseUrlSuffix, bForceDatabaseCleanup);
    }
    
    @Override
	public boolean isInit() {
    	return HibernateUtil.isInit();
    }

	@Override
	public GCompilation getCompilation(Session session, String sCompilationId) throws DAOException {
		CompilationJpaDAO compilationDao = JpaDAOFactory.getCompilationDAO(session);
		List<GCompilation> gCompilations = compilationDao.findByIdentifier(sCompilationId);
		if (gCompilations.isEmpty()) {
			return null;
		}

		return gCompilations.get(0);
	}
	
	@Override
	public GField getField(Session session, String fieldId) throws DAOException {
		FieldJpaDAO fieldDao = JpaDAOFactory.getFieldDAO(session);
		List<GField> gFields = fieldDao.findByIdentifier(fieldId);
		if (gFields.isEmpty()) {
			return null;
		}

		return gFields.get(0);
	}

	@Override
	public long getCompilationTimestamp(final String sCompilationId) throws DAOException {
		try {
			// These JDBC lookups run on the calling thread, outside the executor and any session.
			// Each one rethrows SQLException wrapped in DAOException.
			return JdbcDAOFactory.getCompilationDAO().getTimestamp(sCompilationId);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	
	@Override
	public FootprintContainer getCompilationFootprint(final String sCompilationId) throws DAOException {
		try {
			return JdbcDAOFactory.getCompilationDAO().getTimestampAndClassHash(sCompilationId);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	public Collection<FootprintContainer> getCompilationFootprints(Collection<String> compilationIds) throws DAOException {
		try {
			return JdbcDAOFactory.getCompilationDAO().getFootprints(compilationIds);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	
	@Override
	public Set<String> getAllTypeIdentifiers() throws DAOException {
		try {
			return JdbcDAOFactory.getIdentifiersDAO().getAllTypeIdentifiers();
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	
	@Override
	public void notifyEndOfDataGathering() {
		HibernateUtil.notifyEndOfAnalysis();
	}
	
  /**
   * Example with 8 threads: the first 8 tasks start threads and the next 20 wait in the queue. A
   * 29th task arriving before any of them finishes runs on the submitting thread, which slows
   * producers down instead of failing. Core and maximum sizes are equal, so the zero keep-alive
   * never removes a thread.
   */
  private void initExecutorService(int threadsAmount) {
    //Create a blocking queue concurrency control with a capacity queue set to 20
    _workQueue = new ArrayBlockingQueue<Runnable>(20, true);
    //Create a new ThreadPoolExecutor with a fixed number of threads and a queue for holding tasks
    _executorService = new ThreadPoolExecutor(threadsAmount, threadsAmount, 0L, TimeUnit.MILLISECONDS, _workQueue);
    // When the queue is full, run the task on the thread that submitted it
    _executorService.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
  }
  
  @Override
  public synchronized void cleanupProjects(Collection<IProject> testingProjects) throws DAOException {
    // synchronized allows only one cleanup at a time on this facade. An empty collection returns
    // before any delete runs, so nothing is pruned.
    if (testingProjects.size() < 1) {
      return;
    }

    // Only the project names are handed to removeOldProjects.
    List<String> projectsInWorkspace = new ArrayList<>(testingProjects.size());
    testingProjects.stream().forEach(t -> projectsInWorkspace.add(t.getName()));

    // All passes share one connection, which try-with-resources closes even when a pass throws.
    // The first SQLException stops the remaining passes and is rethrown as DAOException.
    try (Connection connection =  HibernateUtil.getConnection()) {
      JdbcDAOFactory.getProjectDAO().removeOldProjects(connection, projectsInWorkspace);
      // The orphan passes run after removeOldProjects on the same connection, so they see the
      // database as it stands once the projects are removed.
      JdbcDAOFactory.getTypeDAO().deleteOrphanedTypes(connection);
      JdbcDAOFactory.getMethodDAO().deleteOrphanedMethods(connection);
      JdbcDAOFactory.getFieldDAO().deleteOrphanedFields(connection);
      JdbcDAOFactory.getTypeUsageDAO().deleteOrphanedTypeUsage(connection);
      JdbcDAOFactory.getMethodUsageDAO().deleteOrphanedMethodUsage(connection);
      JdbcDAOFactory.getFieldUsageDAO().deleteOrphanedFieldUsage(connection);
      JdbcDAOFactory.getImportsDAO().deleteOrphanedImports(connection);
      JdbcDAOFactory.getInheritanceDAO().deleteOrphans(connection);
      JdbcDAOFactory.getAnnotationMarkerDAO().deleteOrphans(connection);
      //it should be last!
      JdbcDAOFactory.getIdentifiersDAO().deleteOrphanedIdentifiers(connection);
    } catch (SQLException e) {
      throw new DAOException(e);
    }
  }
  
  @Override
  public void discardNotCachedData() {
    try {
      // The three deletes run in this order. An exception from one skips the ones after it and is
      // only logged as a warning.
      JdbcDAOFactory.getClasspathDAO().deleteAll();
      JdbcDAOFactory.getImportsDAO().deleteAll();
      JdbcDAOFactory.getSpringBeanDAO().deleteAll();
    } catch (SQLException | DAOException e) {
      Logger.getLogger().warnTrace(e);
    }
  }
  
}
