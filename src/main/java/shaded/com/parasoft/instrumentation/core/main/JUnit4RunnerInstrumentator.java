/*
 * Rewrites a class by streaming it through an AddListenerAdapter into a new ClassWriter, unless
 * the class already carries a field named by INSTRUMENTED_MARKER, in which case it returns null.
 * Each processClass call parses the bytes twice: once into a full ClassNode tree for the marker
 * check, then again through the adapter. The configuration is only stored and handed back by
 * getConfiguration, and init and finish keep no state.
 */
package shaded.com.parasoft.instrumentation.core.main;

import java.util.List;

import javax.annotation.Nonnull;

import shaded.com.parasoft.instrumentation.core.api.IInstrumentator;
import shaded.com.parasoft.instrumentation.core.api.InstrumentationConfiguration;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.tree.ClassNode;
import shaded.org.objectweb.asm.tree.FieldNode;

public class JUnit4RunnerInstrumentator implements IInstrumentator {
    @Nonnull
    private final InstrumentationConfiguration _configuration;
    /**
     * Field name that marks a class as already processed; only the field's name is compared, not
     * its type or access flags.
     */
    public static final String INSTRUMENTED_MARKER = "__jtest_runner_instrumentation";

    private JUnit4RunnerInstrumentator(@Nonnull InstrumentationConfiguration configuration) {
        _configuration = configuration;
    }

    public static JUnit4RunnerInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration) {
        return new JUnit4RunnerInstrumentator(configuration);
    }

    public void finish() {
    }

    public boolean init() {
        return true;
    }

    /**
     * Returns null rather than bytes when the marker field is present, so a class is not wrapped a
     * second time.
     */
    public byte[] processClass(@Nonnull byte[] clazz, int classId) {
        if (isClassAlreadyInstrumented(clazz)) {
            return null;
        }

        final ClassReader classReader = new ClassReader(clazz);
        // COMPUTE_MAXS recalculates max stack and max locals after the adapter's changes; stack
        // map frames are not recomputed, and SKIP_FRAMES drops them on read.
        final ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        final AddListenerAdapter classAdapter = new AddListenerAdapter(classWriter);

        classReader.accept(classAdapter, ClassReader.SKIP_FRAMES);

        return classWriter.toByteArray();
    }

    public InstrumentationConfiguration getConfiguration() {
        return _configuration;
    }

    /**
     * Flags 0 parse the whole class, including code and debug information, even though only the
     * field list is read afterwards.
     */
    private static ClassNode fillClassTree(byte[] abClazz) {
        final ClassReader cr = new ClassReader(abClazz);
        final ClassNode classNode = new ClassNode();
        cr.accept(classNode, 0);
        return classNode;
    }

    private static boolean isClassAlreadyInstrumented(byte[] abClazz) {
        final ClassNode classNode = fillClassTree(abClazz);
        for (FieldNode fieldNode : (List<FieldNode>) classNode.fields) {
            if (INSTRUMENTED_MARKER.equals(fieldNode.name)) {
                return true;
            }
        }
        return false;
    }
}
