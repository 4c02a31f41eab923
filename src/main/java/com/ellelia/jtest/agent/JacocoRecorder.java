package com.ellelia.jtest.agent;

import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.jacoco.core.data.ExecutionData;
import org.jacoco.core.data.ExecutionDataWriter;
import org.jacoco.core.data.IExecutionDataVisitor;
import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.internal.data.CRC64;
import org.jacoco.core.runtime.IRuntime;
import org.jacoco.core.runtime.ModifiedSystemClassRuntime;
import org.jacoco.core.runtime.RuntimeData;

/**
 * The JaCoCo mode of the agent ({@code enableJacoco}): classes are instrumented by JaCoCo, each original
 * class is dumped as {@code __dumped_classes__/<internal name>.<class id in 16 hex digits>.class} two
 * levels above the runtime data file (where the coverage readers resolve JaCoCo data), and the execution
 * data goes into the runtime data file.
 */
final class JacocoRecorder implements Supplier<byte[]>
{
  /** The JDK class that holds JaCoCo's runtime data, as JaCoCo's own agent uses it. */
  private static final String _RUNTIME_CLASS = "java/lang/UnknownError"; //$NON-NLS-1$

  private final Instrumenter _instrumenter;
  private final RuntimeData _data;
  private final File _dumpDir;

  private JacocoRecorder( Instrumenter instrumenter, RuntimeData data, File dumpDir )
  {
    _instrumenter = instrumenter;
    _data = data;
    _dumpDir = dumpDir;
  }

  /**
   * @param runtimeDataDir the folder of the runtime data files
   */
  static JacocoRecorder start( Instrumentation instrumentation, File runtimeDataDir ) throws Exception
  {
    IRuntime runtime = ModifiedSystemClassRuntime.createFor(instrumentation, _RUNTIME_CLASS);
    RuntimeData data = new RuntimeData();
    runtime.startup(data);
    File dumpDir = new File(runtimeDataDir.getAbsoluteFile().getParentFile(), "__dumped_classes__"); //$NON-NLS-1$
    dumpDir.mkdirs();
    return new JacocoRecorder(new Instrumenter(runtime), data, dumpDir);
  }

  byte[] instrument( String sClassName, byte[] abClass ) throws IOException
  {
    File dump = new File(_dumpDir, sClassName + "." + String.format("%016x", Long.valueOf(CRC64.classId(abClass))) + ".class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (!dump.isFile()) {
      dump.getParentFile().mkdirs();
      Files.write(dump.toPath(), abClass);
    }
    return _instrumenter.instrument(abClass, sClassName);
  }

  /**
   * The execution data recorded since the last call (the probes are reset; classes without a hit are left
   * out), null when no probe was hit.
   */
  @Override
  public byte[] get()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    final ExecutionDataWriter writer;
    try {
      writer = new ExecutionDataWriter(out);
    } catch (IOException e) {
      RuntimeLogger.error(e);
      return null;
    }
    final boolean[] hit = new boolean[1];
    // written while collected: the collected data objects are the live ones that the reset clears
    _data.collect(new IExecutionDataVisitor() {
      @Override
      public void visitClassExecution( ExecutionData data )
      {
        if (data.hasHits()) {
          hit[0] = true;
          writer.visitClassExecution(data);
        }
      }
    }, writer, true);
    return hit[0] ? out.toByteArray() : null;
  }
}
