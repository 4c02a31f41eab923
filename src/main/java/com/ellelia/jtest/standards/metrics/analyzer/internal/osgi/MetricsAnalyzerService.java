/*
 * Computes metric values for each parsed Java compilation unit using the enabled metric
 * estimators, and returns those values as results. initialize first creates the preferences. It
 * then builds the estimator list once from the EMetrics constants, adding the ETestMetrics
 * constants in testing mode, registers every estimator in the shared MetricsProvider, and keeps
 * only the metrics that the preferences enable. processUnit, isAnalyzerEnabled and the licensing
 * check all read that list afterwards. When the session history service is available, it receives
 * the metrics-enabled flag and the number of enabled metrics.
 */
package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.checkers.AbstractStaticAnalyzer;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricEstimator;
import com.ellelia.jtest.standards.metrics.analyzer.MetricCalculator;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.MetricsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.configuration.IMetricsAnalyzerPreferences;
import com.ellelia.jtest.standards.metrics.analyzer.configuration.MetricsAnalyzerPreferences;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.lang.XLanguageItemsFactory;
import com.ellelia.jtest.standards.metrics.analyzer.progress.MetricsMessagesProvider;
import com.ellelia.jtest.util.problems.NotLicensedRulesSetupProblem;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AnalyzerProgressManager;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class MetricsAnalyzerService extends AbstractStaticAnalyzer<IMetricsAnalyzerPreferences> implements IJtestLogger {

  private IMetricsAnalyzerPreferences _preferences = null;
  /**
   * Holds every estimator, including disabled ones, because registration happens before the
   * preference filter runs.
   */
  private final MetricsProvider _metricsProvider = new MetricsProvider();
  /**
   * The calculator shares the same provider instance, so it sees all registered estimators.
   */
  private final MetricCalculator _metricsCalculator = new MetricCalculator(new XLanguageItemsFactory(),
                                                                           _metricsProvider);
  /**
   * Stays null until initialize builds it. processUnit passes it to the calculator unchanged.
   */
  private List<IMetricEstimator> _enabledEstimators = null;
  //for testing purpose. Analyzer will also use the estimators from ETestMetrics
  private boolean _testingMode = false;

  public MetricsAnalyzerService(IJtestApplicationContext context) {
    this(context, false);
  }

  public MetricsAnalyzerService(IJtestApplicationContext context, boolean testingMode) {
    super(MetricsAnalyzerInfo.getInstance(), context);
    _testingMode = testingMode;

  }

  /**
   * The order matters: every estimator is added to the provider before disabled ones are removed,
   * so the provider knows all metrics while the returned list holds only enabled ones. As a side
   * effect, this sets the process-wide statistics reporting flag.
   */
  protected List<IMetricEstimator> getEnabledMetricsEstimators(final IJtestApplicationContext context,
                                                               final IMetricsAnalyzerPreferences prefs) {
    List<IMetricEstimator> rules = getRules();
    if (_testingMode) {
      // The list from getRules is a fresh ArrayList, so appending the test estimators here is
      // allowed.
      rules.addAll(getTestRules());
    }
    _metricsProvider.addAll(rules);
    for (Iterator<IMetricEstimator> iterator = rules.iterator(); iterator.hasNext();) {
      final IMetricEstimator estimator = iterator.next();
      final String metricId = estimator.getMetricId();
      if (!prefs.isMetricEnabled(metricId)) {
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        iterator.remove();
      }
    }
    /*
     * Statistics reporting is enabled by the preference jtest.metrics.debug=true
     * or by the VM argument -Djtest.metrics.debug=true
     */
    boolean bDebugLogsEnabled = Boolean.parseBoolean(context.getPreference("jtest.metrics.debug")) || //$NON-NLS-1$
                                "true".equalsIgnoreCase(System.getProperty("jtest.metrics.debug", "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    // The flag is static, so it affects every later StatisticsProvider call in the JVM. For
    // example, with the preference unset and -Djtest.metrics.debug=TRUE, the second test matches
    // ignoring case and reporting turns on.
    StatisticsProvider.setReportingEnabled(bDebugLogsEnabled);
    return rules;
  }

  /**
   * Enum constants without an estimator are skipped. The result is a new mutable list sized to the
   * number of constants.
   */
  protected static List<IMetricEstimator> getRules() {
    EMetrics[] values = EMetrics.values();
    List<IMetricEstimator> result = new ArrayList<IMetricEstimator>(values.length);
    for (EMetrics metric : values) {
      IMetricEstimator estimator = metric.getEstimator();
      if (estimator != null) {
        result.add(estimator);
      }
    }
    return result;
  }

  //for tests only 
  protected static List<IMetricEstimator> getTestRules() {
    // Mirrors getRules, but reads the ETestMetrics constants.
    ETestMetrics[] values = ETestMetrics.values();
    List<IMetricEstimator> result = new ArrayList<IMetricEstimator>(values.length);
    for (ETestMetrics metric : values) {
      IMetricEstimator estimator = metric.getEstimator();
      if (estimator != null) {
        result.add(estimator);
      }
    }
    return result;
  }

  /**
   * Only IXCompilationUnit input is measured. Any other parsed unit yields an empty list.
   */
  public List<IResult> processUnit(IParsedUnitWrapper<IParsedUnit> parsedFile) {
    List<IResult> result = new ArrayList<IResult>();
    IParsedUnit parsedObject = parsedFile.getParsedUnit();

    if (parsedObject instanceof IXCompilationUnit) {
      IXCompilationUnit compilationUnit = (IXCompilationUnit) parsedObject;
      try {
        // Each metric value is logged at debug level before being added to the result.
        result.addAll(logResults(_metricsCalculator.calculateMetrics(compilationUnit, _enabledEstimators)));
      }
      catch (Throwable thr) {
        // Any Throwable from the calculation is logged as a warning. The unit then yields an empty
        // list instead of stopping the run.
        warn(thr);
      }
    }
    return result;
  }

  protected void createPreferences(IJtestApplicationContext context) {
    _preferences = new MetricsAnalyzerPreferences(context);
  }

  @Override
  protected IMetricsAnalyzerPreferences getPreferences() {
    return _preferences;
  }

  protected IteratorsProgressManager<IResult> getProgressManager(AbstractProgressStats stats, IProgressMonitor monitor,
                                                                 long totalTestablesCount) {
    // Progress is reported under the analyzer's short name, with metrics-specific messages.
    return (IteratorsProgressManager) new AnalyzerProgressManager(getAnalyzerInfo().getShortName(), totalTestablesCount, stats, monitor,
                                       new MetricsMessagesProvider());
  }

  @Override
  protected boolean initialize(IConsole console) {
    // Once initialized, later calls return the stored enabled state without rebuilding anything.
    if (_bInitialized) {
      return _bEnabled;
    }
    // Preferences must exist before the estimators are built, because the filter reads them.
    createPreferences(getContext());
    // The null check keeps estimators from being registered in the provider a second time.
    if (_enabledEstimators == null) {
      _enabledEstimators = getEnabledMetricsEstimators(getContext(), getPreferences());
    }
    // The metric count is sent only when the base initialization returns true.
    if (super.initialize(console)) {
      IJtestContextRelatedDataCollectorService contextDataCollector = (IJtestContextRelatedDataCollectorService) ServiceUtil.getService(IJtestContextRelatedDataCollectorService.class,
                                                                                                                                       getContext());
      if (contextDataCollector != null) {
        contextDataCollector.getTestingSessionHistory().setEnabledMetricsAmount(_enabledEstimators.size());
      }
    }
    return _bEnabled;
  }

  @Override
  protected boolean isAnalyzerEnabled(IMetricsAnalyzerPreferences preferences) {
    // The usage flag is sent to the session history whatever this method returns.
    boolean bState = preferences.isAnalyzerEnabled();
    {//sends information about metrics usage
      IJtestContextRelatedDataCollectorService contextDataCollector = (IJtestContextRelatedDataCollectorService) ServiceUtil.getService(IJtestContextRelatedDataCollectorService.class,
                                                                                                                                       getContext());
      if (contextDataCollector != null) {
        contextDataCollector.getTestingSessionHistory().setMetricsEnabled(bState);
      }
    }
    // Both conditions are required: the analyzer preference must be on and at least one estimator
    // must survive filtering. Before the list is built, this returns false.
    if (bState && _enabledEstimators != null && _enabledEstimators.size() > 0) {
      return true;
    }
    return false;
  }

  protected MetricsProvider getMetricsProvider() {
    return _metricsProvider;
  }

  @Override
  protected boolean isLicensed(ITestConfigurationServiceContext context, IConsole console) {
    // When licensed, returns true immediately. Otherwise the method always returns false, after
    // reporting which metrics were requested.
    if (super.isLicensed(context, console))
      return true;

    List<String> enabledRules = collectEnabledRules(context);
    if (!enabledRules.isEmpty()) {
      // The context is cast to IJtestApplicationContext, so any other context type throws
      // ClassCastException here.
      final NotLicensedRulesSetupProblem setupProblem = new NotLicensedRulesSetupProblem(enabledRules);
      ((IJtestApplicationContext) context).reportSetupResult(setupProblem);
    }
    return false;
  }

  /**
   * Returns list of enabled rule IDs
   */
  private List<String> collectEnabledRules(final ITestConfigurationServiceContext context) {
    // Iterates _enabledEstimators, so initialize must have built the list first.
    List<String> result = new ArrayList<String>();
    final Properties properties = context.getTestConfiguration().getProperties();
    for (IMetricEstimator metric : _enabledEstimators) {
      // A metric counts only if its property equals "true" ignoring case. A missing property
      // defaults to "false".
      if (Boolean.TRUE.toString().equalsIgnoreCase(properties.getProperty(metric.getMetricId(),
                                                                          Boolean.FALSE.toString()))) {
        result.add(metric.getMetricId());
      }
    }
    return result;
  }

  /**
   * Logs each value at debug level and returns the same collection, so the call can sit inline.
   */
  private static Collection<MetricValue<? extends Number>> logResults(Collection<MetricValue<? extends Number>> result) {
    for (MetricValue<? extends Number> metricValue : result) {
      StaticLogger.debug(metricValue);
    }
    return result;
  }

}
