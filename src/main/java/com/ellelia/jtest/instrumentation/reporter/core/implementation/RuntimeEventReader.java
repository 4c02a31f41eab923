/*
 * Reads a stream of runtime events and hands each covered line to an IRuntimeEventReaderListener,
 * tagged with the current test id and test case id. Begin and end markers for tests, manual tests
 * and test cases update those ids, kept in fields of AbstractEventsReader; after a before-marker,
 * lines are held in a temporary buffer and flushed under the ids set by the next begin marker, so
 * that coverage lands on the test that follows. Suite markers maintain a stack-like string of
 * nested suite ids. readEvents is the entry point, wiring the static ids and context before
 * reading.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.execution.instrumentator.JacocoReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.api.IJacocoBinaryCoverage;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestCaseBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestCaseEndMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.ISuiteBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ISuiteEndMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestSkippedMarker;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRuntimeEventReaderListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class RuntimeEventReader extends AbstractEventsReader implements IJtestLogger {

  private IRuntimeEventReaderListener _provider;

  /**
   * Created in initProcess and null until then, so line events must not arrive earlier.
   */
  List<ICoveredLine> _temporaryBuffer = null;

  /**
   * Passed unchanged to JacocoReader.readJacocoCoverage for each binary coverage event.
   */
  private Set<Long> _staticIds = null;

  /**
   * @param reader an object providing events stream
   * @param provider a listening object
   *
   */
  public RuntimeEventReader(IReader reader, IRuntimeEventReaderListener provider) {
    super(reader);
    _provider = provider;
  }

  /**
   * The method reads events provided by "reader" and distributes them to "provider"
   *
   * @param reader an object providing events stream
   * @param provider a listening object
   * @throws DataFileException
   */
  public static void readEvents(IReader reader, IRuntimeEventReaderListener provider, IJtestApplicationContext context, Set<Long> staticIds) throws DataFileException {
    // The setters return this, so static ids and context are set before readEvents starts
    // consuming events.
    new RuntimeEventReader(reader, provider)
        .setStaticIds(staticIds)
        .setContext(context)
        .readEvents();
  }

  private RuntimeEventReader setStaticIds(Set<Long> staticIds) {
    _staticIds = staticIds;
    return this;
  }

  /**
   * Empty temporary buffer, with given test id
   *
   * @param temporaryBuffer
   * @param currentTestId
   * @param currentTestCaseId
   */
  private void emptyTemporaryBuffer(@Nonnull List<ICoveredLine> temporaryBuffer, @Nonnull String currentTestId, @Nonnull String currentTestCaseId) {
    debug(MessageFormat.format("Emptying temporary buffer for testId: {0}", currentTestId));
    try {
      for (ICoveredLine coveredLine : temporaryBuffer) {
        _provider.addCoveredLineEvent(coveredLine, currentTestId, currentTestCaseId);
      }
    } finally {
      // Clearing in finally empties the buffer even when the listener throws, so no line is
      // delivered twice by a later flush.
      temporaryBuffer.clear();
    }
  }

  @Override
  protected void initProcess(IParallelTestsExecutionDetector testsExecutionDetector) {
    _temporaryBuffer = new ArrayList<ICoveredLine>();
  }

  @Override
  protected void jacocoCoveredLine(IRuntimeEvent event) {
    final IJacocoBinaryCoverage binaryCoverage = (IJacocoBinaryCoverage) event;
    // One binary coverage event expands into a list of covered lines, which are buffered or sent
    // to the listener as one batch.
    final List<ICoveredLine> coveredLines = JacocoReader.readJacocoCoverage(binaryCoverage.getBinaryStream(), getJacocoClassDumpDir(), _staticIds, null, null);
    if (_bHoldInTemporary) {
      _temporaryBuffer.addAll(coveredLines);
    } else {
      _provider.addCoveredLineEvents(coveredLines, _currentTestId, _currentTestCaseId);
    }
  }

  @Override
  protected void coveredLine(IRuntimeEvent event) {
    final ICoveredLine coveredLine = (ICoveredLine) event;
    if (_bHoldInTemporary) {
      _temporaryBuffer.add(coveredLine);
    } else {
      _provider.addCoveredLineEvent(coveredLine, _currentTestId, _currentTestCaseId);
    }
  }

  @Override
  protected void testBeginMarker(IRuntimeEvent event) {
    _bHoldInTemporary = false;
    _currentTestId = returnTestId(event, true);
    // The test case id is left as it was, so buffered lines go to the new test id with the current
    // test case id.
    emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, _currentTestCaseId);
  }

  @Override
  protected void manualTestBeginMarker(IRuntimeEvent event) {
    _bHoldInTemporary = false;
    _currentTestId = returnTestId(event, false);
  /* empty buffer for default test case */
    _currentTestCaseId = TestCaseId.NO_TEST.getTestCaseId();
    emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, _currentTestCaseId);
  }

  private String returnTestId(IRuntimeEvent event, boolean provider) {
    // default
    String propertyValue = null;
    // Either the context or its preferences may be null; then the property counts as unset.
    if (_context != null && _context.getPreferences() != null) {
      propertyValue = _context.getPreferences().getProperty("jtest.coverage.testid.enabled");
    }
    // Unset means enabled; otherwise only "true" in any letter case keeps real ids, and any other
    // value, such as "no", maps every test to NO_TEST's id.
    final boolean bTestIdEnabled = propertyValue == null ? true : Boolean.parseBoolean(propertyValue);
    if (bTestIdEnabled) {
      // The flag tells the marker type: false means a manual begin marker whose id is taken as is,
      // true a test begin marker whose id the listener may recalculate.
      if (!provider) {
        return ((IManualTestBeginMarker) event).getTestId();
      }
      return _provider.recalculateTestId(((ITestBeginMarker) event).getTestId());
    } else {
      return TestCaseId.NO_TEST.getTestId();
    }
  }

  @Override
  protected void manualTestCaseBeginMarker(IRuntimeEvent event) {
    _bHoldInTemporary = false;
    _currentTestCaseId = ((IManualTestCaseBeginMarker) event).getTestCaseId();
    emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, _currentTestCaseId);
  }

  @Override
  protected void manualTestCaseEndMarker(IRuntimeEvent event) {
    _bHoldInTemporary = false;
    _currentTestCaseId = TestCaseId.NO_TEST.getTestCaseId();
    // Buffered lines are flushed under the test case that just ended; later lines go under the default test case.
    emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, ((IManualTestCaseEndMarker) event).getTestCaseId());
  }

  @Override
  protected void beforeBeginMarker(IRuntimeEvent event) {
    _bHoldInTemporary = true;
  }

  @Override
  protected void afterClassBeginMarker(IRuntimeEvent event) {
    // Lines still held at this point had no test begin marker, so they are flushed under the
    // NO_TEST ids.
    _currentTestId = TestCaseId.NO_TEST.getTestId();
    _currentTestCaseId = TestCaseId.NO_TEST.getTestCaseId();
    if (_bHoldInTemporary && !_temporaryBuffer.isEmpty()) { // hasn't been marked -> empty buffer
      warn("Temporary events buffer is not empty");
      emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, _currentTestCaseId);
    }
    _bHoldInTemporary = false;

  }

  @Override
  protected void testSkippedMarker(IRuntimeEvent event) {
    final String skippedTestId = ((ITestSkippedMarker) event).getTestId();
    warn(skippedTestId + " test is skipped");
    _bHoldInTemporary = false;
    // Held lines are flushed under the skipped test's recalculated id, so lines buffered before it
    // are attributed to that test.
    _currentTestId = _provider.recalculateTestId(skippedTestId);
    emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, _currentTestCaseId);
  }

  @Override
  protected void runtimeTestInfo(IRuntimeEvent event) {
    // nothing
  }

  @Override
  protected void finishProcess() {
    // Flushes lines still held at the end of the stream under whatever ids are current.
    if (_bHoldInTemporary && !_temporaryBuffer.isEmpty()) { // not flushed yet
      warn("Temporary events buffer is not empty");
      emptyTemporaryBuffer(_temporaryBuffer, _currentTestId, _currentTestCaseId);
    }
  }

  @Override
  protected void suiteBeginMarker(IRuntimeEvent event) {
    final String eventId = ((ISuiteBeginMarker) event).getSuiteId();
    // Example: "[inner]" is skipped, while "Outer" is appended as "Outer|+|".
    if (eventId.startsWith("[") && eventId.endsWith("]")) {
      return; // skip this event it is nested suite
    }
    _suiteId.append(eventId).append("|+|");
  }

  @Override
  protected void suiteEndMarker(IRuntimeEvent event) {
    final String suiteId = _suiteId.toString();
    // Example: with "A|+|B|+|" and an end marker for "B", indexOf is 4 and the result is "A|+|",
    // dropping the ended suite and anything after it; an id that is not found leaves the string
    // unchanged.
    final int indexOf = suiteId.indexOf(((ISuiteEndMarker) event).getSuiteId());
    if (indexOf >= 0) {
      final String replace = suiteId.replace(suiteId.substring(indexOf), "");
      _suiteId = new StringBuilder().append(replace);
    }
  }
}
