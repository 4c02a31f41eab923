package com.ellelia.jtest.runtime;

import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.execution.runtime.api.IRuntimeNames;
import com.ellelia.jtest.instrumentation.data.api.ISerializableData;
import com.ellelia.jtest.instrumentation.data.api.IWriter;
import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.CoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.JacocoBinaryCoverage;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.LifecycleMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.RuntimeTestInfo;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.TestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.TestEndMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.TestSkippedMarker;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

/**
 * The runtime of one test JVM: it writes the line hits of the instrumented classes (or, in JaCoCo mode,
 * JaCoCo's execution data) and the test markers into a runtime data file (runtime_coverage_N.data in the
 * runtime data folder, events as RuntimeDataFactory describes), and the test events of the listeners into
 * the test-info folder. The file is opened with the first event, and everything is written out when the
 * JVM ends.
 */
public final class RuntimeData
{
  private static volatile RuntimeData _instance = null;

  private final File _runtimeDataDir;
  private final boolean _bAssociateTests;
  private final TestEventsWriter _testEvents;
  private IWriter<ISerializableData> _writer = null;
  private boolean _bFinished = false;
  /** In JaCoCo mode: the execution data (exec format) recorded since the last call, null when none. */
  private Supplier<byte[]> _jacocoExecData = null;

  private RuntimeData( File runtimeDataDir, boolean bAssociateTests, File testInfoDir )
  {
    _runtimeDataDir = runtimeDataDir;
    _bAssociateTests = bAssociateTests;
    _testEvents = testInfoDir == null ? null : new TestEventsWriter(testInfoDir);
  }

  /**
   * Starts the runtime once per JVM and writes its data when the JVM ends.
   *
   * @param runtimeDataDir folder of the runtime data file, null when no coverage is collected
   * @param bAssociateTests whether test markers go into the runtime data, so that lines are told apart by test
   * @param testInfoDir folder of the test events, null when none are collected
   */
  public static synchronized RuntimeData start( File runtimeDataDir, boolean bAssociateTests, File testInfoDir )
  {
    if (_instance == null) {
      final RuntimeData runtimeData = new RuntimeData(runtimeDataDir, bAssociateTests, testInfoDir);
      Runtime.getRuntime().addShutdownHook(new Thread("coverage runtime data writer") { //$NON-NLS-1$
        @Override
        public void run()
        {
          runtimeData.finish();
        }
      });
      _instance = runtimeData;
    }
    return _instance;
  }

  /**
   * @return the runtime, null when no agent started it
   */
  public static RuntimeData getInstance()
  {
    return _instance;
  }

  public TestEventsWriter getTestEvents()
  {
    return _testEvents;
  }

  /**
   * In JaCoCo mode the classes record their lines into JaCoCo's runtime; its execution data is written
   * wherever the runtime's own line hits are.
   */
  public synchronized void setJacocoExecData( Supplier<byte[]> jacocoExecData )
  {
    _jacocoExecData = jacocoExecData;
  }

  public void testBegin( String sTestId, ETestingFrameworkID frameworkID )
  {
    marker(new TestBeginMarker(sTestId, frameworkID));
  }

  public void testEnd( String sTestId )
  {
    marker(new TestEndMarker(sTestId));
  }

  public void testSkipped( String sTestId )
  {
    marker(new TestSkippedMarker(sTestId));
  }

  /**
   * An event of the instrumented test classes: {@code eventType} is the id of its EventType, the
   * argument the test id (TEST_BEGIN) or the test class id (RUNTIME_TEST_INFO).
   */
  void traceEvent( int eventType, Object argument )
  {
    if (eventType == EventType.TEST_BEGIN.getEventId()) {
      marker(new TestBeginMarker(String.valueOf(argument), ETestingFrameworkID.UNKNOWN));
    } else if (eventType == EventType.RUNTIME_TEST_INFO.getEventId() && argument instanceof Integer) {
      marker(new RuntimeTestInfo(((Integer)argument).longValue()));
    } else if (eventType == EventType.BEFORE_BEGIN.getEventId()) {
      marker(new LifecycleMarker(EventType.BEFORE_BEGIN));
    } else if (eventType == EventType.AFTER_BEGIN.getEventId()) {
      marker(new LifecycleMarker(EventType.AFTER_BEGIN));
    } else if (eventType == EventType.AFTER_CLASS_BEGIN.getEventId()) {
      marker(new LifecycleMarker(EventType.AFTER_CLASS_BEGIN));
    }
  }

  /**
   * The lines hit so far belong to what ran before the marker, so they are written first.
   */
  private synchronized void marker( IRuntimeEvent event )
  {
    if (!_bAssociateTests) {
      return;
    }
    writeHits();
    save(event);
  }

  /**
   * Writes out what is pending and closes the files; later events are dropped.
   */
  public synchronized void finish()
  {
    if (_bFinished) {
      return;
    }
    writeHits();
    _bFinished = true;
    if (_writer != null) {
      _writer.finish();
      _writer = null;
    }
  }

  private void writeHits()
  {
    CoverageStorage.drainHits(new CoverageStorage.ILineConsumer() {
      @Override
      public void lineHit( int classId, int line )
      {
        // the class ids of the metadata are the int ids widened to long
        save(new CoveredLine(classId, line));
      }
    });
    byte[] abExecData = _jacocoExecData == null ? null : _jacocoExecData.get();
    if (abExecData != null) {
      save(new JacocoBinaryCoverage(abExecData));
    }
  }

  private void save( ISerializableData data )
  {
    if (_bFinished || _runtimeDataDir == null) {
      return;
    }
    if (_writer == null) {
      _writer = openWriter();
      if (_writer == null) {
        _bFinished = true;
        return;
      }
    }
    _writer.save(data);
  }

  @SuppressWarnings("unchecked")
  private IWriter<ISerializableData> openWriter()
  {
    _runtimeDataDir.mkdirs();
    for (int i = 1; i < Integer.MAX_VALUE; i++) {
      File file = new File(_runtimeDataDir, IRuntimeNames.DEFAULT_RUNTIME_PREFIX + i + IAgentConsts.DEFAULT_RUNTIME_COVERAGE_EXTENSION);
      try {
        // claimed atomically, so test JVMs running side by side write files of their own
        if (file.createNewFile()) {
          RuntimeLogger.info("Runtime data file: " + file.getAbsolutePath()); //$NON-NLS-1$
          return DataFactoryProvider.createAutoEndWriter(file, RuntimeDataFactory.RUNTIME_DATA_ID,
              RuntimeDataFactory.RUNTIME_DATA_VERSION);
        }
      } catch (IOException e) {
        RuntimeLogger.error("Cannot create the runtime data file " + file.getAbsolutePath() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        return null;
      }
    }
    return null;
  }
}
