/*
 * Reads one runtime trace through an IReader and turns each test-begin marker followed by a
 * runtime test info event into a ClassData record. The marker's raw test id is decoded to a fully
 * qualified class name. TestFileMatcher then resolves that name, together with the event's class
 * id, to a project file. The reader is initialized first and finished after reading, and results
 * come back in first-seen order with duplicates dropped by the set.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.ClassData;
import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeTestInfo;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Responsible for reading a single runtime trace file and for collecting test class data.
 */
class TestDataCollector implements IJtestLogger {

  private final IReader _reader;
  private final TestFileMatcher _testFileMatcher;

  public TestDataCollector(IReader reader, TestFileMatcher testFileMatcher) {
    _reader = reader;
    _testFileMatcher = testFileMatcher;
  }

  /**
   * Returns an empty set without calling finish when init fails. Any throwable while reading is
   * logged and swallowed, so the classes gathered up to that point are still returned and finish
   * still runs.
   */
  Set<ClassData> collectClassData() throws DataFileException {
    Set<ClassData> collectedTestData = new LinkedHashSet<>();
    boolean initialized = _reader.init();
    if (!initialized) {
      error("Could not initialize reader: " + _reader.toString());
      return collectedTestData;
    }
    String dataFormat = _reader.isJacocoStream() ? "Jacoco" : "standard Jtest";
    debug(MessageFormat.format("Reading runtime events from file: {0}. Data format={1}", _reader.getInputFile().getAbsolutePath(), dataFormat));
    try {

      // Holds the id of the last test-begin marker not yet paired; a second marker before any info
      // event replaces it.
      String rawTestId = null;
      IRuntimeEvent event;
      while ((event = _reader.readData()) != null) {
        EventType eventType = event.getEventType();
        switch (eventType.getEventId()) {
        case 3: // test begin marker
          rawTestId = ((ITestBeginMarker) event).getTestId();
          break;
        case 11: // runtime test info
          // Info events with no pending marker are skipped; continue here resumes the read loop.
          if (rawTestId == null) {
            continue;
          }
          ClassData classData = getClassData(rawTestId, ((IRuntimeTestInfo) event).getClassId());
          collectedTestData.add(classData);
          // Cleared so each marker yields at most one ClassData.
          rawTestId = null;
          break;
        }
      }
    } catch (Throwable t) {
      error("Error occurred", t);
    }

    _reader.finish();
    return collectedTestData;
  }

  private ClassData getClassData(String rawTestId) {
    TestIdEncDecUtil.TestId decoded = TestIdEncDecUtil.decode(rawTestId);
    String sFullyQualifiedName = decoded.sFullyQualifiedName;
    IFile file = _testFileMatcher.matchTestFile(sFullyQualifiedName);
    return new ClassData(null, sFullyQualifiedName, file);
  }

  private ClassData getClassData(String rawTestId, long classId) {
    TestIdEncDecUtil.TestId decoded = TestIdEncDecUtil.decode(rawTestId);
    String sFullyQualifiedName = decoded.sFullyQualifiedName;
    IFile file = _testFileMatcher.matchTestFile(classId, sFullyQualifiedName, _reader.isJacocoStream());
    return new ClassData(classId, sFullyQualifiedName, file);
  }
}
