/*
 * Line-coverage processor that instruments one class per process call. init must run first: it
 * stores the configuration, which later supplies the classpath, the choice between single- and
 * multi-session instrumentation, and the runtime coverage handler flag. Each call builds a
 * SingleClassWorker with a visitor factory and returns either the instrumented bytes or the input
 * unchanged.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

import shaded.com.parasoft.instrumentation.core.api.ClasspathContainer;
import shaded.com.parasoft.instrumentation.core.api.ICollectedInfo;
import shaded.com.parasoft.instrumentation.core.api.IProcessor;
import shaded.com.parasoft.instrumentation.core.api.InstrumentationConfiguration;
import shaded.com.parasoft.instrumentation.core.processors.line.multi.MultisessionClassInstrumentator;
import shaded.com.parasoft.instrumentation.core.processors.line.single.ClassInstrumentator;
import shaded.org.objectweb.asm.ClassVisitor;

public class LineProcessor implements IProcessor {
	private static final String _NAME = "LineProcessor";
	/**
	 * Stays null until init runs; process or getClassVisitorCreator called before then fails with
	 * a NullPointerException.
	 */
	private InstrumentationConfiguration _configuration = null;

	@Override
	public void finish() {
		// nothing to do here...
	}

	@Override
	public String getName() {
		return _NAME;
	}

	@Override
	public boolean init(
			final @Nonnull InstrumentationConfiguration configuration) {
		_configuration = configuration;
		return true;
	}

	@Override
	public byte[] process(final @Nonnull byte[] clazz,
			final @Nonnull ICollectedInfo info,
			final @Nonnegative int classNumber) {
		SingleClassWorker worker = null;
		ClasspathContainer classpathContainer = _configuration.getClasspath();

		// With a URI classpath, the worker's superclass finder can look up classes through those
		// URIs; otherwise it is built without them.
		if (classpathContainer.isURI()) {
			worker = SingleClassWorker.createWorkerFor(clazz, classNumber,
					info, getClassVisitorCreator(),
					classpathContainer.getURIList());
		} else {
			worker = SingleClassWorker.createWorkerFor(clazz, classNumber,
					info, getClassVisitorCreator());
		}
		worker.work(_configuration.isUseRuntimeCoverageHandlerEnabled());
		// Returns the input array itself when the worker skipped the class.
		return worker.getOutput();
	}

	/**
	 * Read from the configuration on every call, so the mode follows whatever configuration init
	 * last stored.
	 */
	public IClassVisitorCreator getClassVisitorCreator() {
		return _configuration.isMultisessionCoverageEnabled() ? getMultisessionClassVisitorCreator()
				: getSinglesessionClassVisitorCreator();
	}

	public static IClassVisitorCreator getSinglesessionClassVisitorCreator() {
		return new IClassVisitorCreator() {
			@Override
			public ClassVisitor createClassInstrumentator(
					final ClassVisitor cv, final String sInternalClassname,
					final int classNumber, final int maxLineNumber,
					final boolean bRuntimeCoverageHandler) {
				return new ClassInstrumentator(cv, sInternalClassname,
						classNumber, maxLineNumber, bRuntimeCoverageHandler);
			}
		};
	}

	public static IClassVisitorCreator getMultisessionClassVisitorCreator() {
		return new IClassVisitorCreator() {
			@Override
			public ClassVisitor createClassInstrumentator(
					final ClassVisitor cv, final String sInternalClassname,
					final int classNumber, final int maxLineNumber,
					final boolean bRuntimeCoverageHandler) {
				// The multi-session variant drops bRuntimeCoverageHandler; only the single-session
				// instrumentator receives it.
				return new MultisessionClassInstrumentator(cv,
						sInternalClassname, classNumber, maxLineNumber);
			}
		};
	}

	/**
	 * Factory that lets SingleClassWorker build the instrumenting visitor once the class name,
	 * number and max line number are known.
	 */
	public interface IClassVisitorCreator {
		ClassVisitor createClassInstrumentator(ClassVisitor cv,
				String className, int classNumber, int maxLineNumber,
				boolean runtimeCoverageHandler);
	}

}
