/*
 * Decides whether JUnit result analysis runs, and turns JUnit result files into analysis results.
 * isEnabled settles enablement once from the test configuration and the license, and on success
 * calls init, which registers this analyzer for execution outcomes. The framework then offers
 * testables: only ITestResult inputs whose framework name is "junit" are accepted, and process
 * reads each one with JUnitResultReader. Along the way it records every file in the testing
 * session history. State is shared between these steps through the one-time enablement holder, the
 * initialization flag and a version string cached for all instances.
 */
package com.ellelia.jtest.execution.unittests.analyzers;

import com.ellelia.jtest.common.StateHolder;
import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.controller.api.run.ITestingSessionHistory;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.execution.unittests.junit.JUnitResultReader;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.analyzers.api.IExecutionAnalyzerInfo;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Analyzer used for reading JUnits in java Jtest execution support.
 */
public class JUnitAnalyzer extends AbstractAnalyzer {

  /**
   * Serves as the analyzer id in the info object and as the logger name.
   */
  public static final String ANALYZER_ID = "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer"; //$NON-NLS-1$

  private static final String _ANALYZER_MESSAGE = "Jtest unit tests analyzer - JUnit"; //$NON-NLS-1$

  private static final String _ANALYZER_DEFAULT_VERSION = "10.0.0"; //$NON-NLS-1$

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(ANALYZER_ID);

  private static final String _FRAMEWORK_NAME = "junit"; //$NON-NLS-1$

  /**
   * Built by a field initializer, so it exists before the constructor assigns _context; the info
   * object never reads _context, so this order is harmless.
   */
  private final IAnalyzerInfo _ANALYZER_INFO = initAnalyzerInfo();
  private volatile boolean _bInitialized = false;
  /**
   * Static, so the first bundle version found is cached for every instance of this class.
   */
  private static String _sVersion = null;

  private final IJtestApplicationContext _context;
  /**
   * Holds the enablement decision; once it is set, isEnabled returns the stored value without
   * reading properties or the license again.
   */
  private StateHolder<Boolean> _enabled = new StateHolder<>(false);

  JUnitAnalyzer(IJtestApplicationContext context) {
    super();
    _context = context;
  }

  @Override
  public IAnalyzerInfo getAnalyzerInfo() {
    return _ANALYZER_INFO;
  }

  @Override
  public boolean isEnabled(ITestConfigurationServiceContext context, IConsole console) {
    if (_enabled.isNotSet()) {
      Properties properties = context.getTestConfiguration().getProperties();
      // Missing or non-"true" values of the property parse to false; the value returned by set
      // decides whether the license check follows.
      if (_enabled.set(Boolean.parseBoolean(properties.getProperty("jtest.execution.unittest.enabled")))) { //$NON-NLS-1$
        ILicenseService licenseService = ServiceUtil.getLicenseService(context);
        // A missing license service counts the same as an unlicensed "Coverage" feature.
        if (licenseService == null || !licenseService.isEnabled("Coverage")) { //$NON-NLS-1$
          console.writeln(
              MessageFormat.format(Messages.ANALYSIS_NOT_LICENSED, getAnalyzerInfo().getName()),
              MessageSeverity.HIGH);
          // Stores false so later calls return false without writing the console message again.
          return _enabled.set(false);
        }
        // Requires the configuration context to also be an IJtestApplicationContext, because init
        // needs it to look up the attacher service.
        init((IJtestApplicationContext) context);
      }
    }
    return _enabled.value();
  }

  @Override
  protected PerformanceMeter getProfileMeter(String sProfileName) {
    return Profiler.getProfiler("Analyzers Profiler").getMeter(getClass(), sProfileName);
  }

  /**
   * Returns the cached bundle version if there is one, otherwise looks it up; when no bundle info
   * is found it returns the given fallback, for example "10.0.0", and tries the lookup again on
   * the next call.
   */
  protected final String getVersionImpl(String sVersionPrefix) {
    if (_sVersion == null) {
      IBundleInfo bundleInfo = ServiceUtil.getServicesProvider().getBundleInfo(this.getClass());
      if (bundleInfo != null) {
        _sVersion = bundleInfo.getVersion();
      }
    }

    return _sVersion == null ? sVersionPrefix : _sVersion;
  }

  @Override
  protected boolean isTestableAccepted(ITestableInput testable) {
    // Filters in order: the input type, then the framework name, and only then the base class
    // rules.
    if (!(testable instanceof ITestResult)) {
      return false;
    } else if (!isAcceptedFramework((ITestResult) testable)) {
      return false;
    } else {
      return super.isTestableAccepted(testable);
    }
  }

  @Override
  protected List<IResult> process(final List<ITestableInput> dataToProcess, final IResultsServiceContext context, final IConsole console, IProgressMonitor eProgressMonitor) {
    // The token is closed in the finally block, so the timing is recorded even if processing
    // throws.
    JProfiler.Token token = JProfiler.begin("analyzer", getAnalyzerInfo().getId() + ":process"); //$NON-NLS-1$ //$NON-NLS-2$
    try {
      final List<IResult> processingResults = new ArrayList<>();
      ITestingSessionHistory testingSessionHistory = getTestingSessionHistory(context);
      for (final ITestableInput input : dataToProcess) {
        // The cast depends on inputs being ITestResult, which is what isTestableAccepted requires.
        final ITestResult testResult = (ITestResult) input;
        // Each file is handled on its own: any Throwable is logged and the loop moves on, so one
        // bad file does not lose the results of the others.
        try {
          if (testingSessionHistory != null) {
            // Recorded before reading, so the file appears in the history even when reading it
            // fails.
            testingSessionHistory.addTestOutcomeFile(testResult.getFileLocation());
          }
          processingResults.addAll(JUnitResultReader.read(context, testResult));
        } catch (Throwable t) {
          //ignore and continue
          _LOGGER.error(t);
        }
      }

      return processingResults;
    } finally {
      token.finished();
    }
  }

  private ITestingSessionHistory getTestingSessionHistory(IResultsServiceContext context) {
    // A null results context only stops the history lookup; the service itself is taken from the
    // context passed at construction, not from this argument.
    if (context == null) {
      _LOGGER.warn("Cannot get ITestingSessionHistory! - null IResultServceContext"); //$NON-NLS-1$
      return null;
    }
    IJtestContextRelatedDataCollectorService service =//
        ServiceUtil.getService(IJtestContextRelatedDataCollectorService.class, _context);
    if (service == null) {
      _LOGGER.warn("Cannot get ITestingSessionHistory! - null IJtestContextRelatedDataCollectorService"); //$NON-NLS-1$
      return null;
    }
    return service.getTestingSessionHistory();
  }

  /**
   * Lazy initialization for the analyzer.
   */
  private void init(IJtestApplicationContext context) {
    // Double-checked locking on the volatile flag ensures the analyzer is attached once even if
    // several threads call this method.
    if (!_bInitialized) {
      synchronized (this) {
        if (!_bInitialized) {
          // The flag is set before attaching, so a failure while attaching is not retried on later
          // calls.
          _bInitialized = true;

          IAnalyzerAttacherService attacherService = //
          ServiceUtil.getService(IAnalyzerAttacherService.class, context);
          // Registers this instance with the attacher for the EXECUTION_OUTCOMES scope, so this
          // analyzer is run on execution outcome data.
          attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.EXECUTION_OUTCOMES)//
              .addAnalyzer(JUnitAnalyzer.this);
        }
      }
    }
  }

  private IExecutionAnalyzerInfo initAnalyzerInfo() {
    // Fixed metadata, except the version, which is resolved again on every getVersion call.
    return new IExecutionAnalyzerInfo() {

      @Override
      public String[] getAnalysisTypes() {
        return ParasoftConstants.EXECUTION_ANALYIS;
      }

      @Override
      public String getId() {
        return ANALYZER_ID;
      }

      @Override
      public String getMessage() {
        return _ANALYZER_MESSAGE;
      }

      @Override
      public String getName() {
        return Messages.ANALYZER_NAME;
      }

      @Override
      public String getShortName() {
        return Messages.ANALYZER_SHORT_NAME;
      }

      @Override
      public String getVersion() {
        return JUnitAnalyzer.this.getVersionImpl(_ANALYZER_DEFAULT_VERSION);
      }

      @Override
      public String getExecutionType() {
        // Marks this analyzer's execution type as unit tests.
        return "UT"; //$NON-NLS-1$
      }
    };
  }

  private boolean isAcceptedFramework(ITestResult testResult) {
    // Exact, case-sensitive match: "JUnit" would be rejected, and a null framework name gives
    // false.
    return _FRAMEWORK_NAME.equals(testResult.getFrameworkName());
  }
}
