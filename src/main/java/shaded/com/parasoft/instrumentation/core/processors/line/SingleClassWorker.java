/*
 * Instruments one class in two passes over the same ClassReader: a LineCounter pass finds the
 * highest line number and the method count, then the visitor from the creator rewrites the class
 * into a ModifiedClassWriter. The counting pass must come first, since the instrumentator is built
 * with the max line number. Classes already instrumented, Mockito CGLIB proxies and classes with
 * no line numbers are left as they are, and getOutput then returns the original bytes.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import shaded.com.parasoft.instrumentation.core.api.ICollectedInfo;
import shaded.com.parasoft.instrumentation.core.processors.common.ModifiedClassWriter;
import shaded.com.parasoft.instrumentation.core.util.ClassWriterUtils;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.ClassWriter;

/**
 * This class aims to encapsulate the instrumentation of a single class.
 */
final class SingleClassWorker {
	private final byte[] _abClazz;
	private final ModifiedClassWriter.CommonSuperClassFinder _classFinder;
	private final int _classNumber;
	private final ICollectedInfo _info;
	/**
	 * Set only when instrumentation completes; remains null on every skip path.
	 */
	private byte[] _output = null;
	private final LineProcessor.IClassVisitorCreator _creator;

	private SingleClassWorker(final byte[] abClazz, final int classNumber,
			final ICollectedInfo info,
			final ModifiedClassWriter.CommonSuperClassFinder classFinder,
			final LineProcessor.IClassVisitorCreator creator) {
		_abClazz = abClazz;
		_classNumber = classNumber;
		_info = info;
		_classFinder = classFinder;
		_creator = creator;
	}

	static SingleClassWorker createWorkerFor(final byte[] abClazz,
			final int classNumber, final ICollectedInfo info,
			final LineProcessor.IClassVisitorCreator creator, final List<URI> uris) {
		ModifiedClassWriter.CommonSuperClassFinder classFinder = ModifiedClassWriter.CommonSuperClassFinder
				.withUris(uris);
		return new SingleClassWorker(abClazz, classNumber, info, classFinder,
				creator);
	}

	static SingleClassWorker createWorkerFor(final byte[] abClazz,
			final int classNumber, final ICollectedInfo info,
			final LineProcessor.IClassVisitorCreator creator) {
		ModifiedClassWriter.CommonSuperClassFinder classFinder = ModifiedClassWriter.CommonSuperClassFinder
				.withoutURLs();
		return new SingleClassWorker(abClazz, classNumber, info, classFinder,
				creator);
	}

	byte[] getOutput() {
		return _output == null ? _abClazz : _output;
	}

	void work(final boolean bRuntimeCoverageHandler) {

		// Skip any class previously instrumented
		if (LineInstrumentationDetector.isInstrumented(_abClazz)) {
			RuntimeLogger.debug(MessageFormat.format(
					"Class {0} was already instrumented, nothing to do",
					_classNumber));
			return;
		}

		final ClassReader reader = new ClassReader(_abClazz);
		// Skip Mockito CGLIB enhanced classes
		String sClassName = reader.getClassName();
		boolean bClassNameToSkip = sClassName
				.contains("$$EnhancerByMockitoWithCGLIB$$");
		if (bClassNameToSkip) {
			return;
		}

		// The class file version from the collected info decides whether stack map frames are
		// recomputed or only max stack and locals.
		final boolean computeFrames = ClassWriterUtils
				.shouldComputeFrames(_info.getClassVersion());
		final ClassWriter writer;
		if (computeFrames) {
			writer = ModifiedClassWriter.newWriter(reader,
					ClassWriter.COMPUTE_FRAMES, _classFinder);
		} else {
			writer = ModifiedClassWriter.newWriter(reader,
					ClassWriter.COMPUTE_MAXS, _classFinder);
		}

		// Count the max line number and the methods of the class
		final LineCounter lineCounter = new LineCounter();
		// When frames are to be recomputed, the existing frames are skipped while reading, since
		// the writer generates new ones.
		reader.accept(lineCounter, computeFrames ? ClassReader.SKIP_FRAMES : 0);
		final int lineNumbers = lineCounter.getMaxLineNumber();
		int methodQuantity = lineCounter.getMethodQuantity();

		// Example: a class with two methods but no line tables leaves lineNumbers at -1 and
		// methodQuantity at 2, so a warning is logged; an interface with no methods gives 0 and
		// only a debug message. Either way no output is produced.
		if (lineNumbers < 0) {
			if (methodQuantity > 0) {
				RuntimeLogger.warn(MessageFormat.format(
						"Unable to calculate max line number for class: {0}",
						reader.getClassName()));
			} else {
				RuntimeLogger.debug(MessageFormat.format(
						"Class {0} hasn't methods", reader.getClassName()));
			}
			return;
		}

		RuntimeLogger.debug(MessageFormat.format(
				"Calculated max line number={0}", lineNumbers));

		RuntimeLogger.debug(MessageFormat.format(
				"Instrumenting id: {0} class name: {1}", _classNumber,
				reader.getClassName()));
		ClassVisitor visitor = _creator.createClassInstrumentator(writer,
				reader.getClassName(), _classNumber, lineNumbers,
				bRuntimeCoverageHandler);
		// The superclass finder is closed once the rewrite ends, whether toByteArray succeeds or
		// throws.
		try {
			reader.accept(visitor, computeFrames ? ClassReader.SKIP_FRAMES : 0);
			_output = writer.toByteArray();
		} finally {
			_classFinder.close();
		}
	}

}
