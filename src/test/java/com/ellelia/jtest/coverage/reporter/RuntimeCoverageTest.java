package com.ellelia.jtest.coverage.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.coverage.common.RuntimeEventProcessor;
import com.ellelia.jtest.coverage.common.RuntimeEventProcessor.TestCoverageInfo;
import com.ellelia.jtest.instrumentation.core.processors.collector.StaticDataScannerFactory;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.api.IWriter;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.CoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.JacocoBinaryCoverage;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.ManualTestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.ManualTestCaseBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.ManualTestCaseEndMarker;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.instrumentation.reporter.core.CoverageBuilder;
import com.ellelia.jtest.runtime.CoverageStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.ExecutionDataWriter;
import org.jacoco.core.data.SessionInfoStore;
import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.LoggerRuntime;
import org.jacoco.core.runtime.RuntimeData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runtime coverage as the merger reads it after its licence check: metadata from the instrumentation core's scanner,
 * a runtime data file with the hit lines, and the JaCoCo execution data of the same run.
 */
class RuntimeCoverageTest {

  /** The sample: sign(1) runs the first two lines of sign, not the last. */
  public static class Sample {
    public static int sign( int x ) {
      if (x > 0) {
        return 1;
      }
      return -1;
    }
  }

  @TempDir
  Path _tmp;

  @Test
  void runtimeDataAndJacocoExecGiveTheSameCoveredLines() throws Exception {
    byte[] classBytes = readClass(Sample.class);
    IClassData classData = StaticDataScannerFactory.createStaticDataScanner(true).collectDataFor(classBytes, 0).getData();
    TreeSet<Integer> signLines = new TreeSet<>();
    for (IMethodData method : classData.getMethods()) {
      if ("sign".equals(method.getName())) {
        signLines.addAll(method.getExecutableLines());
      }
    }
    assertEquals(3, signLines.size());
    Set<Integer> covered = new TreeSet<>(signLines.headSet(signLines.last()));

    // runtime data file recording the hit lines
    File runtimeFile = _tmp.resolve("runtime_coverage_1.data").toFile();
    IWriter writer = DataFactoryProvider.createAutoEndWriter(runtimeFile, RuntimeDataFactory.RUNTIME_DATA_ID,
        RuntimeDataFactory.RUNTIME_DATA_VERSION);
    for (int line : covered) {
      writer.save(new CoveredLine(classData.getClassId(), line));
    }
    writer.finish();

    RuntimeEventProcessor processor = new RuntimeEventProcessor();
    processor.processFile(runtimeFile, Set.of(classData.getClassId()));
    assertEquals(covered, linesOf(processor, classData.getClassId()));

    // JaCoCo execution data of the same run, with the class dumped as the agent does (the run of the coverage
    // sample, CoverageRunTest, reads such data through the JaCoCo reader directly)
    byte[] exec = runUnderJacoco(classBytes);
    File dumpDir = _tmp.resolve("__dumped_classes__").toFile();
    File dumped = new File(dumpDir, Sample.class.getName().replace('.', '/') + "."
        + String.format("%016x", classData.getClassId()) + ".class");
    dumped.getParentFile().mkdirs();
    Files.write(dumped.toPath(), classBytes);
    // the same execution data inside a runtime data file goes through the JaCoCo reading of the events reader
    File jacocoRuntimeFile = _tmp.resolve("run").resolve("runtime_coverage_2.data").toFile();
    jacocoRuntimeFile.getParentFile().mkdirs();
    IWriter jacocoWriter = DataFactoryProvider.createAutoEndWriter(jacocoRuntimeFile, RuntimeDataFactory.RUNTIME_DATA_ID,
        RuntimeDataFactory.RUNTIME_DATA_VERSION);
    jacocoWriter.save(new JacocoBinaryCoverage(exec));
    jacocoWriter.finish();
    RuntimeEventProcessor jacocoProcessor = new RuntimeEventProcessor();
    jacocoProcessor.processFile(jacocoRuntimeFile, Set.of(classData.getClassId()));
    Set<Integer> readLines = linesOf(jacocoProcessor, classData.getClassId());
    readLines.retainAll(signLines);
    assertEquals(covered, readLines);
  }

  @Test
  void fileOfAnotherKindIsAReadProblem() throws Exception {
    File metadata = _tmp.resolve("metadata.kryo").toFile();
    IWriter writer = DataFactoryProvider.createAutoEndWriter(metadata, "JCMD", 2);
    writer.finish();
    assertThrows(DataFileException.class,
        () -> CoverageBuilder.readRuntimeCoverage(new RuntimeEventProcessor(), metadata, null, Set.of()));
  }

  @Test
  void linesAfterAManualTestCaseEndsGoToTheDefaultTestCase() throws Exception {
    File runtimeFile = _tmp.resolve("runtime_coverage_1.data").toFile();
    IWriter writer = DataFactoryProvider.createAutoEndWriter(runtimeFile, RuntimeDataFactory.RUNTIME_DATA_ID,
        RuntimeDataFactory.RUNTIME_DATA_VERSION);
    writer.save(new ManualTestBeginMarker("checkout"));
    writer.save(new ManualTestCaseBeginMarker("pay"));
    writer.save(new CoveredLine(7L, 10));
    writer.save(new ManualTestCaseEndMarker("pay"));
    writer.save(new CoveredLine(7L, 20));
    writer.finish();

    RuntimeEventProcessor processor = new RuntimeEventProcessor();
    processor.processFile(runtimeFile, Set.of(7L));
    Map<String, Set<Integer>> linesByTestCase = new TreeMap<>();
    for (TestCoverageInfo info : processor.removeTestCoverageInfos(7L)) {
      for (int line : info.getLines()) {
        linesByTestCase.computeIfAbsent(processor.getTestCaseId(info.getTestCaseId()), k -> new TreeSet<>()).add(line);
      }
    }
    assertEquals(Map.of("pay", Set.of(10), "__default__parasoft__", Set.of(20)), linesByTestCase);
  }

  @Test
  void testIdsOfTheSameHashKeepOneKeyEach() throws Exception {
    // "Aa" and "BB" have the same hashCode; both tests cover lines of two classes
    File runtimeFile = _tmp.resolve("runtime_coverage_1.data").toFile();
    IWriter writer = DataFactoryProvider.createAutoEndWriter(runtimeFile, RuntimeDataFactory.RUNTIME_DATA_ID,
        RuntimeDataFactory.RUNTIME_DATA_VERSION);
    for (String sTest : new String[] {"Aa", "BB"}) {
      writer.save(new ManualTestBeginMarker(sTest));
      writer.save(new CoveredLine(1L, 10));
      writer.save(new CoveredLine(2L, 10));
    }
    writer.finish();

    RuntimeEventProcessor processor = new RuntimeEventProcessor();
    processor.processFile(runtimeFile, Set.of(1L, 2L));
    Map<String, Set<Long>> keysByTest = new HashMap<>();
    for (long classId : new long[] {1L, 2L}) {
      for (TestCoverageInfo info : processor.removeTestCoverageInfos(classId)) {
        keysByTest.computeIfAbsent(processor.getTestId(info.getTestId()), k -> new HashSet<>()).add(info.getTestId());
      }
    }
    assertEquals(1, keysByTest.get("Aa").size(), keysByTest.toString());
    assertEquals(1, keysByTest.get("BB").size(), keysByTest.toString());
  }

  private static Set<Integer> linesOf( RuntimeEventProcessor processor, long classId ) {
    Set<Integer> lines = new TreeSet<>();
    for (TestCoverageInfo info : processor.removeTestCoverageInfos(classId)) {
      for (int line : info.getLines()) {
        lines.add(line);
      }
    }
    return lines;
  }

  private static byte[] readClass( Class<?> cls ) throws Exception {
    try (InputStream in = cls.getClassLoader().getResourceAsStream(cls.getName().replace('.', '/') + ".class")) {
      return in.readAllBytes();
    }
  }

  private static byte[] runUnderJacoco( byte[] classBytes ) throws Exception {
    LoggerRuntime runtime = new LoggerRuntime();
    RuntimeData data = new RuntimeData();
    runtime.startup(data);
    byte[] instrumented = new Instrumenter(runtime).instrument(classBytes, Sample.class.getName());
    ClassLoader loader = new ClassLoader(RuntimeCoverageTest.class.getClassLoader()) {
      @Override
      protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException {
        if (name.equals(Sample.class.getName())) {
          return defineClass(name, instrumented, 0, instrumented.length);
        }
        return super.loadClass(name, resolve);
      }
    };
    loader.loadClass(Sample.class.getName()).getMethod("sign", int.class).invoke(null, 1);
    ExecutionDataStore store = new ExecutionDataStore();
    data.collect(store, new SessionInfoStore(), false);
    runtime.shutdown();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExecutionDataWriter execWriter = new ExecutionDataWriter(out);
    store.accept(execWriter);
    return out.toByteArray();
  }

  @Test
  void aClassAskingAgainWithMoreLinesSendsCachedArraysToTheBiggerOne() {
    // instrumented code keeps its array while its sequence equals the storage's
    int iClassId = "RuntimeCoverageTest$Reloaded".hashCode();
    CoverageStorage.getCoverageArrayImpl(iClassId, 2);
    int iCachedSequence = CoverageStorage.__sequenceNumber;
    // the class loaded again in a bigger version
    boolean[] bigger = CoverageStorage.getCoverageArrayImpl(iClassId, 4);
    assertNotEquals(iCachedSequence, CoverageStorage.__sequenceNumber);
    assertSame(bigger, CoverageStorage.getCoverageArrayImpl(iClassId, 2));
  }
}
