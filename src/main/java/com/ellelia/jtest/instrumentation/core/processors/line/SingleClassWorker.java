/*
 * Turns the bytes of one class into a line-instrumented copy. A factory builds the worker with a
 * superclass finder, with or without URIs. work then checks the input and makes a counting pass
 * with LineCounter to get the highest line number and the method count. A second pass runs through
 * the visitor the IInstrumentator supplies and writes into a ModifiedClassWriter. getOutput hands
 * back the rewritten bytes, or the untouched input whenever work returned early or has not run.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.processors.common.ModifiedClassWriter;
import com.ellelia.jtest.instrumentation.core.processors.common.ModifiedClassWriter.CommonSuperClassFinder;
import com.ellelia.jtest.instrumentation.core.processors.line.LineProcessor.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.util.ClassWriterUtils;
import com.ellelia.jtest.instrumentation.core.util.InstrumentatorHelper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;

final class SingleClassWorker {

	private final byte[] _abClazz;
	private final CommonSuperClassFinder _classFinder;
	private final ICollectedInfo _info;
	/**
	 * Stays null until the instrumenting pass finishes writing, and it is the only field work
	 * changes.
	 */
	private byte[] _output = null;
	private final IInstrumentator _classInstrumentator;

	private SingleClassWorker(final byte[] abClazz, final ICollectedInfo info,
			final CommonSuperClassFinder classFinder, final IInstrumentator classInstrumentator) {
		_abClazz = abClazz;
		_info = info;
		_classFinder = classFinder;
		_classInstrumentator = classInstrumentator;
	}

	static SingleClassWorker createWorkerFor(final byte[] abClazz, final ICollectedInfo info,
			final IInstrumentator classInstrumentator, final List<URI> uris) {
		final CommonSuperClassFinder classFinder = CommonSuperClassFinder.withUris(uris);
		return new SingleClassWorker(abClazz, info, classFinder, classInstrumentator);
	}

	static SingleClassWorker createWorkerFor(final byte[] abClazz, final ICollectedInfo info,
			final IInstrumentator classInstrumentator) {
		final CommonSuperClassFinder classFinder = CommonSuperClassFinder.withoutURLs();
		return new SingleClassWorker(abClazz, info, classFinder, classInstrumentator);
	}

	byte[] getOutput() {
		// Falls back to the input, so each early return in work (already instrumented, proxy
		// marker, no usable line number) yields the class unchanged.
		return _output == null ? _abClazz : _output;
	}

	void work(final boolean bRuntimeCoverageHandler) {
		// Checked before anything else so a class is not instrumented twice; the reader built in
		// this branch serves only the log message.
		if (LineInstrumentationDetector.isInstrumented(_abClazz)) {
			RuntimeLogger.debug(MessageFormat.format("Class {0} was already instrumented, nothing to do", new ClassReader(_abClazz).getClassName()));
			return;
		}

		final ClassReader reader = new ClassReader(_abClazz);
		final String sClassName = reader.getClassName();
		// Classes whose internal name contains this marker are left as they are, without any log
		// entry.
		if (sClassName.contains("$$EnhancerByMockitoWithCGLIB$$")) {
			return;
		}

		if (RuntimeLogger.isDebugOn()) {
			InstrumentatorHelper.printPrettyCode(_abClazz, sClassName, "original_classes");
			dumpToBinary(sClassName, "bin_classes_original", _abClazz);
		}

		// Decided from the class version and reused for both reader passes, which expand stack map
		// frames only when it is set.
		final boolean computeFrames = ClassWriterUtils.shouldComputeFrames(_info.getClassVersion());
		// The writer is linked to the reader and computes max stack and locals; the finder is
		// handed over for common superclass lookups.
		final ClassWriter writer = ModifiedClassWriter.newWriter(reader, ClassWriter.COMPUTE_MAXS, _classFinder);

		final LineCounter lineCounter = new LineCounter();
		// This first pass only gathers counts; nothing is written to the writer yet.
		reader.accept(lineCounter, computeFrames ? ClassReader.EXPAND_FRAMES : 0);
		final int lineNumbers = lineCounter.getMaxLineNumber();
		final int methodQuantity = lineCounter.getMethodQuantity();
		// A negative maximum means no line number was found. With methods present this is logged
		// as a warning, otherwise as a class without methods, and in both cases the output stays
		// the input.
		if (lineNumbers < 0) {
			if(methodQuantity > 0) {
				RuntimeLogger.warn(MessageFormat.format("Unable to calculate max line number for class: {0}", reader.getClassName()));
			} else {
				RuntimeLogger.debug(MessageFormat.format("Class {0} hasn't methods", reader.getClassName()));
			}
			return;
		}
		// Ids of the ASM scanner are int values (name hash rehashed with the max line).
		final int classId = (int) _info.getData().getClassId();
		RuntimeLogger.debug(MessageFormat.format("Calculated max line number={0}", lineNumbers));
		RuntimeLogger.debug(MessageFormat.format("Instrumenting id: {0} class name: {1}", classId, reader.getClassName()));

		/* instrument class */
		final ClassVisitor visitor = _classInstrumentator.createInstrumentator(writer, reader.getClassName(), classId, lineNumbers, bRuntimeCoverageHandler);
		// The finder is closed even if the pass throws; _output then stays null and the exception
		// propagates to the caller.
		try {
			reader.accept(visitor, computeFrames ? ClassReader.EXPAND_FRAMES : 0);
			_output = writer.toByteArray();
		} finally {
			_classFinder.close();
		}
		dumpToBinary(sClassName, "bin_classes", _output);
	}

	private void dumpToBinary(final String sClassName, final String outputDir, final byte[] binData) {
	}
}
