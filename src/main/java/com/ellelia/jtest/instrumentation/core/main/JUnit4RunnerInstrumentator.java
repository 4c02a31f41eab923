package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;

import java.util.List;

import javax.annotation.Nonnull;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

/**
 * Class instrumentator responsible for modifying loaded class with the logic according to diagnostic
 * configuration settings.
 */
public class JUnit4RunnerInstrumentator implements IInstrumentator
{
    @Nonnull
    private final InstrumentationConfiguration _configuration;
    /**
     * Name of the field whose presence makes processClass skip a class. Only the field name is
     * compared, not its type or modifiers.
     */
    public static final String INSTRUMENTED_MARKER = "__jtest_runner_instrumentation";

    private JUnit4RunnerInstrumentator(@Nonnull InstrumentationConfiguration configuration)
    {
        _configuration = configuration;
    }

    /**
     * Returns new instance of a class instrumentator using its diagnostics configuration.
     * 
     * @param configuration
     *        diagnostic configuration settings for this class instrumentator
     */
    public static JUnit4RunnerInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration)
    {
        return new JUnit4RunnerInstrumentator(configuration);
    }

	public void finish() {}

    public boolean init() { return true; }

    /**
     * Modifies loaded class with the instrumentation specific logic.
     * 
     * @param clazz
     *        bytecode of the class to be instrumented
     * @param classId
     *        identifier of the specified clazz
     * @return transformed class bytecode, or null if the class was not modified by this
     *         instrumentator
     */
    public byte[] processClass(@Nonnull byte[] clazz, int classId)
    {
		// A class that already carries the marker field is not rewritten again, and null is
		// returned for it.
		if (isClassAlreadyInstrumented(clazz)) return null;

		ClassReader classReader = new ClassReader(clazz);
		// COMPUTE_MAXS recomputes max stack and max locals for the rewritten methods. Stack map
		// frames are not computed by this writer.
		ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        AddListenerAdapter classAdapter = new AddListenerAdapter(classWriter);
        
        // EXPAND_FRAMES hands the adapter uncompressed stack map frames instead of the compact
        // encoding.
        classReader.accept(classAdapter, ClassReader.EXPAND_FRAMES);
        return classWriter.toByteArray();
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
    
	/**
	 * Parses the whole class into a tree just to read its fields, so processClass reads the same
	 * bytes twice.
	 */
	private static ClassNode fillClassTree(byte[] classBytes) {
		ClassReader cr = new ClassReader(classBytes);
		ClassNode classNode = new ClassNode();
		cr.accept(classNode, 0);
		return classNode;
	}

	private static boolean isClassAlreadyInstrumented(byte[] classBytes) {
		ClassNode classNode = fillClassTree(classBytes);

		@SuppressWarnings("unchecked")
		List<FieldNode> fields = classNode.fields;
		// An empty field list falls through to false, so the class gets instrumented.
		for (FieldNode fieldNode : fields) {
			if (INSTRUMENTED_MARKER.equals(fieldNode.name)) {
				return true;
			}
		}
		return false;
	}
	
}
