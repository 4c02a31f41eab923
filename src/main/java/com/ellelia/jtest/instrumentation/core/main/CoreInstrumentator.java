package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.api.ImpactedTestsTransformationException;
import com.ellelia.jtest.instrumentation.core.api.InterfaceTransformationException;
import com.ellelia.jtest.instrumentation.core.api.TransformationException;
import com.ellelia.jtest.instrumentation.core.internal.api.IProcessor;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration.TASK;
import com.ellelia.jtest.instrumentation.core.processors.line.LineProcessor;
import com.ellelia.jtest.instrumentation.core.util.InstrumentatorHelper;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IInstrumentationData;
import com.ellelia.jtest.instrumentation.data.api.ISerializableData;
import com.ellelia.jtest.instrumentation.data.api.IWriter;
import com.ellelia.jtest.instrumentation.data.implementation.InstrumentationData;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.objectweb.asm.Opcodes;

/**
 * It allows to process content of class files and extracts data during
 * instrumentation. The collected data is stored by the associated
 * {@link IWriter}, which is finished in {@link #finish()}.
 * 
 */
public class CoreInstrumentator implements IInstrumentator {

	private final InstrumentationConfiguration _configuration;
	private final MetadataScanner _metadataScanner;
	private final List<IProcessor> _visitors = new ArrayList<IProcessor>();
	private final IWriter<IClassData> _writer;
	/**
	 * The match is by prefix, so any class name that begins with one of these entries is refused.
	 */
	private static final List<String> PARASOFT_IMPACTED_IGNORED_FILES = new ArrayList<String>(Arrays.asList("ParasoftImpactedTestSuite", "ParasoftImpactedTestSuiteRunner"));

	CoreInstrumentator(InstrumentationConfiguration configuration, MetadataScanner metadataScanner,
			IWriter<IClassData> writer, List<IProcessor> processors) {
		_configuration = configuration;
		_metadataScanner = metadataScanner;
		_writer = writer;
		_visitors.addAll(processors);
	}

	/**
	 * Creates collectors and instrumentation processors based on configuration.
	 * Callers have to check if tasks for which this processor instance is
	 * initialized, match required tasks.
	 * 
	 * @param configuration the configuration deciding the writer and processors
	 * @return new instance of processor
	 */
	public static CoreInstrumentator newInstance(InstrumentationConfiguration configuration) {

		// When both tasks are set, as with TASK.ALL, the metadata writer is chosen and no
		// instrumentation.data file is written.
		IWriter writer = null;
		if(configuration.getTasks().contains(TASK.COLLECT_METADATA)) {
			writer = DataFactoryProvider.createAutoEndWriter(configuration.getMetadata(), configuration.isJacocoEnabled() ? "JCMD" : "CMD", 2);
		} else {
			writer = createInstrumentationDataWriter(configuration.getRuntimeData());
		}
		
		List<IProcessor> visitors = new ArrayList<IProcessor>();
		// LineProcessor is kept only if its init succeeds. Otherwise the processor list stays
		// empty, and init() returns false for the instrumentation task.
		if(configuration.getTasks().contains(TASK.INSTRUMENT_CLASSES)) {			
			LineProcessor line = new LineProcessor();
			boolean initialized = line.init(configuration);
			if (initialized) {
				visitors.add(line);
			}
		}

		return new CoreInstrumentator(configuration, new MetadataScanner(configuration.isJacocoEnabled()), writer, visitors);
	}

	/**
	 * Processors are finished before the writer is finished.
	 */
	public void finish() {
		for (IProcessor processor : _visitors) {
			processor.finish();
		}
		DataHandler.finish(_writer);
	}

	/**
	 * Returns false when the instrumentation cannot be performed based on the
	 * configuration.
	 * 
	 * @return a value indicating whether instrumentation can proceed
	 */
	public boolean init() {
		return selfcheck();
	}

	/**
	 * Extracts data in {@code clazz} and instruments as specified. The
	 * collected data is stored by associated {@link IWriter}.
	 * 
	 * @param clazz the bytecode to be processed
	 * @param file the file name which contains the bytecode
	 * @return instrumentation of specified bytecode or {@code null} if nothing
	 *         is instrumented
	 */
	public byte[] processClass(@Nonnull byte[] clazz, @Nonnull File file) throws TransformationException {
		// The hash comes from the absolute path, so relative spellings of one file map to the same
		// value. Different paths can still collide under String.hashCode.
		return processClass(clazz, DataHandler.getFileHashCode(file));
	}

	/**
	 * Extracts data in {@code clazz} and instruments as specified. The
	 * collected data is stored by associated {@link IWriter}.
	 * 
	 * @param clazz the bytecode to be processed
	 * @param classNameHash file name association
	 * @return instrumentation of specified bytecode or {@code null} if nothing
	 *         is instrumented
	 */
	public byte[] processClass(@Nonnull byte[] clazz, int classNameHash)
			throws TransformationException {
		// collect info
		ICollectedInfo info = _metadataScanner.scan(clazz, classNameHash);
		IClassData data = info.getData();
		String className = data == null ? null : data.getClassName();
		// This check runs before save, so refused classes leave no record in the writer.
		if(className != null && isImpactedTests(className)) {
			throw new ImpactedTestsTransformationException();
		}
		// interfaces are only accepted when compiled for Java 8 or later
		if(info.isInterface()) {
			if(data == null || className == null) {
				throw new InterfaceTransformationException("Unknown interface cannot be instrumented");
			}
			// Class-file major version 52 is the version emitted by Java 8.
			if(info.getClassVersion() < Opcodes.V1_8){
				throw new InterfaceTransformationException(className + " interface is compiled by Java version lower than 1.8, which is not supported");
			}
		}
		// Data is saved before instrumenting. It is recorded even when instrumentation is off or a
		// processor fails.
		_writer.save(data);

		// instrument according to settings in configuration
		return instrument(clazz, info);
	}

	private boolean isImpactedTests(String className) {
		for (String impactedFileName : PARASOFT_IMPACTED_IGNORED_FILES) {
			if(className.startsWith(impactedFileName)) {
				return true;
			}
		}
		return false;
	}

	public InstrumentationConfiguration getConfiguration() {
		return _configuration;
	}

	@Nullable
	private byte[] instrument(@Nonnull byte[] clazz, ICollectedInfo info) {
		// With the metadata task alone, nothing is instrumented and null is returned.
		if(!_configuration.getTasks().contains(TASK.INSTRUMENT_CLASSES)) {
			return null;
		}

		byte[] instrumentedClazz = clazz;
		

		// Output is verified only when info.isJavaFile() is true. Otherwise each processor's
		// result replaces the current bytes unchecked, including a null result.
		boolean shouldVerify = info.isJavaFile();
		for (IProcessor visitor : _visitors) {
			byte[] temporaryCode = visitor.process(instrumentedClazz, info);
			if(shouldVerify){
				if(temporaryCode == null){
					RuntimeLogger.debug(MessageFormat.format("ClassId={0} is not modified",
							info.getData().getClassId()));
					// A null result skips this processor, and the previous bytes pass to the next
					// one.
					continue;
				}
				try {
					DataHandler.verifyBytecode(temporaryCode);
					instrumentedClazz = temporaryCode;
					RuntimeLogger.debug(MessageFormat.format("ClassId={0} positively verified",
							info.getData().getClassId()));
				} catch (Throwable t) {
					System.out.println("Jtest: > Processor failed: " + visitor.getName());
					System.out.println("Jtest: > " + t.getMessage());
					t.printStackTrace(System.out);
				}
			} else {
				instrumentedClazz = temporaryCode;
			}
		}
		if (RuntimeLogger.isDebugOn()) {
			InstrumentatorHelper.printInstrumentedCode(instrumentedClazz, info.getData().getClassName()); 
		}

		return instrumentedClazz;
	}

	/**
	 * Fails when metadata collection has no writer, or when instrumentation has no processor that
	 * initialized.
	 */
	private boolean selfcheck() {
		if(_configuration.getTasks().contains(TASK.COLLECT_METADATA)) {
			if(_writer == null) {
				return false;
			}
		}
		if(_configuration.getTasks().contains(TASK.INSTRUMENT_CLASSES)) {
			if(_visitors.size() == 0) {
				return false;
			}
		}
		return true;
	}

	private static IWriter createInstrumentationDataWriter(File runtimeData) {
		// Without a runtime data directory, saved class data is silently dropped.
		if (runtimeData == null) {
			return new IWriter() {
				public boolean init() {
					return true;
				}
				public void finish() {
				}
				public void save(ISerializableData data) {
				}
				
			};
		}
		
		// The directory is created, and the file name is passed through
		// FileUtil.getAnotherIfExists before the writer opens it.
		runtimeData.mkdirs();
		File instrumentationData = FileUtil.getAnotherIfExists(new File(runtimeData, "instrumentation.data"));
		final IWriter<IInstrumentationData> writer = DataFactoryProvider.createAutoEndWriter(instrumentationData, "CID", 2);

		return new IWriter<IClassData>() {

			public boolean init() {
				return writer.init();
			}

			public void finish() {
				writer.finish();
			}

			// Each IClassData is wrapped in an InstrumentationData before it reaches the
			// underlying writer.
			public void save(IClassData classData) {
				writer.save(new InstrumentationData(classData));
			}
		};
	}
}
