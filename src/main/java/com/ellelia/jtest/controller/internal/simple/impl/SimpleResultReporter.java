/*
 * Gathers statistics from the results fed to it during a run and prints a summary to the console
 * when the report is closed. openReport zeroes the integer counters, processedNext counts accepted
 * inputs, and reportResult tallies every result by class and, unless it is suppressed, counts it
 * as a setup problem, static violation or execution outcome. closeReport then counts selected
 * rules and writes the deduplicated setup problems to a registered temporary file. It prints
 * counts, line coverage and the time from the caller's already started stopwatch, then logs
 * per-class tallies and passes on telemetry. closeReport stops that stopwatch, so it belongs once
 * at the end.
 */
package com.ellelia.jtest.controller.internal.simple.impl;

import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.ITestConfigurationConstants;
import com.google.common.base.Stopwatch;
import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.SetupFileRegistrationException;
import com.ellelia.jtest.controller.api.telemetry.IJtestTelemetryContext;
import com.ellelia.jtest.standards.rules.framework.RuleSingleSetupProblem;
import com.ellelia.jtest.util.problems.CompilationSetupProblem;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.telemetry.ITelemetryReporter;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.common.iterators.ListenableIteratorWrapper;
import com.ellelia.xtest.common.math.UMath;
import com.ellelia.xtest.common.nls.NLS;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IMappedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.coverage.api.CoverageMetric;
import com.ellelia.xtest.coverage.api.ICoverageMetricsProvider;
import com.ellelia.xtest.coverage.api.ICoverageService;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IExecutionViolation;
import com.ellelia.xtest.results.api.IMetricsResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.scope.api.ScopeAttributes;
import com.ellelia.xtest.services.api.IControllerInfo;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * IResultReporterService implementation<br>
 *
 * The purpose of this class is to present result in a simple way<br>
 * The Result reporter will be fed by controller with specific results (after scanner and suppressing operations)
 */
public class SimpleResultReporter implements IResultReporterService, ListenableIteratorWrapper.IIteratorWrapperListener<ITestableInput>, IJtestLogger {

  /**
   * Source of preferences, console, services, test configuration, the setup problems file and the
   * telemetry context used throughout.
   */
  private final IJtestApplicationContext _context;
  /**
   * When true, prepareCoverageInfo returns null, so no coverage line is printed.
   */
  private final boolean _skipCoverageReport;
  /**
   * Incremented by processedNext; also handed to telemetry as the number of parsed files.
   */
  private int _iScopedFiles = 0;
  //ID set must be used to count violated rules, because we can get few violations for single rule
  private final HashSet<String> _violatedRulesIds;
  /**
   * Set only by processRulesState during closeReport: rules enabled in the configuration
   * properties, excluding metrics analyzers.
   */
  private int _iSelectedRulesAmount = 0;
  /**
   * One per unsuppressed IRuleViolation, so three violations of one rule add 3 here but only 1 id
   * to _violatedRulesIds.
   */
  private int _iStaticViolation = 0;
  /**
   * Incremented inside isSuppressed, before reportResult's early return skips the other counters.
   */
  private int _iSuppressedStaticViolation = 0;
  private int _iUnitTestFailures = 0;
  /**
   * Passed, failed and incomplete counts, whose sum is getExecutedTestCases.
   */
  private int _iExecutionPassed = 0;
  private int _iExecutionFailed = 0;
  private int _iExecutionIncomplete = 0;
  /**
   * Counts every result, suppressed ones included, keyed by class string; being a TreeMap, the
   * debug listing in closeReport comes out sorted by key.
   */
  private final Map<String, Integer> _hKeyCounter;
  /**
   * Read once from the SHOWRESULTS preference; a missing value parses as false, which turns off
   * per-result console output.
   */
  private final boolean _bShouldPrintResults;
  /**
   * Supplied already running by the caller; closeReport stops it and reports whole elapsed
   * seconds.
   */
  private final Stopwatch _stopwatch;
  //Result set must be used to count executed test cases, because we can get few results for same test case
  private final Set<String> _incompleteTestCases = new HashSet<String>();
  /**
   * Ids of test cases already counted as failed; results without an id share the empty-string
   * entry, so they add at most one failure.
   */
  private final Set<String> _failedTestCases = new HashSet<String>();
  /**
   * MessageFormat pattern in which argument 2 is rendered as an integer without grouping
   * separators.
   */
  public static final String DEFAULT_FORMAT_VAL = "{3}: {4}{6}{0}: {2,number,#}{6}";
  /**
   * Keyed by calculateHashForSetupProblem; the LinkedHashMap keeps first-insertion order for the
   * file, and a later result with the same key replaces the value without moving it.
   */
  private Map<Integer, ISetupResult> _setupProblems;

  public SimpleResultReporter(IJtestApplicationContext context, Stopwatch startedStopwatch, boolean skipCoverageReport) {
    _context = context;
    _hKeyCounter = new TreeMap<String, Integer>();
    _violatedRulesIds = new HashSet<String>();
    _stopwatch = startedStopwatch;
    // The preference must be available at construction; changing it later has no effect on this
    // instance.
    _bShouldPrintResults = Boolean.parseBoolean(_context.getPreference(IConfigurationConsts.SHOWRESULTS));
    _setupProblems = new LinkedHashMap<>();
    _skipCoverageReport = skipCoverageReport;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void closeReport(IProgressMonitor monitor) {
    // startTask and endTask bracket all the closing work on the supplied monitor.
    monitor.startTask();

    // Must run before the rules line below, since it fills _iSelectedRulesAmount.
    processRulesState(_context);
    // The setup problems file is written before anything is printed, from the problems collected
    // so far.
    _generateSetupProblemsFile();
    boolean bMetricsEnabled = false;
    int iEnabledMetricsAmount = 0;
    // Without the collector service the metrics flags stay false and 0, so the "none" message is
    // printed.
    IJtestContextRelatedDataCollectorService contextDataCollector = ServiceUtil.getService(IJtestContextRelatedDataCollectorService.class, _context);
    if (contextDataCollector != null) {
      bMetricsEnabled = contextDataCollector.getTestingSessionHistory().isMetricsEnabled();
      iEnabledMetricsAmount = contextDataCollector.getTestingSessionHistory().getEnabledMetricsAmount();
    }

    _context.getConsole().writeln(Messages.SimpleReporter_FILES_IN_SCOPE + _iScopedFiles, MessageSeverity.HIGH);
    // The violated count is the number of distinct rule ids, not the number of violations.
    _context.getConsole().writeln(Messages.getFormatted(Messages.SimpleReporter_RULES_VIOLATED, getViolatedRulesAmount(), _iSelectedRulesAmount), MessageSeverity.HIGH);
    if (bMetricsEnabled) {
      _context.getConsole().writeln(Messages.SimpleReporter_METRICS_ENABLED + iEnabledMetricsAmount, MessageSeverity.HIGH);
    } else {
      _context.getConsole().writeln(Messages.SimpleReporter_METRICS_ENABLED_NONE, MessageSeverity.HIGH);
    }
    _context.getConsole().writeln(Messages.SimpleReporter_STATIC_ANALYSIS_VIOLATIONS + getStaticViolationAmount(), MessageSeverity.HIGH);
    _context.getConsole().writeln(Messages.SimpleReporter_SUPPRESSED__VIOLATIONS + getSuppressedStaticViolationAmount(), MessageSeverity.HIGH);
    _context.getConsole().writeln(Messages.SimpleReporter_UNIT_TEST_FAILURES + getUnitTestFailures(), MessageSeverity.HIGH);
    _context.getConsole().writeln(Messages.SimpleReporter_EXECUTED_TEST_CASES + getExecutedTestCases(), MessageSeverity.HIGH);
    // The passed/failed/incomplete breakdown is printed only when at least one test case was
    // counted.
    if ( getExecutedTestCases() > 0 ) {
        _context.getConsole().writeln(Messages.SimpleReporter_INDENTATION_PASSED + getExecutionPassed(), MessageSeverity.HIGH);
        _context.getConsole().writeln(Messages.SimpleReporter_INDENTATION_FAILED + getExecutionFailed(), MessageSeverity.HIGH);
        _context.getConsole().writeln(Messages.SimpleReporter_INDENTATION_INCOMPLETE + getExecutionIncomplete(), MessageSeverity.HIGH);
    }
    CoverageInfo coverageInfo = prepareCoverageInfo();
    if (coverageInfo != null) {
      _context.getConsole().writeln(String.format(Messages.SimpleReporter_COVERAGE__FORMAT, coverageInfo.getCoveredLines(), coverageInfo.getCoverableLines(), coverageInfo.getCoveragePercent()), MessageSeverity.HIGH);
      // The coverage-disabled hint appears only for a 0 percent result when the coverage flag
      // property does not parse as true.
      if(coverageInfo.getCoveragePercent() == 0 && !Boolean.parseBoolean(_context.getTestConfiguration().getProperties().getProperty(ITestConfigurationConstants.COVERAGE_ENABLED_FLAG))) {
        _context.getConsole().writeln(Messages.SimpleReporter_COVERAGE_DISABLED, MessageSeverity.NORMAL);
      }
    }

    // Guava's Stopwatch throws IllegalStateException when stopped twice, so a second closeReport
    // without a restarted stopwatch fails here.
    _stopwatch.stop();
    _context.getConsole().writeln(NLS.bind(Messages.SimpleReporter_EXECUTION_TIME, _stopwatch.elapsed( TimeUnit.SECONDS )), MessageSeverity.HIGH);

    // Per-class result tallies from process, logged at debug level only.
    debug("Result statistics: ");
    for (Map.Entry<String, Integer> entry : _hKeyCounter.entrySet()) {
      debug("- " + entry.getKey() + " : " + entry.getValue());
    }
    // Runs last, after the setup problems are final and _iScopedFiles is complete.
    reportTelemetryEventsAboutParsedFiles();
    monitor.endTask();
  }

  public int getExecutedTestCases() {
    return getExecutionPassed() + getExecutionFailed() + getExecutionIncomplete();
  }

  public int getExecutionFailed() {
    return _iExecutionFailed;
  }

  public int getExecutionIncomplete() {
    return _iExecutionIncomplete;
  }

  public int getExecutionPassed() {
    return _iExecutionPassed;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getId() {
    // The fully qualified class name serves as the service id.
    return SimpleResultReporter.class.getName();
  }

  public int getStaticViolationAmount() {
    return _iStaticViolation;
  }

  public int getSuppressedStaticViolationAmount() {
    return _iSuppressedStaticViolation;
  }

  public int getUnitTestFailures() {
    return _iUnitTestFailures;
  }

  @Override
  public void openReport( IControllerInfo controllerInfo ) {
    // Only the integer counters are reset; the rule id set, test case id sets, class tallies,
    // setup problems and selected-rules count keep their content.
    _iScopedFiles = 0;
    _iStaticViolation = 0;
    _iSuppressedStaticViolation = 0;
    _iUnitTestFailures = 0;
    _iExecutionPassed = 0;
    _iExecutionFailed = 0;
    _iExecutionIncomplete = 0;
  }

  @Override
  public void processedNext(ITestableInput item) {
    // Counts items the scope marks accepted, except IClassFile instances.
    if ( ScopeAttributes.isAccepted ( item )
         && ! (item instanceof IClassFile) ) {
      _iScopedFiles ++;
    }
  }

  /**
   * {@inheritDoc}
   *
   * Counts the result in the statistics unless it is suppressed
   */
  @Override
  public void reportResult(IResult result, IProgressMonitor monitor) {
    // process runs before the suppression check, so suppressed results are still tallied and
    // printed; isSuppressed also counts suppressed rule violations as a side effect.
    process(result);
    if ( isSuppressed(result) ) {
      // ignore suppressed results in statistics
      return;
    }

    _collectSetupProblems(result);
    collectStaticViolation(result);
    collectExecutionViolation(result);
  }

  /**
   * Package-private; counts distinct rule ids, so duplicates of one rule add one.
   */
  int getViolatedRulesAmount() {
    return _violatedRulesIds.size();
  }

  private void collectExecutionViolation(IResult result) {
    // check if violation is for test case
    if ( result instanceof IExecutionResult ) {
      IExecutionResult execResult = (IExecutionResult) result;
      // Results whose "hasTestCases" attribute equals "true" are skipped by all three counters
      // below; any other value, or none, lets them count.
      boolean hasTestCases = "true".equals(execResult.getAttribute("hasTestCases"));
      // A null id is mapped to the empty string so the id sets can hold it.
      String testCaseId = execResult.getTestCaseId() != null ? execResult.getTestCaseId() : "";
      switch (execResult.getStatus()) {
        case Passed:
          if ( hasTestCases ) {
            break;
          }
          // Passed results are not deduplicated: two Passed results for test case "t1" add 2,
          // while two Failed ones add 1.
          _iExecutionPassed++;
          break;
        case Failed:
          // A failure counts only the first time its id appears in _failedTestCases.
          if ( hasTestCases || _failedTestCases.contains(testCaseId) ) {
            break;
          }
          _failedTestCases.add(testCaseId != null ? testCaseId : "");
          _iExecutionFailed++;
          break;
        case Incomplete:
          // Incomplete results are deduplicated the same way, against their own id set.
          if ( hasTestCases || _incompleteTestCases.contains(testCaseId) ) {
            break;
          }
          _incompleteTestCases.add(testCaseId != null ? testCaseId : "");
          _iExecutionIncomplete++;
          break;
        default:
          // Any other status is logged as a warning and counted nowhere.
          warn("Execution result without status: " + execResult.toString());
      }
    }
  }

  private void collectStaticViolation(IResult result) {
    if ( result instanceof IRuleViolation ) {
      //a single result is counted as a single violation
      _iStaticViolation++;
      IRuleViolation ruleViolation = (IRuleViolation) result;
      _violatedRulesIds.add(ruleViolation.getRuleId());
    }

    // Checked independently of the rule check above, so one result implementing both interfaces
    // adds to both counters.
    if( result instanceof IExecutionViolation ){
      //We consider such violations as failed "test" - that's why we count such result
      _iUnitTestFailures++;
    }
  }

  private void _collectSetupProblems(IResult result) {
    if (result instanceof ISetupResult) {
      ISetupResult setupResult = (ISetupResult) result;
      Integer hash = calculateHashForSetupProblem(setupResult);
      // A setup result with an equal key replaces the earlier one, so repeated problems appear
      // once in the file.
      _setupProblems.put(hash, setupResult);
    }
  }
  
  private Integer calculateHashForSetupProblem(ISetupResult setupResult) {
    // Objects.hash of one value is 31 plus its hashCode (31 for null), and Arrays.hashCode hashes
    // by element content (0 for a null array); any two results with equal sums share one slot.
    int result = Objects.hash(setupResult.getMessage());
    result = 31 * result + Arrays.hashCode(setupResult.getErrors());
    return result;
  }

  private String getLocation(IResultLocation location) {
    // Builds "name [startLine:startOffset-endLine:endOffset]", for example "A.java [3:4-5:10]";
    // "N/A" stands in without an input, and the bracket part is left out without a range.
    StringBuffer sb = new StringBuffer("");
    String sFileName = "N/A";
    ITestableInput testableInput = location.getTestableInput();
    if (testableInput != null) {
      sFileName = testableInput.getName();
    }
    sb.append(sFileName);
    ISourceRange range = location.getSourceRange();
    if ( range != null ) {
      sb.append(" [").append(range.getStartLine()).append(':').append(range.getStartLineOffset());
      sb.append('-').append(range.getEndLine()).append(':').append(range.getEndLineOffset()).append(']');
    }
    return sb.toString();
  }

  private boolean isSuppressed(IResult result) {
    boolean bSuppressed = false;
    // A result counts as suppressed when it carries a "suppr.type" attribute of any value, even an
    // empty one; results that are not IAttributedResult never do.
    if ( result instanceof IAttributedResult ) {
      IAttributedResult attributedResult = (IAttributedResult) result;
      String attribute = attributedResult.getAttribute("suppr.type");
      bSuppressed = attribute != null;
      if ( bSuppressed && result instanceof IRuleViolation ) {
        _iSuppressedStaticViolation ++;
      }
    }

    return bSuppressed;
  }

  private void processRulesState(IJtestApplicationContext context) {
    //=================================
    //It is a way to obtain rules state
    //=================================
    int iSelectedRulesAmount = 0;
    // Without the rules service the method returns early, leaving _iSelectedRulesAmount at its
    // earlier value (0 the first time).
    IRulesService rulesService = ServiceUtil.getService(IRulesService.class, context);
    if (rulesService == null) {
      error("Rules service is unavailable, cannot provide summary info");
      return;
    }

    ITestConfiguration testConfiguration = context.getTestConfiguration();
    // With no test configuration, prop stays null and every rule counts as disabled.
    Properties prop = null;
    if (testConfiguration != null) {
      prop = testConfiguration.getProperties();
    }

    List<IRuleDescription> cRuleDescription = rulesService.getRules();
    for (IRuleDescription ruleDescription : cRuleDescription) {

      String sRuleId = ruleDescription.getRuleId();
      String sAnalyserId = ruleDescription.getAnalyzerId();
      String sProviderId = ruleDescription.getProviderId();
      String sOriginalRuleId = null;
      // For a mapped rule the original id is only added to the debug message.
      if (ruleDescription instanceof IMappedRuleDescription) {
        IMappedRuleDescription mapped = (IMappedRuleDescription) ruleDescription;
        sOriginalRuleId = mapped.getOriginal().getRuleId();
      }

      boolean bConfigurationState = false;
      if (prop != null) {
        // A rule is enabled when the property named by its id parses as true, case-insensitively;
        // a missing property means disabled.
        bConfigurationState = Boolean.parseBoolean(prop.getProperty(ruleDescription.getRuleId()));
      }

      String sMessage = "Rule: " + sRuleId + ", from: " + sAnalyserId + ", " + sProviderId + " is enabled: " + bConfigurationState;
      if (sOriginalRuleId != null) {
        sMessage += "(original rule id: " + sOriginalRuleId + ")";
      }

      debug(sMessage);

      // Metrics rules are logged above but skipped here, so they never add to the selected count.
      if (isMetricAnalyser(sAnalyserId)) {
          continue;
      }

      if ( bConfigurationState ) {
        iSelectedRulesAmount++;
      }
    }

    _iSelectedRulesAmount = iSelectedRulesAmount;
  }

  private boolean isMetricAnalyser(String sAnalyserId) {
    // Case-sensitive substring test: "xmetrics" matches, "Metrics" does not.
    if (null != sAnalyserId && sAnalyserId.contains("metrics")) {
      return true;
    }
    return false;
  }

  /**
   * Each null return means no coverage line is printed in closeReport.
   */
  private CoverageInfo prepareCoverageInfo() {
    if ( _skipCoverageReport ) {
      return null;
    }

    ICoverageService coverageService = ServiceUtil.getService(ICoverageService.class, _context);
    if (coverageService == null) {
      return null;
    }

    ICoverageSessionManager coverageManager = coverageService.getSessionManager();
    if (coverageManager == null) {
      return null;
    }

    //Line Coverage
    ICoverageMetricsProvider staProv = coverageManager.getMetricsProvider("LC");
    // The total metric's getTotal is treated as coverable lines and getNum as covered lines, in
    // that order, by the constructor call below.
    CoverageMetric staMetric = staProv.getTotalMetric();

    return new CoverageInfo(staMetric.getTotal(), staMetric.getNum());
  }

  /**
   * Immutable holder of line coverage counts that works out the percentage on demand.
   */
  private static class CoverageInfo {

    private int _iCoverable = 0;
    private int _iCovered = 0;

    public CoverageInfo(int iCoverable, int iCovered) {
      _iCoverable = iCoverable;
      _iCovered = iCovered;
    }

    public int getCoverableLines() {
      return _iCoverable;
    }

    public int getCoveragePercent() {
      // Guards against dividing by zero: no coverable lines gives 0 percent.
      if ( getCoverableLines() == 0 ) {
        return 0;
      }
      return UMath.roundedPercent(getCoveredLines(), getCoverableLines());
    }

    public int getCoveredLines() {
      return _iCovered;
    }
  }

  private void process(IResult result) {

    // Class.toString prefixes the name, e.g. "class com.x.Foo", and that string is the tally key.
    String sKey = result.getClass().toString();
    Integer iCounter = _hKeyCounter.get(sKey);
    if (iCounter == null) {
      iCounter = 0;
    }
    iCounter++;

    _hKeyCounter.put(sKey, iCounter);

    // Counting above always happens; the printing below only runs when SHOWRESULTS is true.
    if (!_bShouldPrintResults) {
      return;
    }

    // Only result classes whose fully qualified name contains "jtest" get the raw debug line.
    if (result.getClass().getName().contains("jtest")) {
      debug("IResult [" + result.getClass().getName() + "]: " + result);
    }

    StringBuilder sb = new StringBuilder("ResultReporter - ");
    // The checks run in order, so a result implementing several interfaces is printed under the
    // first match; kinds outside these four return without console output.
    if (result instanceof IRuleViolation) {
      IRuleViolation ruleViolation = (IRuleViolation) result;
      sb.append(MessageFormat.format(
          "Rule Violation at: {0}, ruleId: {1}, msg: {2}",
          getLocation(ruleViolation.getResultLocation()),
          ruleViolation.getRuleId(), ruleViolation.getMessage()));
    } else if (result instanceof IExecutionViolation) {
      IExecutionViolation executionViolation = (IExecutionViolation) result;
      sb.append(MessageFormat
          .format("Execution Violation at: {0}, testId: {1}, testCaseId: {2}, msg: {3}",
              getLocation(executionViolation.getResultLocation()),
              executionViolation.getTestId(),
              executionViolation.getTestCaseId(),
              executionViolation.getMessage()));
    } else if (result instanceof IExecutionResult) {
      IExecutionResult executionResult = (IExecutionResult) result;
      sb.append(MessageFormat
          .format("Execution Result: {0}, testId: {1}, testCaseId: {2}, msg: {3}",
              executionResult.getStatus().name(),
              executionResult.getTest().getId(),
              executionResult.getTestCaseId(),
              executionResult.getMessage()));
    } else if (result instanceof IMetricsResult) {
      sb.append(result.toString());
    } else {
      return;
    }
    _context.getConsole().writeln(sb.toString(), MessageSeverity.HIGH);
  }
  
  /**
   * A new temporary file is created and registered on each call; if creation fails the error is
   * logged, and getSetupProblemFile may then throw SetupFileRegistrationException, which is
   * caught.
   */
  private void _registerSetupProblemsFile() {
    try {
      File tmpSetupProblemsFile = FileUtil.createTempFile(_context, "setup_problems_");
      _context.registerSetupProblemFile(tmpSetupProblemsFile);
    } catch (IOException exc) {
      error("Cannot create temporary setup problems file, skipping...", exc);
    }
    
  }
  
  private void _generateSetupProblemsFile() {
    _registerSetupProblemsFile();
    File resultFile = null;
    FileWriter writer = null;
    try {
      resultFile = _context.getSetupProblemFile();
      // FileWriter creates or truncates the file, so it is written even when no setup problems
      // were collected.
      writer = new FileWriter(resultFile);
      for (Map.Entry<Integer, ISetupResult> resultPair : _setupProblems.entrySet()) {
        ISetupResult result = resultPair.getValue();
        String message = null;
        // RuleSingleSetupProblem gets its own message plus error list; any other setup result is
        // written with toString, one entry per line.
        if (result instanceof RuleSingleSetupProblem) {
          message = _prepareRuleSingleSetupProblemMessage((RuleSingleSetupProblem) result);
        } else {
          message = result.toString();
        }          
        writer.write(message);
        writer.write(IStringConstants.LINE_SEPARATOR);
      }
      writer.flush();
    } catch (SetupFileRegistrationException exc) {
      error("Setup problems file is not registered, skipping...", exc);
    } catch (IOException exc) {
      error("Error during working with file, skipping...", exc);
    } finally {
      // Runs on every path so the writer is closed after errors as well as success.
      IOUtils.close(writer);
    }
  }

  private void reportTelemetryEventsAboutParsedFiles() {
    // Counts distinct file paths among compilation problems: three problems in two files give 2;
    // suppressed results never reach this map.
    int numberOfFilesWithParsingErrors = (int)_setupProblems.values().stream()
        .filter(sr -> sr instanceof CompilationSetupProblem)
          .map(sr -> ((CompilationSetupProblem)sr).getPathToFileWithCompilationErrors()).distinct().count();
    IJtestTelemetryContext jtestTelemetryContext = _context.getJtestTelemetryContext();
    jtestTelemetryContext.getConfigRunData().setNumberOfFilesWithParsingErrors(numberOfFilesWithParsingErrors);
    // The two run-data counts are set before the reporter check, so they stay in the context even
    // when no reporter is available.
    jtestTelemetryContext.getConfigRunData().setNumberOfParsedFiles(_iScopedFiles);

    final ITelemetryReporter telemetryReporter = ServiceUtil.getService(ITelemetryReporter.class, _context);
    if (telemetryReporter == null) {
      debug("Cannot send telemetry event - reporter service not available");
      return;
    }

    // Forwards each queued telemetry event's name, properties and metrics to the reporter.
    jtestTelemetryContext.getTelemetryEventsData().forEach(ted -> telemetryReporter.reportEvent(ted.getEventName(), ted.getProps(), ted.getMetrics()));
  }
  
  private String _prepareRuleSingleSetupProblemMessage(RuleSingleSetupProblem result) {
    StringBuffer sb = new StringBuffer();
    sb.append(result.getMessage());
    // Yields the message, a newline, "Errors: ", a newline, a tab, then the errors joined with no
    // separator: message "M" with errors "a", "b" gives "M\nErrors: \n\tab".
    sb.append("\nErrors: \n\t");
    for (String error : result.getErrors()) {
      sb.append(error);
    }
    return sb.toString();
  }
}
