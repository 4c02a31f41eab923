/*
 * Reads runtime events from an IReader and routes each one, by its numeric event id, to an
 * abstract handler that a subclass implements, so the subclass decides how coverage, test, suite
 * and skip markers are recorded. readEvents drives the whole pass: it initializes the reader,
 * builds a parallel-tests detector, lets the unit-test data service see the inputs when a context
 * is set, calls initProcess, dispatches every event and then calls finishProcess. Test begin and
 * end events go through the detector before their handlers, and begin events of JUnit 3 tests also
 * raise a setup problem.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.utdata.IUTDataToCoverageService;
import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.problems.AbstractSetupProblem;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

public abstract class AbstractEventsReader implements IJtestLogger {
  /**
   * Source of the events; it also supplies the input file used by the detector, the log messages
   * and the class dump directory.
   */
  protected final IReader _reader;
  protected boolean _bHoldInTemporary = false;
  protected String _currentTestId = null;
  protected String _currentTestCaseId = null;
  protected StringBuilder _suiteId = new StringBuilder();
  /**
   * Set through setInputs before readEvents; handed to the unit-test data service only when both
   * the inputs and the service are non-null.
   */
  protected Collection<? extends ITestableInput> inputs;
  /**
   * Looked up from the context at the start of readEvents; it stays null when no context was set.
   */
  protected IUTDataToCoverageService _utDataToCoverageService;
  protected IParasoftServiceContext _context;

  public AbstractEventsReader(IReader reader) {
    _reader = reader;
  }

  public void setInputs(Collection<? extends ITestableInput> inputs) {
    this.inputs = inputs;
  }

  /**
   * Builds the dump directory from the folder two levels above the input file, with backslashes
   * turned into slashes; e.g. input C:\a\b\run.data has grandparent C:\a and gives
   * C:/a/__dumped_classes__.
   */
  protected String getJacocoClassDumpDir() {
    final File file = _reader.getInputFile();
    return decorateRuntimePath(file.getParentFile().getParentFile().getAbsolutePath());
  }

  private String decorateRuntimePath(String runtimepath) {
    return new StringBuilder(runtimepath).append("/").append("__dumped_classes__").toString().replace('\\', '/');
  }


  /**
   * Returns this so the call can be chained; the context must be set before readEvents for the
   * service lookup and setup-problem reporting to take place.
   */
  public AbstractEventsReader setContext(IParasoftServiceContext context) {
    _context = context;
    return this;
  }

  protected void readEvents() throws DataFileException {
    // When init fails, neither initProcess nor finishProcess runs and the reader is not finished.
    if (!_reader.init()) {
      error("Could not initialize reader: " + _reader);
      return;
    }

    IParallelTestsExecutionDetector parallelTestsDetector = getParallelTestsExecutionDetector();

    final String dataFormat = _reader.isJacocoStream() ? "Jacoco" : "standard Jtest";
    debug(() -> MessageFormat.format("## Reading runtime events from file: {0}, data format={1}",
                                     _reader.getInputFile().getAbsolutePath(),
                                     dataFormat));
    // Without a context the service field keeps its old value and the inputs are never processed.
    if (null != _context) {
      _utDataToCoverageService = ServiceUtil.getService(IUTDataToCoverageService.class, _context);
      if (null != inputs && null != _utDataToCoverageService) {
        _utDataToCoverageService.processInput(inputs);
      }
    }

    initProcess(parallelTestsDetector);
    try {
      IRuntimeEvent data;
      // Reset before each pass so handlers see a placeholder test and test case until a begin
      // marker replaces them.
      _currentTestId = "NO_TEST"; //$NON-NLS-1$
      _currentTestCaseId = "__default__parasoft__"; //$NON-NLS-1$
      _bHoldInTemporary = false;

      // dispatch each event by its numeric event id
      while (null != (data = _reader.readData())) {
        EventType eventType = data.getEventType();
        // Ids 5 and 6 share a handler, and any id not listed here is skipped without a message.
        switch (eventType.getEventId()) {
          case 1:
            coveredLine(data);
            break;
          case 3:
            // The detector sees the event first; its result is checked for JUnit 3 and then handed
            // to the handler.
            testBeginMarker(detectJU3Test(parallelTestsDetector.testBegin(data)));
            break;
          case 4:
            beforeBeginMarker(data);
            break;
          case 5:
          case 6:
            afterClassBeginMarker(data);
            break;
          case 7:
            // An end event passes through the detector, and whatever it returns goes to the same
            // handler as ids 5 and 6.
            afterClassBeginMarker(parallelTestsDetector.testEnd(data));
            break;
          case 8:
            manualTestBeginMarker(data);
            break;
          case 9:
            manualTestCaseBeginMarker(data);
            break;
          case 10:
            manualTestCaseEndMarker(data);
            break;
          case 11:
            runtimeTestInfo(data);
            break;
          case 12:
            testSkippedMarker(data);
            break;
          case 13:
            suiteBeginMarker(data);
            break;
          case 14:
            suiteEndMarker(data);
            break;
          case 15:
            jacocoCoveredLine(data);
            break;
          default:
            break;
        }
      }

    } catch (Throwable t) {
      error("Error occurred", t);
    } finally {
      // Runs even after a failure, so the subclass always gets to finish its processing once
      // initProcess has been called.
      finishProcess();
    }
    // Reached only when finishProcess returns normally.
    _reader.finish();
  }

  /**
   * Returns the event unchanged; for a JUnit 3 test begin it logs the test id and, when the
   * context can report results, reports a deprecated-framework setup problem on every such event.
   */
  private IRuntimeEvent detectJU3Test(IRuntimeEvent runtimeEvent) {
    if (runtimeEvent instanceof ITestBeginMarker) {
      final ITestBeginMarker testBeginMarker = (ITestBeginMarker) runtimeEvent;
      if (testBeginMarker.getTestingFrameworkID() == ETestingFrameworkID.JUNIT3) {
        if (_context instanceof IResultsServiceContext) {
          ((IResultsServiceContext) _context).reportSetupResult(new DeprecatedTestingFramework(Messages.DEPRECATED_JU3_TESTING_FRAMEWORK));
        }
        info("Deprecated junit3 test id: " + testBeginMarker.getTestId());
      }
    }
    return runtimeEvent;
  }

  protected IParallelTestsExecutionDetector getParallelTestsExecutionDetector() {
    // Falls back to a null context when the given one cannot report setup problems, and logs the
    // class that was supplied.
    IResultsServiceContext context = null;
    if (_context instanceof IResultsServiceContext) {
      context = (IResultsServiceContext) _context;
    } else {
      debug(MessageFormat.format("Got instance of: {0} which does not provide setup problem reporting ability", //$NON-NLS-1$
                                 null == _context ? "(null)" : _context.getClass()));
    }
    return new ParallelTestsDetector(context, _reader.getInputFile());
  }

  protected abstract void initProcess(IParallelTestsExecutionDetector parallelTestsDetector);

  protected abstract void testSkippedMarker(IRuntimeEvent data);

  protected abstract void afterClassBeginMarker(IRuntimeEvent data);

  protected abstract void beforeBeginMarker(IRuntimeEvent data);

  protected abstract void manualTestCaseEndMarker(IRuntimeEvent data);

  protected abstract void manualTestCaseBeginMarker(IRuntimeEvent data);

  protected abstract void manualTestBeginMarker(IRuntimeEvent data);

  protected abstract void testBeginMarker(IRuntimeEvent data);

  protected abstract void runtimeTestInfo(IRuntimeEvent data);

  protected abstract void coveredLine(IRuntimeEvent data);

  protected abstract void jacocoCoveredLine(IRuntimeEvent data);

  protected abstract void finishProcess();

  protected abstract void suiteBeginMarker(IRuntimeEvent data);

  protected abstract void suiteEndMarker(IRuntimeEvent data);

  /**
   * Setup problem whose only error line is the message passed to the constructor.
   */
  public static class DeprecatedTestingFramework extends AbstractSetupProblem {
    private final String _message;
    private static final String SETUP_PROBLEM_TYPE = "DeprecatedTestingFramework";

    protected DeprecatedTestingFramework(String sMessage) {
      super(SETUP_PROBLEM_TYPE, Messages.DEPRECATED_TESTING_FRAMEWORK_PROBLEM_TITLE, 0);
      _message = sMessage;
    }

    @Override
    public String[] getErrors() {
      return new String[] {_message};
    }
  }
}
