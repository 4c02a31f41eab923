/*
 * Drives instrumentation of one class at a time: the metadata scanner turns the bytes into
 * collected info, the writer saves the class data, and unless the class is an interface the
 * configured processors run in order, each receiving the previous output. The configuration's
 * tasks decide both which writer is built and whether a processor is added. init should be checked
 * before use, since it fails when instrumentation is requested without a processor. finish closes
 * every processor and then the writer.
 */
package shaded.com.parasoft.instrumentation.core.main;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import shaded.com.parasoft.instrumentation.core.api.ICollectedInfo;
import shaded.com.parasoft.instrumentation.core.api.IInstrumentator;
import shaded.com.parasoft.instrumentation.core.api.IProcessor;
import shaded.com.parasoft.instrumentation.core.api.InstrumentationConfiguration;
import shaded.com.parasoft.instrumentation.core.processors.line.LineProcessor;
import shaded.com.parasoft.instrumentation.core.util.InstrumentatorHelper;
import shaded.com.parasoft.instrumentation.data.api.DataFactoryProvider;
import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.com.parasoft.instrumentation.data.api.IInstrumentationData;
import shaded.com.parasoft.instrumentation.data.api.ISerializableData;
import shaded.com.parasoft.instrumentation.data.api.IWriter;
import shaded.com.parasoft.instrumentation.data.implementation.InstrumentationData;
import shaded.com.parasoft.instrumentation.util.FileUtil;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

/**
 * Main class for byte code instrumentation.
 */
public class CoreInstrumentator implements IInstrumentator
{

  private final InstrumentationConfiguration _configuration;

  private final MetadataScanner _metadataScanner;

  /**
   * Processors in run order; only those whose init succeeded are added.
   */
  private final List<IProcessor> _visitors = new ArrayList<IProcessor>();

  private final IWriter<IClassData> _writer;

  CoreInstrumentator( InstrumentationConfiguration configuration, MetadataScanner metadataScanner,
      IWriter<IClassData> writer, List<IProcessor> processors)
  {
    _configuration = configuration;
    _metadataScanner = metadataScanner;
    _writer = writer;
    _visitors.addAll(processors);
  }

  public static CoreInstrumentator newInstance( InstrumentationConfiguration configuration )
  {
    IWriter writer = null;
    // With TASK.ALL both tasks are present, so this branch wins and data goes to the metadata file
    // rather than the runtime data directory; only an instrument-only configuration uses the
    // runtime writer.
    if (configuration.getTasks().contains(InstrumentationConfiguration.TASK.COLLECT_METADATA))
    {
      writer = DataFactoryProvider.createAutoEndWriter(configuration.getMetadata());
    } else
    {
      writer = createInstrumentationDataWriter(configuration.getRuntimeData());
    }
    List<IProcessor> visitors = new ArrayList<IProcessor>();

    if (configuration.getTasks().contains(InstrumentationConfiguration.TASK.INSTRUMENT_CLASSES))
    {
      LineProcessor line = new LineProcessor();
      
      // A line processor whose init fails is dropped, which leaves the list empty so that
      // selfcheck reports false.
      boolean initialized = line.init(configuration);
      if (initialized)
      {
        visitors.add(line);
      }
    }

    return new CoreInstrumentator(configuration, new MetadataScanner(), writer, visitors);
  }

  public void finish()
  {
    for (IProcessor processor : _visitors)
    {
      processor.finish();
    }

    DataHandler.finish(_writer);

  }

  public boolean init() {
    return selfcheck();
  }

  public byte[] processClass( @Nonnull byte[] abClazz, @Nonnull File file )
  {
    // The class id is the hash code of the file's absolute path string, so the same path gives the
    // same id on every call.
    return processClass(abClazz, DataHandler.getFileHashCode(file));
  }

  public byte[] processClass( @Nonnull byte[] abClazz, int classId )
  {
    ICollectedInfo info = _metadataScanner.scan(abClazz, classId);
    // Class data is saved before the interface check, so interfaces are still recorded even though
    // no bytes are returned for them.
    _writer.save(info.getData());

    if (info.isInterface())
    {
      return null;
    }
    
    return instrument(abClazz, info, classId);
  }

  public InstrumentationConfiguration getConfiguration()
  {
    return _configuration;
  }

  @Nullable
  private byte[] instrument( @Nonnull byte[] originalBytecode, ICollectedInfo info, int classId )
  {
    // Metadata-only configurations return null here, meaning no instrumented bytes.
    if (!_configuration.getTasks().contains(InstrumentationConfiguration.TASK.INSTRUMENT_CLASSES))
    {
      return null;
    }

    byte[] instrumentedClazz = originalBytecode;
    // Only classes that came from the file scanning stage have each processor result verified.
    boolean shouldVerify = info.isJavaFile();
    for (IProcessor visitor : _visitors)
    {
      byte[] temporaryCode = visitor.process(instrumentedClazz, info, classId);
      if (shouldVerify)
      {
        // A null result is logged and skipped, which leaves the current bytes for the next
        // processor.
        if (temporaryCode == null)
        {
          RuntimeLogger.debug(MessageFormat.format("ClassId={0} is not modified", classId)); //$NON-NLS-1$
          continue;
        }

        try
        {
          // Verification throws on invalid bytecode; the failing result is then discarded and the
          // bytes from before this processor are kept, so the remaining processors still run.
          DataHandler.verifyBytecode(temporaryCode);
          instrumentedClazz = temporaryCode;
          RuntimeLogger.debug(MessageFormat.format("ClassId={0} positively verified", classId)); //$NON-NLS-1$
        } catch (Throwable t)
        {
          System.out.println("Jtest: > Processor failed: " + visitor.getName()); //$NON-NLS-1$
          System.out.println("Jtest: > " + t.getMessage()); //$NON-NLS-1$
          t.printStackTrace(System.out);
        }
      } else
      {
        instrumentedClazz = temporaryCode;
      }
    }

    if (RuntimeLogger.isDebugOn())
    {
      InstrumentatorHelper.printInstrumentedCode(instrumentedClazz, info.getData().getClassName());
    }

    return instrumentedClazz;
  }

  /**
   * @return true if instrumentations could be executed
   */
  private boolean selfcheck()
  {
    // Fails when metadata collection is requested but no writer exists, or when instrumentation is
    // requested but no processor was added.
    if (_configuration.getTasks().contains(InstrumentationConfiguration.TASK.COLLECT_METADATA)
        && (_writer == null) ) {
      return false;
    }
    if (_configuration.getTasks().contains(InstrumentationConfiguration.TASK.INSTRUMENT_CLASSES))
    {
      if (_visitors.size() == 0)
      {
        return false;
      }

    }
    return true;
  }

  /**
   * @param runtimeData
   *          directory for instrumentation data, may be null
   * @return writer saving instrumentation data, or a no-op writer if no
   *         directory is given
   */
  private static IWriter createInstrumentationDataWriter( File runtimeData )
  {
    // Without a runtime directory instrumentation data is dropped: init succeeds, and save and
    // finish do nothing.
    if (runtimeData == null)
    {
      // no-op writer
      return new IWriter() {

        @Override
        public boolean init() {
          return true;
        }

        @Override
        public void finish()
        {

        }

        @Override
        public void save( ISerializableData data )
        {

        }
      };

    }

    runtimeData.mkdirs();

    File instrumentationData = new File(runtimeData, "instrumentation.data"); //$NON-NLS-1$

    // The chosen file is passed through FileUtil.getAnotherIfExists before the writer is created.
    instrumentationData = FileUtil.getAnotherIfExists(instrumentationData);

    final IWriter<IInstrumentationData> writer = DataFactoryProvider.createAutoEndWriter(instrumentationData);
    return new IWriter<IClassData>() {

          @Override
          public boolean init() {
            return writer.init();
          }

          @Override
          public void finish() {
            writer.finish();
          }

          @Override
          public void save( IClassData classData )
          {
            // Each class data is wrapped in InstrumentationData so the instrumentation data writer
            // can store it.
            writer.save(new InstrumentationData(classData));
          }
        };
  }
}
