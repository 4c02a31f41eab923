package com.ellelia.jtest.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.ellelia.jtest.database.api.FieldKind;
import com.ellelia.jtest.database.api.TypeIdKind;
import com.ellelia.jtest.database.api.TypeInheritance;
import com.ellelia.jtest.database.api.TypeKind;
import com.ellelia.jtest.database.api.entities.IGInheritance;
import com.ellelia.jtest.database.api.entities.IGMethod;
import com.ellelia.jtest.database.api.entities.IGType;
import com.ellelia.jtest.database.entities.GCompilation;
import com.ellelia.jtest.database.entities.GCompilationIdentifier;
import com.ellelia.jtest.database.entities.GField;
import com.ellelia.jtest.database.entities.GFieldUsage;
import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.GInheritance;
import com.ellelia.jtest.database.entities.GMethod;
import com.ellelia.jtest.database.entities.GMethodUsage;
import com.ellelia.jtest.database.entities.GProject;
import com.ellelia.jtest.database.entities.GType;
import com.ellelia.jtest.database.entities.GTypeUsage;
import com.ellelia.jtest.database.entities.IGEntity;
import com.ellelia.jtest.database.factories.GCompilationFactory;
import com.ellelia.jtest.database.factories.GFieldFactory;
import com.ellelia.jtest.database.factories.GMethodFactory;
import com.ellelia.jtest.database.factories.GProjectFactory;
import com.ellelia.jtest.database.factories.GTypeFactory;
import com.ellelia.jtest.database.factories.GTypeUsageFactory;

import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's example: two projects' structure stored through the facade into a fresh database
 * folder, then read back through its query calls.
 */
class DatabaseFacadeExampleTest {

	@TempDir
	Path _dir;

	@Test
	void storesTwoProjectsAndReadsThemBack() throws Exception {
		EntityManager.getInstance().cleanUp(); // forget types stored by an earlier test in this JVM
		DatabaseFacade db = new DatabaseFacade();
		db.init(_dir.toString(), null, 2, true);
		try {
			db.collect(structureOf("alpha"));
			db.collect(structureOf("beta"));
			db.awaitTermination();

			try (Session s = db.openSession()) {
				assertEquals("beta", db.getProject(s, "beta-id").getProjectName());
				assertEquals(Set.of("alpha/Shapes.java", "beta/Shapes.java"), db.getAllTypeIdentifiers());
				GCompilation unit = db.getCompilation(s, "alpha/Shapes.java");
				assertEquals("alpha", unit.getProject().getProjectName());
				assertEquals(Set.of("alpha.Circle", "alpha.Shape"), names(unit.getTypes()));

				GType circle = db.getType(s, "alpha.Circle");
				IGInheritance parent = circle.getParents().iterator().next();
				assertEquals("alpha.Shape", parent.getParent().getQualifiedName());
				assertEquals(TypeInheritance.EXTEND, parent.getTypeInheritance());
				assertEquals("radius", circle.getFields().iterator().next().getName());
				IGType shape = db.findTypeByQualifiedName(s, "alpha.Shape").get(0);
				assertEquals(Set.of("alpha.Circle"), shape.getChildren().stream()
						.map(c -> c.getChild().getQualifiedName()).collect(Collectors.toSet()));
				assertEquals(List.of("area"), shape.getMethods().stream().map(IGMethod::getName).collect(Collectors.toList()));
				assertEquals(2, db.getMethodByName(s, "area").size());

				List<GTypeUsage> typeUsages = db.findTypeUsages(s, "beta.Shape");
				assertEquals(Set.of("beta.Circle"), names(db.findTypes(s, typeUsages)));
				assertEquals(List.of(), db.findTypes(s, List.of())); // a type used nowhere
				List<GMethodUsage> methodUsages = db.findMethodUsages(s, "beta.Shape.area()");
				assertEquals("beta.Circle.describe()", methodUsages.get(0).getEnclosingMethod());
				List<GFieldUsage> fieldUsages = db.findFieldUsages(s, "alpha.Circle.radius");
				assertEquals(1, fieldUsages.size());
				assertEquals("Shapes.java", db.findCompilationsByFieldUsages(s, fieldUsages).get(0).getFileName());
			}
		} finally {
			db.closeSessionFactory();
		}
	}

	@Test
	void compilationKeysWithEqualHashesKeepTheirOwnIds() {
		DatabaseFacade db = new DatabaseFacade();
		db.init(_dir.toString(), null, 2, true);
		try {
			// "Aa" and "BB" have the same String hash code, so these two keys do too.
			assertNotEquals(IdCreator.checkAndCreateId(new GCompilationIdentifier("alpha/Aa.java")).getId(),
					IdCreator.checkAndCreateId(new GCompilationIdentifier("alpha/BB.java")).getId());
		} finally {
			db.closeSessionFactory();
		}
	}

	@Test
	void usageWithoutInstanceNameStoredAgainIsKeptOnce() throws Exception {
		EntityManager.getInstance().cleanUp();
		DatabaseFacade db = new DatabaseFacade();
		db.init(_dir.toString(), null, 2, true);
		try {
			IGEntity[] structure = structureOf("alpha");
			GFieldUsage usage = (GFieldUsage) structure[9];
			usage.setQualifiedNameOfInstance(null); // radius read without a qualifier
			db.collect(structure);
			db.awaitTermination();
			db.collect(usage); // the next run stores the same usage again
			db.awaitTermination();
			try (Session s = db.openSession()) {
				assertEquals(1, db.findFieldUsages(s, "alpha.Circle.radius").size());
			}
		} finally {
			db.closeSessionFactory();
		}
	}

	/**
	 * One compilation of project p holding Shape and its subclass Circle, Shape.area(),
	 * Circle.radius, and Circle's uses of all three.
	 */
	@SuppressWarnings("rawtypes")
	static IGEntity[] structureOf(String p) {
		GProject project = GProjectFactory.newInstance(p + "-id", p);
		GCompilation unit = GCompilationFactory.newInstance(
				IdCreator.checkAndCreateId(new GCompilationIdentifier(p + "/Shapes.java")), "Shapes.java", 1000L, 42L, p);
		unit.setProject(project);
		GType shape = GTypeFactory.newInstance(id(p + ".Shape", TypeIdKind.TYPE), TypeKind.CLASS, p, p + ".Shape",
				false, false, false, Modifier.PUBLIC | Modifier.ABSTRACT);
		GType circle = GTypeFactory.newInstance(id(p + ".Circle", TypeIdKind.TYPE), TypeKind.CLASS, p, p + ".Circle",
				false, false, false, Modifier.PUBLIC);
		shape.setCompilation(unit);
		circle.setCompilation(unit);
		GMethod area = GMethodFactory.newInstance(id(p + ".Shape.area()", TypeIdKind.METHOD), false, false, false,
				"area()", "area", "", Modifier.PUBLIC);
		area.setType(shape);
		GField radius = GFieldFactory.newInstance(id(p + ".Circle.radius", TypeIdKind.FIELD), "radius",
				p + ".Circle.radius", FieldKind.FIELD);
		radius.setType(circle);
		GInheritance extend = new GInheritance();
		extend.setParent(shape);
		extend.setChild(circle);
		extend.setTypeInheritance(TypeInheritance.EXTEND);
		GTypeUsage typeUsage = GTypeUsageFactory.newInstance(p + ".Shape", unit, circle.getId());
		GMethodUsage methodUsage = new GMethodUsage();
		methodUsage.setQualifiedName(p + ".Shape.area()");
		methodUsage.setQualifiedNameOfInstance("this");
		methodUsage.setUsedInType(circle.getId());
		methodUsage.setEnclosingCompilation(unit);
		methodUsage.setEnclosingMethod(p + ".Circle.describe()");
		GFieldUsage fieldUsage = new GFieldUsage();
		fieldUsage.setFieldQId(p + ".Circle.radius");
		fieldUsage.setQualifiedNameOfInstance("this");
		fieldUsage.setUsedInType(circle.getId());
		fieldUsage.setEnclosingCompilation(unit);
		fieldUsage.setEnclosedByConstructor("");
		fieldUsage.isReadAccess(true);
		return new IGEntity[] { project, unit, shape, circle, area, radius, extend, typeUsage, methodUsage, fieldUsage };
	}

	static GIdentifier id(String sKey, String sTypeId) {
		return IdCreator.checkAndCreateId(new GIdentifier(sKey, sTypeId));
	}

	private static Set<String> names(java.util.Collection<? extends IGType> types) {
		return types.stream().map(IGType::getQualifiedName).collect(Collectors.toCollection(TreeSet::new));
	}
}
