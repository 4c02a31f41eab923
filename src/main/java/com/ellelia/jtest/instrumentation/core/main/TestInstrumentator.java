package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.processors.test.ITestInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;
import com.ellelia.jtest.instrumentation.core.processors.test.TestInstrumentatorFactory;
import com.ellelia.jtest.instrumentation.core.processors.test.detector.TestFrameworkDetector;

import java.util.List;

import javax.annotation.Nonnull;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

/**
 * Class instrumentator responsible for modifying loaded class with the logic according to diagnostic
 * configuration settings.
 */
public class TestInstrumentator implements IInstrumentator
{
    @Nonnull
    private final InstrumentationConfiguration _configuration;
    private final MetadataScanner _metadataScanner;

    private TestInstrumentator(@Nonnull InstrumentationConfiguration configuration, MetadataScanner metadataScanner)
    {
        _configuration = configuration;
        _metadataScanner = metadataScanner;
    }

    /**
     * Returns new instance of a class instrumentator using its diagnostics configuration.
     *
     * @param configuration
     *        diagnostic configuration settings for this class instrumentator
     */
    public static TestInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration)
    {
        return new TestInstrumentator(configuration, new MetadataScanner(false));
    }

	public void finish() {}

    public boolean init() { return true; }

    /**
     * Modifies loaded class with the instrumentation specific logic.
     *
     * @param clazz
     *        bytecode of the class to be instrumented
     * @param classNameHash
     *        hashcode of the class name, which is uniquely identifying the specified clazz
     * @return transformed class bytecode, or null if the class was not modified by this
     *         instrumentator
     */
    public byte[] processClass(@Nonnull byte[] clazz, int classNameHash)
    {
      // Metadata is collected before the marker check. It is therefore gathered for every class,
      // including classes that are skipped or have no recognized framework.
      ICollectedInfo info = _metadataScanner.scan(clazz, classNameHash);

    	// A class carrying either marker field is left untouched, and null is returned for it.
    	if (isClassAlreadyInstrumented(clazz)) return null;

    	TestFramework testFramework = TestFrameworkDetector.recognizeFramework(clazz);

    	// A class with no detected test framework is not modified, and null is returned for it.
    	if (TestFramework.UNRECOGNIZED.equals(testFramework)) {
   			return null;
   		}

     	ITestInstrumentator testInstrumentator = TestInstrumentatorFactory.getTestInstrumentatorFor(testFramework);
    	// ClassReader.getClassName yields the internal name with slashes, such as "a/b/C", not the
    	// dotted form.
    	return testInstrumentator.instrument(clazz, new ClassReader(clazz).getClassName(), info);
    }

    /**
     * Returns this instrumentator's diagnostic configuration.
     *
     * @return instrumentator's diagnostic configuration
     */
    public InstrumentationConfiguration getConfiguration()
    {
        return _configuration;
	}

	private static ClassNode fillClassTree(byte[] classBytes) {
		ClassReader cr = new ClassReader(classBytes);
		ClassNode classNode = new ClassNode();
		cr.accept(classNode, 0);
		return classNode;
	}

	/**
	 * Matches on the field name alone. Either of the two names counts as already processed, and an
	 * empty field list gives false.
	 */
	private static boolean isClassAlreadyInstrumented(byte[] classBytes) {
		ClassNode classNode = fillClassTree(classBytes);

		@SuppressWarnings("unchecked")
		List<FieldNode> fields = classNode.fields;
		for (FieldNode fieldNode : fields) {
			if ("__jtest_test_class_marker".equals(fieldNode.name)) {
				return true;
			} else if ("__instrumented_marker".equals(fieldNode.name)) {
				return true;
			}
		}
		return false;
	}
}
