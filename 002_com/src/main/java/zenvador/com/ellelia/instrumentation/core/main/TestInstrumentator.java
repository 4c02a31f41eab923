/*
 * Instruments test classes one class at a time, for test frameworks that the detector recognizes.
 * processClass first scans the bytes for metadata. It then returns null for a class that already
 * has a marker field, or whose framework is UNRECOGNIZED. Otherwise it hands the bytes, the class
 * name read from them and the scanned data to the instrumentator for that framework. When Jacoco
 * is enabled, fixIdIfJacoco first replaces the data's class id: it uses the id in a matching
 * Jacoco dump file name, or the CRC64 of the bytes if no such file exists.
 */
package zenvador.com.parasoft.instrumentation.core.main;

import java.io.File;
import java.math.BigInteger;

import javax.annotation.Nonnull;

import org.jacoco.agent.rt.internal_f3994fa.core.internal.data.CRC64;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.internal.api.InstrumentationConfiguration;
import zenvador.com.parasoft.instrumentation.core.processors.test.ITestInstrumentator;
import zenvador.com.parasoft.instrumentation.core.processors.test.TestFramework;
import zenvador.com.parasoft.instrumentation.core.processors.test.TestInstrumentatorFactory;
import zenvador.com.parasoft.instrumentation.core.processors.test.detector.TestFrameworkDetector;
import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.implementation.ClassData;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.ClassReader;
import zenvador.org.objectweb.asm.tree.ClassNode;
import zenvador.org.objectweb.asm.tree.FieldNode;

public class TestInstrumentator extends AbstractInstrumentator {
	private final MetadataScanner _metadataScanner;

	/**
	 * Private so that instances come only from newInstance, which may return a BlankInstrumentator
	 * instead.
	 */
	private TestInstrumentator(@Nonnull InstrumentationConfiguration configuration, MetadataScanner metadataScanner) {
		super(configuration);
		_metadataScanner = metadataScanner;
	}

	public static AbstractInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration) {
		if (AbstractInstrumentator.skipCoverage()) {
			return new AbstractInstrumentator.BlankInstrumentator(configuration);
		}
		return new TestInstrumentator(configuration, new MetadataScanner());
	}

	public void finish() {
		// do nothing
	}

	public boolean init() {
		return true;
	}

	public byte[] processClass(@Nonnull byte[] clazz, int classNameHash) {
		// The scan runs before both early returns, so classes that end up unprocessed are scanned
		// too.
		ICollectedInfo info = _metadataScanner.scan(clazz, classNameHash);

		if (isClassAlreadyInstrumented(clazz)) {
			return null;
		}
		TestFramework testFramework = TestFrameworkDetector.recognizeFramework(clazz);
		if (TestFramework.UNRECOGNIZED.equals(testFramework)) {
			return null;
		}

		ITestInstrumentator testInstrumentator = TestInstrumentatorFactory.getTestInstrumentatorFor(testFramework);
		// The class name comes from the bytes, while the id comes from the scanned data as
		// adjusted by fixIdIfJacoco.
		return testInstrumentator.instrument(clazz, new ClassReader(clazz).getClassName(), fixIdIfJacoco(clazz, info.getData()));
	}

	protected IClassData fixIdIfJacoco(byte[] clazz, IClassData classData) {
		if (_configuration.isJacocoEnabled()) {
			File jacocoDumpClassesDir = _configuration.getJacocoDumpClassesDir();
			String classFQName = classData.getClassName();

			// The trailing dot makes the prefix match exact: for "a/b/Foo" it matches
			// "Foo.<id>.class" but not "FooBar.<id>.class".
			String classNameWithDot = findClassName(classFQName) + ".";

			// Dump files are looked for in the package directory that mirrors the internal name,
			// so "a/b/Foo" is looked for in <dump dir>/a/b. listFiles gives null if that directory
			// is absent, and the CRC64 fallback below then applies.
			File parentFile = new File(jacocoDumpClassesDir.getAbsolutePath() + "/" + classFQName).getParentFile();
			File[] files = parentFile.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().startsWith(classNameWithDot)) {
						int len = file.getName().length();
						// the class id is the 16 hex digits right before the ".class" suffix
						String classIdAsString = file.getName().substring(len - 21 - 1, len - 5 - 1);
						// longValue keeps the low 64 bits, so digit strings above 7fffffffffffffff
						// become negative ids.
						long classId = new BigInteger(classIdAsString, 16).longValue();

						// classData must be a ClassData, because the id is set through that
						// concrete type; the same object is then returned.
						ClassData clazzData = (ClassData) classData;
						clazzData.setClassId(classId);
						return classData;
					}
				}
			}

			RuntimeLogger.debug("class file: " + classFQName + " was not found in " + jacocoDumpClassesDir.getAbsolutePath());

			ClassData clazzData = (ClassData) classData;
			// Without a matching dump file, the id is computed from the class bytes instead.
			clazzData.setClassId(CRC64.classId(clazz));
		}

		return classData;
	}

	private String findClassName(String fqName) {
		int lastSlash = fqName.lastIndexOf('/');
		// Returns the text after the last slash. A name with no slash, or one that ends in a
		// slash, is returned unchanged.
		return lastSlash < 0 || lastSlash + 1 == fqName.length() ? fqName : fqName.substring(lastSlash + 1);
	}

	private static ClassNode fillClassTree(byte[] abClazz) {
		ClassReader cr = new ClassReader(abClazz);
		ClassNode classNode = new ClassNode();
		// Flags 0 parse the whole class, code included, although only the field list is read
		// afterward.
		cr.accept(classNode, 0);
		return classNode;
	}

	/**
	 * A class counts as instrumented if any field has either marker name; every other field name
	 * is ignored.
	 */
	private static boolean isClassAlreadyInstrumented(byte[] abClazz) {
		ClassNode classNode = fillClassTree(abClazz);
		for (Object fieldNodeObject : classNode.fields) {
			FieldNode fieldNode = (FieldNode) fieldNodeObject;
			if ("__jtest_test_class_marker".equals(fieldNode.name)
					|| "__instrumented_marker".equals(fieldNode.name)) {
				return true;
			}
		}
		return false;
	}
}
