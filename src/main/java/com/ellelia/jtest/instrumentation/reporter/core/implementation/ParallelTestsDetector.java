/*
 * Detects whether tests ran in parallel by watching begin and end markers: it remembers the test
 * that began and has not yet ended, and a begin marker for a different test while one is still
 * open counts as overlap. On the first overlap it reports a setup problem once through the results
 * context and stops checking; the preference jtest.disableParallelExecutionDetection set to "true"
 * turns detection off from the start. Module names recorded through processedModule are returned
 * only after such a report.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestEndMarker;
import com.ellelia.xtest.common.problems.AbstractSetupProblem;
import com.ellelia.xtest.results.api.IResultsServiceContext;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class ParallelTestsDetector implements IParallelTestsExecutionDetector {

  private final File _inputFile;

  private final Optional<IResultsServiceContext> _context;

  private final boolean _disabled;

  private Optional<String> _lastStartedTest = Optional.empty();

  private boolean _alreadyReported = false;

  private Set<String> _modules = new HashSet<>();

  public ParallelTestsDetector(IResultsServiceContext context, File inputFile) {
    _context = Optional.ofNullable(context);
    _inputFile = inputFile;
    _disabled = isDisabled();
    _alreadyReported = _disabled; // optimization , if detection is disabled do not check starts
  }

  private boolean isDisabled() {
    if (_context.isPresent()) {
      return "true".equals(_context.get().getPreferences().getProperty("jtest.disableParallelExecutionDetection", Boolean.FALSE.toString()));
    }
    // Without a context there are no preferences to read, so detection stays enabled.
    return false;
  }

  @Override
  public Set<String> getModulesNames() {
    // Empty until an overlap has been reported, and always empty when detection is disabled.
    if (!_alreadyReported || _disabled) {
      return Collections.emptySet();
    } else {
      return _modules;
    }
  }

  @Override
  public void processedModule(String module) {
    _modules.add(module);
  }

  @Override
  public IRuntimeEvent testBegin(IRuntimeEvent event) {
    if (_alreadyReported) {
      return event;
    }
    if (event instanceof ITestBeginMarker) {
      ITestBeginMarker testBeginMarker = (ITestBeginMarker) event;

      // do not analyse JUnit3 as it is sequential
      if (testBeginMarker.getTestingFrameworkID().equals(ETestingFrameworkID.JUNIT3)) {
        // JUnit3 begin markers neither open a test nor trigger a report.
        return event;
      }

      if (_lastStartedTest.isPresent() && !_lastStartedTest.get().equals(testBeginMarker.getTestId())) {
        // if last started test (begin, nor ended yet) is different than current -> report
        report();
        return event;
      }
      // A repeated begin for the same test id just keeps it as the open test.
      _lastStartedTest = Optional.of(testBeginMarker.getTestId());

    }
    return event;
  }

  @Override
  public IRuntimeEvent testEnd(IRuntimeEvent event) {
    if (_alreadyReported) {
      return event;
    }
    if (event instanceof ITestEndMarker) {
      ITestEndMarker testEndMarker = (ITestEndMarker) event;
      // An end marker for any other test id leaves the open test unchanged.
      if (_lastStartedTest.isPresent() && _lastStartedTest.get().equals(testEndMarker.getTestId())) {
        // mark last started test as processed
        _lastStartedTest = Optional.empty();
        return event;
      }
    }
    return event;
  }

  private void report() {
    _alreadyReported = true;
    // The flag is set first, so even without an input file no further checks run and
    // getModulesNames returns the modules.
    if (_inputFile == null) {
      return;
    }
    _context.ifPresent(it ->
        it.reportSetupResult(new IncorrectCoveragePerTestSetupProblem(Messages.getFormatted(Messages.INCORRECT_COVERAGE_DATA, _inputFile.getParentFile().getParentFile().getAbsolutePath())))
    );
  }

  /**
   * Setup problem with a single error line, the formatted message built in report.
   */
  public static class IncorrectCoveragePerTestSetupProblem extends AbstractSetupProblem {

    private final String _message;

    private static final String SETUP_PROBLEM_TYPE = "CoverageSetupProblem";

    protected IncorrectCoveragePerTestSetupProblem(String sMessage) {
      super(SETUP_PROBLEM_TYPE, Messages.COVERAGE_PER_TEST_PROBLEM_TITLE, 1);
      _message = sMessage;
    }

    public String[] getErrors() {
      return new String[] {_message};
    }
  }
}
