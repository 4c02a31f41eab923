/*
 * Instruments test classes by detecting which test framework a class uses and delegating to the
 * ITestInstrumentator the factory supplies for that framework. Classes with a field named
 * "__instrumented_marker" and classes whose framework is UNRECOGNIZED are left alone, signalled by
 * returning null. The configuration is only stored and returned, and init and finish do nothing.
 */
package shaded.com.parasoft.instrumentation.core.main;

import java.util.List;

import javax.annotation.Nonnull;

import shaded.com.parasoft.instrumentation.core.api.IInstrumentator;
import shaded.com.parasoft.instrumentation.core.api.InstrumentationConfiguration;
import shaded.com.parasoft.instrumentation.core.processors.test.ITestInstrumentator;
import shaded.com.parasoft.instrumentation.core.processors.test.TestFramework;
import shaded.com.parasoft.instrumentation.core.processors.test.TestInstrumentatorFactory;
import shaded.com.parasoft.instrumentation.core.processors.test.detector.TestFrameworkDetector;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.tree.ClassNode;
import shaded.org.objectweb.asm.tree.FieldNode;

public class TestInstrumentator implements IInstrumentator {
    @Nonnull
    private final InstrumentationConfiguration _configuration;

    private TestInstrumentator(@Nonnull InstrumentationConfiguration configuration) {
        _configuration = configuration;
    }

    public static TestInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration) {
        return new TestInstrumentator(configuration);
    }

    public void finish() {
    }

    public boolean init() {
        return true;
    }

    /**
     * There are three outcomes: null for an already-marked class, null for an unrecognized
     * framework, or the framework-specific instrumentator's result; the marker check runs first,
     * so marked classes are never passed to the detector.
     */
    public byte[] processClass(@Nonnull byte[] clazz, int classId) {
        if (isClassAlreadyInstrumented(clazz)) {
            return null;
        }
        final TestFramework testFramework = TestFrameworkDetector.recognizeFramework(clazz);
        if (TestFramework.UNRECOGNIZED.equals(testFramework)) {
            return null;
        }

        final ITestInstrumentator testInstrumentator = TestInstrumentatorFactory.getTestInstrumentatorFor(testFramework);

        // The instrumentator receives the internal class name, for example a/b/MyTest, read from
        // the bytes by a fresh ClassReader.
        return testInstrumentator.instrument(clazz, new ClassReader(clazz).getClassName());
    }

    public InstrumentationConfiguration getConfiguration() {
        return _configuration;
    }

    private static ClassNode fillClassTree(byte[] abClazz) {
        final ClassReader cr = new ClassReader(abClazz);
        final ClassNode classNode = new ClassNode();
        cr.accept(classNode, 0);
        return classNode;
    }

    /**
     * This marker name differs from JUnit4RunnerInstrumentator.INSTRUMENTED_MARKER, so a class
     * carrying only that runner marker is not skipped here.
     */
    private static boolean isClassAlreadyInstrumented(byte[] abClazz) {
        final ClassNode classNode = fillClassTree(abClazz);
        for (final FieldNode fieldNode : (List<FieldNode>) classNode.fields) {
            if ("__instrumented_marker".equals(fieldNode.name)) {
                return true;
            }
        }
        return false;
    }
}
