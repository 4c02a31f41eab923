package com.ellelia.jtest.database;

import static com.ellelia.jtest.database.DatabaseFacadeExampleTest.id;
import static com.ellelia.jtest.database.DatabaseFacadeExampleTest.structureOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellelia.jtest.context.api.IProject;
import com.ellelia.jtest.database.api.TypeIdKind;
import com.ellelia.jtest.database.factories.GImportsFactory;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cleanupProjects: a project no longer in the workspace loses its compilations and everything
 * hanging on them, and identifiers whose owner row is gone are swept, imports included.
 */
class DatabaseCleanupTest {

	@TempDir
	Path _dir;

	@Test
	void cleanupDropsRemovedProjectAndOrphanedIdentifiers() throws Exception {
		EntityManager.getInstance().cleanUp();
		DatabaseFacade db = new DatabaseFacade();
		db.init(_dir.toString(), null, 2, true);
		try {
			db.collect(structureOf("alpha"));
			db.collect(structureOf("beta"));
			db.collect(GImportsFactory.newInstance(id("alpha:java.util.List", TypeIdKind.IMPORT), "alpha/Shapes.java", "java.util.List"),
					GImportsFactory.newInstance(id("alpha:java.io.File", TypeIdKind.IMPORT), "alpha/Shapes.java", "java.io.File"));
			db.awaitTermination();
			// The next run's imports: only java.util.List is still imported.
			db.discardNotCachedData();
			db.collect(GImportsFactory.newInstance(id("alpha:java.util.List", TypeIdKind.IMPORT), "alpha/Shapes.java", "java.util.List"));
			db.awaitTermination();

			db.cleanupProjects(List.of(project("alpha")));

			try (Session s = db.openSession()) {
				assertNull(db.getProject(s, "beta-id"));
				assertEquals(List.of(), db.findTypeByQualifiedName(s, "beta.Circle"));
				assertEquals(List.of(), db.findTypeUsages(s, "beta.Shape"));
				assertEquals(1, db.getMethodByName(s, "area").size());
				assertEquals(1, db.getType(s, "alpha.Circle").getParents().size());
			}
			assertEquals(Set.of("alpha/Shapes.java"), db.getAllTypeIdentifiers());
			assertEquals(List.of("alpha.Circle", "alpha.Circle.radius", "alpha.Shape", "alpha.Shape.area()", "alpha:java.util.List"),
					identifierKeys());
		} finally {
			db.closeSessionFactory();
		}
	}

	private static List<String> identifierKeys() throws Exception {
		List<String> keys = new ArrayList<>();
		try (Connection connection = HibernateUtil.getConnection(); Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery("SELECT _KEY FROM IDENTIFIERS ORDER BY _KEY")) {
			while (result.next()) {
				keys.add(result.getString(1));
			}
		}
		return keys;
	}

	/** A workspace project that answers only its name, which is all cleanupProjects asks. */
	private static IProject project(String sName) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> "getName".equals(method.getName()) ? sName : null);
	}
}
