/*
 * Turns unit-test outcome inputs into results and reports setup problems for projects whose runs
 * lack agent or test-info data. The first isEnabled call decides whether the analyzer runs, using
 * the test configuration, one preference and the "Coverage" license. When it enables the analyzer,
 * init registers it for execution outcomes. Each process call first groups its inputs by project
 * into _inputsByProject. It then records JUnit XML and test-info file locations in the testing
 * session history and reads the test-info inputs with UTDataReader. postAnalyze checks the
 * accumulated per-project flags and reports at most one kind of setup problem per call.
 */
package com.ellelia.jtest.execution.unittests.utdata.analyzers;

import com.ellelia.jtest.common.StateHolder;
import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.controller.api.run.ITestingSessionHistory;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.execution.unittests.utdata.junit.UTDataReader;
import com.ellelia.jtest.execution.unittests.utils.TestableInputFilterUtil;
import com.ellelia.jtest.execution.unittests.xmls.results.JUnitTestsResultsSetupProblem;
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
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Analyzer for processing the unit test data. 
 *
 */
public class UTDataAnalyzer extends AbstractAnalyzer implements IJtestLogger {
  
  /**
   * Returned by getAnalyzerInfo().getId() and also used to name the profiler token in process.
   */
  public static final String ANALYZER_ID = "com.ellelia.jtest.unittests.analyzers.UTDataAnalyzer"; //$NON-NLS-1$

  private static final String _ANALYZER_MESSAGE = "Jtest unit tests data analyzer - JUnit"; //$NON-NLS-1$
  private static final String _ANALYZER_DEFAULT_VERSION = "10.0.0"; //$NON-NLS-1$
  private static final String _FRAMEWORK_NAME = "junit.listener"; //$NON-NLS-1$

  /**
   * Built per instance by initAnalyzerInfo and returned unchanged by every getAnalyzerInfo call.
   */
  private final IAnalyzerInfo _ANALYZER_INFO = initAnalyzerInfo();

  /**
   * Static cache shared by all instances. It is filled only when bundle info is found, so while it
   * stays null each getVersionImpl call looks it up again.
   */
  private static String _sVersion = null;

  private final IJtestApplicationContext _context;
  
  /**
   * Stays unset until the first isEnabled call and then holds that call's decision.
   */
  private final StateHolder<Boolean> _enabled = new StateHolder<>(false);

  /**
   * Volatile so the unlocked first check in init sees a value written inside the synchronized
   * block.
   */
  private volatile boolean _bInitialized = false;

  /**
   * Filled under _lock and never cleared here, so postAnalyze sees every project from all process
   * calls since construction.
   */
  private final Map<String, ProjectInfo> _inputsByProject = new HashMap<>();

  private final Object _lock = new Object();

  public UTDataAnalyzer(IJtestApplicationContext context) {
    super();
    _context = context;
  }

  protected PerformanceMeter getProfileMeter(String s) {
    return Profiler.getProfiler("Analyzers Profiler").getMeter(getClass(), s); //$NON-NLS-1$
  }

  protected List<IResult> process(List<ITestableInput> data, IResultsServiceContext context, IConsole console, IProgressMonitor monitor) {
    JProfiler.Token token = JProfiler.begin("analyzer", getAnalyzerInfo().getId() + ":process");
    // Grouping runs before any reading, so a project still counts in postAnalyze even if reading
    // its files fails.
    groupTestableInputsByProject(data);

    List<ITestableInput> testInfoTestableInputs = TestableInputFilterUtil.filterTestableInputs(data,
        TestableInputFilterUtil::isTestInfoTestableInput);

    try {
      List<IResult> results = new ArrayList<>();
      ITestingSessionHistory testingSessionHistory = getTestingSessionHistory(context);
      if (testingSessionHistory != null) {
        // JUnit XML inputs from the build system are only recorded as outcome files; they are not
        // read into results.
        TestableInputFilterUtil.filterTestableInputs(data, this::isBuildSystemJUnitXMLResults)
            .forEach(xmlResults -> testingSessionHistory.addTestOutcomeFile(((ITestResult) xmlResults).getFileLocation()));
      }

      // Ordering by name keeps the result list in a stable order from run to run.
      for (ITestableInput input : TestableInputFilterUtil.orderInputsByName(testInfoTestableInputs)) {
        final ITestResult testInput = (ITestResult) input;
        try {
          if (testingSessionHistory != null) {
            testingSessionHistory.addTestOutcomeFile(testInput.getFileLocation());
          }
          results.addAll(UTDataReader.read(context, testInput));
        } catch(Throwable e) {
          error(e);
        }
      }
      return results;
    } finally {
      token.finished();
    }
  }

  public boolean isEnabled(ITestConfigurationServiceContext ctx, IConsole console) {
    // Only the first call reads ctx; later calls return the stored decision whatever context they
    // get.
    if (_enabled.isNotSet()) {
      Properties testConfiguration = ctx.getTestConfiguration().getProperties();
      Properties jtestPreferences = ctx.getPreferences();
      // The return value of set is used as the stored value both here and in the returns below. A
      // missing property parses as false, so the analyzer stays disabled.
      if (_enabled.set(Boolean.parseBoolean(testConfiguration.getProperty("jtest.execution.unittest.enabled")))) {
        // Turning on XML results processing in the preferences disables this analyzer; when the
        // preference is absent it defaults to "false".
        if (Boolean.parseBoolean(jtestPreferences.getProperty("jtest.unittest.xml.results.processing.enabled", "false"))) {
          return _enabled.set(false);
        }
        if (!isAnalysisLicensed(ctx)) {
          console.writeln(MessageFormat.format(Messages.ANALYSIS_NOT_LICENSED, getAnalyzerInfo().getName()), MessageSeverity.HIGH);
          return _enabled.set(false);
        }
        // Cast assumes the configuration context is also an IJtestApplicationContext.
        init((IJtestApplicationContext) ctx);
      }
    }
    return _enabled.value();
  }

  public IAnalyzerInfo getAnalyzerInfo() {
    return _ANALYZER_INFO;
  }

  protected boolean isAnalysisLicensed(ITestConfigurationServiceContext ctx) {
    ILicenseService licenseService = ServiceUtil.getLicenseService(ctx);
    // A missing license service counts as unlicensed, just like a disabled "Coverage" feature.
    if (licenseService != null && licenseService.isEnabled("Coverage")) {
      return true;
    }
    return false;
  }

  protected void postAnalyze() {
    // Missing-agent problems take priority: if any project is missing the agent, missing test-info
    // data is not reported in the same call.
    final Collection<String> projectsWhichHaveNotUsedAgent = getProjectsWhichHaveNotUsedAgent(_inputsByProject);
    if (!projectsWhichHaveNotUsedAgent.isEmpty()) {
      JUnitTestsResultsSetupProblem setupProblem = new JUnitTestsResultsSetupProblem(
          projectsWhichHaveNotUsedAgent,
          JUnitTestsResultsSetupProblem.ESetupProblemType.MISSING_JTEST_AGENT
      );
      _context.reportSetupResult(setupProblem);
      return;
    }

    final Collection<String> projectWhichDoesNotHaveTestInfoFiles = getProjectsWhichHaveNotTestInfoDataFiles(_inputsByProject);
    if (!projectWhichDoesNotHaveTestInfoFiles.isEmpty()) {
      JUnitTestsResultsSetupProblem setupProblem = new JUnitTestsResultsSetupProblem(
          projectWhichDoesNotHaveTestInfoFiles,
          JUnitTestsResultsSetupProblem.ESetupProblemType.MISSING_TEST_INFO_DATA
      );
      _context.reportSetupResult(setupProblem);
    }
  }

  @Override
  protected boolean isTestableAccepted(ITestableInput testable) {
    if (!(testable instanceof ITestResult)) {
      return false;
    }

    // Both the framework name and the base class check must pass.
    if (isAcceptedFramework((ITestResult) testable) && super.isTestableAccepted(testable)) {
      return true;
    }

    return false;
  }

  private boolean isAcceptedFramework(ITestResult testResult) {
    String frameworkName = testResult.getFrameworkName();
    if (!_FRAMEWORK_NAME.equals(frameworkName)
        && !"junit".equals(frameworkName)
        && !"agent.properties".equals(frameworkName)) {
        return false;
    }
    return true;
  }

  private void groupTestableInputsByProject(List<ITestableInput> inputs) {
    synchronized (_lock) {
      for (ITestableInput testableInput: inputs) {
        if (!(testableInput instanceof ITestResult)) {
          // this testable input is not verified by this analyzer
          continue;
        }
        ITestResult testResult = (ITestResult) testableInput;
        String projectName = testResult.getProjectName();
        // Each flag compares the framework name with a different literal, so one input sets at
        // most one flag. An input with any other name still creates an all-false entry for its
        // project.
        boolean hasTestInfoData = _FRAMEWORK_NAME.equals(testResult.getFrameworkName());
        boolean hasAgentProperties = "agent.properties".equals(testResult.getFrameworkName());
        boolean hasXMLTestResults = "junit".equals(testResult.getFrameworkName());

        // A new ProjectInfo is stored only by the put below; an existing entry is updated in
        // place.
        ProjectInfo projectInfo = _inputsByProject.getOrDefault(projectName, new ProjectInfo());
        if(hasTestInfoData) {
          projectInfo.hasTestInfoData = true;
          projectInfo.testInfoResults.add(testResult);
        }
        if(hasAgentProperties) {
          projectInfo.hasAgentProperties = true;
        }
        if(hasXMLTestResults) {
          projectInfo.hasXMLTestResults = true;
        }
        _inputsByProject.put(projectName, projectInfo);
      }
    }
  }

  /**
   * Example: a project with a "junit" input but no "agent.properties" input is listed. A project
   * without XML results is never listed, whatever its other flags.
   */
  private Collection<String> getProjectsWhichHaveNotUsedAgent(Map<String, ProjectInfo> projectsData) {
    return projectsData.entrySet().stream()
        .filter(it -> !it.getValue().hasAgentProperties)
        .filter(it -> it.getValue().hasXMLTestResults)
        .map(Map.Entry::getKey)
        .collect(Collectors.toList());
  }

  private Collection<String> getProjectsWhichHaveNotTestInfoDataFiles(Map<String, ProjectInfo> projectsData) {
    // A project is listed only if it has XML results and its test-info data is missing by the rule
    // in projectHasNotTestInfoDataFiles.
    return projectsData.entrySet().stream()
        .filter(this::projectHasNotTestInfoDataFiles)
        .filter(it -> it.getValue().hasXMLTestResults)
        .map(Map.Entry::getKey)
        .collect(Collectors.toList());
  }

  /**
   * A project with no "junit.listener" inputs counts as missing data. Otherwise it counts as
   * missing only if every one of its locations is empty.
   */
  private boolean projectHasNotTestInfoDataFiles(Map.Entry<String, ProjectInfo> it) {
    List<ITestResult> testInfoResults = it.getValue().testInfoResults;
    if (testInfoResults.isEmpty()) {
      return true;
    }
    return testInfoResults.stream()
        .allMatch(this::testInfoJsonDataFilesNotExist);
  }

  private boolean testInfoJsonDataFilesNotExist(ITestResult testInfo) {
    File file = testInfo.getFileLocation();
    // listFiles returns null for a path that is not a directory, so a plain file also counts as
    // having no data.
    if (!file.exists() || file.listFiles() == null || file.listFiles().length == 0) {
      return true;
    }
    return false;
  }

  private boolean isBuildSystemJUnitXMLResults(ITestableInput testableInput) {
    if (!(testableInput instanceof ITestResult)) {
      return false;
    }
    return "junit".equals(((ITestResult) testableInput).getFrameworkName());
  }

  private ITestingSessionHistory getTestingSessionHistory(IResultsServiceContext context) {
    if (context == null) {
      warn("Cannot get ITestingSessionHistory! - null IResultServceContext");
      return null;
    }

    // The service is looked up with the analyzer's own application context; the results context is
    // only checked for null.
    final IJtestContextRelatedDataCollectorService contextDataCollector = ServiceUtil.getService(IJtestContextRelatedDataCollectorService.class, _context);

    if (contextDataCollector == null) {
      warn("Cannot get ITestingSessionHistory! - null IJtestContextRelatedDataCollectorService");
      return null;
    }

    return contextDataCollector.getTestingSessionHistory();
  }

  protected void init(IJtestApplicationContext context) {
    // Double-checked locking makes each instance register with the EXECUTION_OUTCOMES attacher at
    // most once, even when isEnabled is reached from several threads.
    if (!_bInitialized) {
      synchronized (this) {
        if (!_bInitialized) {
          _bInitialized = true;

          IAnalyzerAttacherService attacherService = ServiceUtil.getService(IAnalyzerAttacherService.class, context);
          attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.EXECUTION_OUTCOMES).addAnalyzer(this);
        }
      }
    }
  }

  /**
   * The anonymous info answers from constants and Messages; only getVersion does work, through
   * getVersionImpl on each call.
   */
  private IExecutionAnalyzerInfo initAnalyzerInfo() {
    return new IExecutionAnalyzerInfo() {
      public String[] getAnalysisTypes() {
        return ParasoftConstants.EXECUTION_ANALYIS;
      }

      @Override
      public String getId() {
        return ANALYZER_ID;
      }

      public String getMessage() {
        return _ANALYZER_MESSAGE;
      }

      @Override
      public String getName() {
        return Messages.ANALYZER_NAME;
      }

      public String getShortName() {
        return Messages.ANALYZER_SHORT_NAME;
      }

      public String getVersion() {
        return getVersionImpl(_ANALYZER_DEFAULT_VERSION);
      }

      public String getExecutionType() {
        return "UT"; //$NON-NLS-1$
      }
    };
  }

  protected final String getVersionImpl(String sDefaultVersion) {
    if (_sVersion == null) {
      IBundleInfo bundleInfo = ServiceUtil.getServicesProvider().getBundleInfo(getClass());
      if (bundleInfo != null) {
        _sVersion = bundleInfo.getVersion();
      }
    }
    // Example: with no bundle info, the result is "10.0.0", and the next call tries the lookup
    // again.
    return Optional.ofNullable(_sVersion).orElse(sDefaultVersion);
  }

  /**
   * Per-project state built by groupTestableInputsByProject and read by the postAnalyze checks.
   * testInfoResults holds the "junit.listener" inputs, whose file locations are checked for data.
   */
  private static class ProjectInfo {
    boolean hasAgentProperties = false;
    boolean hasTestInfoData = false;
    boolean hasXMLTestResults = false;
    List<ITestResult> testInfoResults = new ArrayList<>();

    ProjectInfo() {
    }
  }
}
