/*
 * Coverage instrumentator: it records metadata for each class, and it may also rewrite the class
 * bytes through a chain of processors. newInstance picks the writer from the configured tasks.
 * With COLLECT_METADATA it uses a metadata writer; otherwise it uses an instrumentation-data
 * writer, which is a no-op when no runtime directory is set. newInstance also adds a LineProcessor
 * only when INSTRUMENT_CLASSES is requested and that processor initializes. processClass scans the
 * class, rejects the impacted-test suite classes and unsupported interfaces, saves the data, and
 * then runs the processors in list order. finish closes the processors before the writer.
 */
package zenvador.com.parasoft.instrumentation.core.main;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.api.ImpactedTestsTransformationException;
import zenvador.com.parasoft.instrumentation.core.api.InterfaceTransformationException;
import zenvador.com.parasoft.instrumentation.core.api.TransformationException;
import zenvador.com.parasoft.instrumentation.core.internal.api.IProcessor;
import zenvador.com.parasoft.instrumentation.core.internal.api.InstrumentationConfiguration;
import zenvador.com.parasoft.instrumentation.core.internal.api.InstrumentationConfiguration.TASK;
import zenvador.com.parasoft.instrumentation.core.processors.line.LineProcessor;
import zenvador.com.parasoft.instrumentation.core.util.InstrumentatorHelper;
import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.api.IInstrumentationData;
import zenvador.com.parasoft.instrumentation.data.api.ISerializableData;
import zenvador.com.parasoft.instrumentation.data.api.IWriter;
import zenvador.com.parasoft.instrumentation.data.implementation.InstrumentationData;
import zenvador.com.parasoft.instrumentation.data.util.DataFactoryProvider;
import zenvador.com.parasoft.instrumentation.util.FileUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

@SuppressWarnings("unchecked")
public class CoreInstrumentator extends AbstractInstrumentator {
    private final MetadataScanner _metadataScanner;
    /**
     * Processors run in this list's order, and each one receives the bytes kept from the previous
     * step.
     */
    private final List<IProcessor> _visitors = new ArrayList<IProcessor>();
    /**
     * Either the metadata writer or the instrumentation-data writer; selfcheck rejects a null
     * writer only when COLLECT_METADATA is requested.
     */
    private final IWriter<IClassData> _writer;

    /**
     * Class names starting with any of these prefixes are refused by processClass.
     */
    private static final List<String> PARASOFT_IMPACTED_IGNORED_FILES = new ArrayList<String>(Arrays.asList("ParasoftImpactedTestSuite", "ParasoftImpactedTestSuiteRunner"));
  
    CoreInstrumentator(InstrumentationConfiguration configuration, MetadataScanner metadataScanner, IWriter<IClassData> writer, List<IProcessor> processors) {
    	super(configuration);

        _metadataScanner = metadataScanner;
        _writer = writer;
        _visitors.addAll(processors);    
    }

    /**
     * This method MUST CLEARLY DEFINE ORDER OF PROCESSORS!!!
     */
    public static AbstractInstrumentator newInstance(final InstrumentationConfiguration configuration) {
        // When JaCoCo is enabled together with class instrumentation, this instrumentator does no
        // work at all, just as when coverage is skipped.
        if (AbstractInstrumentator.skipCoverage() || (configuration.isJacocoEnabled() && configuration.isInstrumentClasses())) {
        	return new AbstractInstrumentator.BlankInstrumentator(configuration);
        }
        IWriter writer = null;
        if (configuration.getTasks().contains(TASK.COLLECT_METADATA)) {
            // The format tag differs between Jacoco and plain metadata output.
            writer = DataFactoryProvider.createAutoEndWriter(configuration.getMetadata(), configuration.isJacocoEnabled() ? "JCMD" : "CMD", 2);
        } else {
            writer = createInstrumentationDataWriter(configuration.getRuntimeData());
        }

        final List<IProcessor> visitors = new ArrayList<IProcessor>();

        if (configuration.getTasks().contains(TASK.INSTRUMENT_CLASSES)) {
            final LineProcessor line = new LineProcessor();
            // A LineProcessor whose init fails is left out. When INSTRUMENT_CLASSES is requested,
            // that leaves the list empty, and init() then reports failure.
            final boolean initialized = line.init(configuration);
            if (initialized) {
                visitors.add(line);
            }
        }

        return new CoreInstrumentator(configuration, new MetadataScanner(configuration.isJacocoEnabled()), writer, visitors);
    }

    @Override
    public void finish() {
        for (IProcessor processor : _visitors) {
            processor.finish();
        }

        DataHandler.finish(_writer);
    }

    @Override
    public boolean init() {
        final boolean passed = selfcheck();

        if (passed) {
            return true;
        }

        return false;
    }


    public byte[] processClass(@Nonnull final byte[] clazz, @Nonnull File file) throws TransformationException {
        // The hash for the class is derived from its file by DataHandler before the usual
        // processing.
        final int fileNameHashCode = DataHandler.getFileHashCode(file);
        return processClass(clazz, fileNameHashCode);
    }

    @Override
    public byte[] processClass(@Nonnull final byte[] clazz, int classNameHash) throws TransformationException {
        final ICollectedInfo info =_metadataScanner.scan(clazz, classNameHash);
        final IClassData data = info.getData();
        String sClassName = data != null ? data.getClassName() : null;
        // The impacted-test check runs before the interface checks, so those classes are refused
        // even when they are interfaces.
        if (sClassName != null && this.isImpactedTests(sClassName)) {
        	throw new ImpactedTestsTransformationException();
        }
        if (info.isInterface()) {
            if (data == null || sClassName == null) {
                throw new InterfaceTransformationException("Unknown interface cannot be instrumented");
            }
            // Class file version 52 is Java 8; interfaces in older class files are refused with
            // this message.
            if (info.getClassVersion() < 52) {
                throw new InterfaceTransformationException("" + sClassName + " interface is compiled by Java version lower than 1.8, which is not supported");
            }
        }
        // Data is saved before instrument is called, so metadata is recorded even when
        // INSTRUMENT_CLASSES is absent and no bytes are returned.
        if (_writer != null) {
            _writer.save(data);
        }

        return instrument(clazz, info);
    }

	private boolean isImpactedTests(String className) {
        for (String impactedFileName : PARASOFT_IMPACTED_IGNORED_FILES) {
			// This is a prefix match, so a name that merely starts with one of the entries, such
			// as one ending in "Runner", also matches.
			if (className.startsWith(impactedFileName)) {
				return true;
			}
		}
        
		return false;
	}

	@Nullable
    private byte[] instrument(@Nonnull final byte[] clazz, final ICollectedInfo info) {
        // Returns null when instrumentation is not a requested task.
        if (!_configuration.getTasks().contains(TASK.INSTRUMENT_CLASSES)) {
            return null;
        }

        byte[] instrumentedClazz = clazz;
        // Only bytes from Java files are verified; for other input, each processor's output is
        // taken as is.
        boolean shouldVerify = info.isJavaFile();

        for (IProcessor visitor : _visitors) {
            byte[] temporaryCode = visitor.process(instrumentedClazz, info);

            if (!shouldVerify) {
                instrumentedClazz = temporaryCode;
                continue;
            }

            // A null result means the processor made no change, so the previous bytes are kept.
            if (temporaryCode == null) {
                RuntimeLogger.debug(MessageFormat.format("ClassId={0} is not modified", info.getData().getClassId()));
                continue;
            }

            // If verification fails, instrumentedClazz keeps its previous value, so the bad output
            // is dropped. Later processors still run on the kept bytes.
            try {
                DataHandler.verifyBytecode(temporaryCode);
                instrumentedClazz = temporaryCode;
                RuntimeLogger.debug(MessageFormat.format("ClassId={0} positively verified", info.getData().getClassId()));
            } catch (Throwable t) {
                try {
                    RuntimeLogger.warn("Class verification failed, rechecking the original bytecode");
                    // Rechecking the original tells the two failures apart. If the original
                    // verifies, the processor is at fault, which is logged as an error and also
                    // printed to standard output. If the original fails too, only warnings are
                    // logged.
                    DataHandler.verifyBytecode(clazz);
                    RuntimeLogger.debug(MessageFormat.format("ClassId={0} The original bytecode positively verified", info.getData().getClassId()));

                    StringBuilder sb = new StringBuilder();
                    sb.append("Jtest: > Processor failed: " + visitor.getName());
                    sb.append(getClassInfo(info));
                    RuntimeLogger.error(sb.toString());
                    RuntimeLogger.error(t);

                    System.out.println(sb.toString());
                    t.printStackTrace(System.out);
                } catch (Throwable th) {
                    RuntimeLogger.warn("Verification of original bytecode failed:");
                    RuntimeLogger.warn(getClassInfo(info));
                    RuntimeLogger.warn(th);
                }
            }
        }

        if (RuntimeLogger.isDebugOn()) {
            // Debug mode dumps the final bytes, whether or not any processor changed them.
            InstrumentatorHelper.printInstrumentedCode(instrumentedClazz, info.getData().getClassName());
        }

        return instrumentedClazz;
    }

    /**
     * Builds multi-line text for the log; inner classes and the source file name are added only
     * when they are non-null.
     */
    protected String getClassInfo(ICollectedInfo collectedInfo) {
        IClassData data = collectedInfo.getData();
        StringBuilder sb = new StringBuilder();
        sb.append("Instrumented class info:");
        sb.append("\nname=");
        sb.append(data.getClassName());
        sb.append("\nclassId=");
        sb.append(data.getClassId());
        sb.append("\nclassVersion=");
        sb.append(collectedInfo.getClassVersion());
        if (data.getInnerClasses() != null) {
            sb.append("\ninner classes=");
            sb.append(data.getInnerClasses());
        }
        if (data.getSourceFileName() != null) {
            sb.append("\nsourceFileName=");
            sb.append(data.getSourceFileName());
        }
        return sb.toString();
    }

    /**
     * Fails when a requested task lacks its part: COLLECT_METADATA with no writer, or
     * INSTRUMENT_CLASSES with no processors.
     */
    private boolean selfcheck() {
        if (_configuration.getTasks().contains(TASK.COLLECT_METADATA) && _writer == null) {
            return false;
        }

        if (_configuration.getTasks().contains(TASK.INSTRUMENT_CLASSES) && _visitors.size() == 0) {
            return false;
        }

        return true;
    }

    private static IWriter createInstrumentationDataWriter(File runtimeData) {
        if (runtimeData == null) {
            // With no runtime directory, saves are discarded, and init always succeeds.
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
        // The directory is created before the data file is chosen inside it.
        runtimeData.mkdirs();

    	final File instrumentationData = FileUtil.getAnotherIfExists(new File(runtimeData, "instrumentation.data"));
        final IWriter<IInstrumentationData> writer = DataFactoryProvider.createAutoEndWriter(instrumentationData, "CID", 2);

        // Wraps the underlying writer so that each IClassData is saved as an InstrumentationData;
        // init and finish are passed straight through.
        return new IWriter<IClassData>() {
            public boolean init() {
                return writer.init();
            }

            public void finish() {
                writer.finish();
            }

            public void save(IClassData classData) {
                writer.save(new InstrumentationData(classData));
            }
        };
    }

}
