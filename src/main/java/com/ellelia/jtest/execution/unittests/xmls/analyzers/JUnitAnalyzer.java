/*
 * Turns JUnit XML result files into analysis results and registers the analyzer so it runs on
 * execution outcomes. isEnabled decides once, from the test configuration, the preferences and the
 * license, whether the analyzer takes part, and caches that answer. On the first positive answer
 * it calls init, which attaches this instance to the execution-outcomes attacher.
 * isTestableAccepted keeps only test results whose framework is "junit". process then reads the
 * accepted inputs in name order and registers each file with the testing session history when one
 * can be found.
 */
package com.ellelia.jtest.execution.unittests.xmls.analyzers;

import com.ellelia.jtest.common.StateHolder;
import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.controller.api.run.ITestingSessionHistory;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.execution.unittests.xmls.junit.JUnitResultReader;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class JUnitAnalyzer extends AbstractAnalyzer implements IJtestLogger
{
  public static final String     ANALYZER_ID = "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";

  private static final String    _ANALYZER_MESSAGE = "Jtest unit tests analyzer - JUnit";

  private static final String    _ANALYZER_DEFAULT_VERSION = "10.0.0";

  private static final String    _FRAMEWORK_NAME = "junit";

  /**
   * Built during construction by initAnalyzerInfo; the version inside it is computed only when
   * getVersion is called.
   */
  private final IAnalyzerInfo    _ANALYZER_INFO = initAnalyzerInfo();

  /**
   * Volatile so the unsynchronized first check in init sees a write made by another thread inside
   * the synchronized block.
   */
  private volatile boolean       _bInitialized = false;

  /**
   * Static, so the version found for one instance is reused by every instance of this class.
   */
  private static String          _sVersion     = null;

  /**
   * The application context from the factory; getTestingSessionHistory looks services up here
   * rather than in the results context it is given.
   */
  private final IJtestApplicationContext _context;

  /**
   * Starts unset; the first isEnabled call stores the decision, and later calls return it without
   * rereading configuration.
   */
  private StateHolder<Boolean> _enabled = new StateHolder<>(false);

  
  /**
   * Package-private; JUnitAnalyzerFactory creates the instances.
   */
  JUnitAnalyzer(IJtestApplicationContext context) {
      _context = context;
  }

  @Override
  public IAnalyzerInfo getAnalyzerInfo()
  {
    return _ANALYZER_INFO;
  }

  @Override
  public boolean isEnabled(ITestConfigurationServiceContext context, IConsole console) {
    // The checks run in this order: config flag, then preference, then license, then init. For
    // example, with the flag "true" and the preference missing, the default "false" applies and
    // false is cached.
    if (_enabled.isNotSet()) {
      Properties testConfiguration = context.getTestConfiguration().getProperties();
      Properties jtestPreferences = context.getPreferences();

      if (_enabled.set(Boolean.parseBoolean(testConfiguration
          .getProperty("jtest.execution.unittest.enabled")))) {
        if( !Boolean.parseBoolean(jtestPreferences
            .getProperty("jtest.unittest.xml.results.processing.enabled", "false"))) {
          // The result of set is returned, so the stored false is also the answer for this call.
          return _enabled.set(false);
        }
        
        // An unlicensed run is reported on the console at HIGH severity before false is cached.
        if(!isAnalysisLicensed(context)) {
          console.writeln(MessageFormat.format(com.ellelia.jtest.execution.unittests.utdata.analyzers.Messages.ANALYSIS_NOT_LICENSED, getAnalyzerInfo().getName()), MessageSeverity.HIGH);
          return _enabled.set(false);
        }
        // The cast requires the configuration context to also be an IJtestApplicationContext.
        init((IJtestApplicationContext) context);
      }
    }
    return _enabled.value();
  }
  
  /**
   * True only when a license service is available and it reports the "Coverage" feature as
   * enabled.
   */
  protected boolean isAnalysisLicensed(ITestConfigurationServiceContext context) {
    ILicenseService licenseService = ServiceUtil.getLicenseService(context);
    if(licenseService != null && licenseService.isEnabled("Coverage")) {
      return true;
    }
    else {
      return false;
    }
  }

	@Override
	protected PerformanceMeter getProfileMeter(String sMethodName) {
		return Profiler.getProfiler("Analyzers Profiler")
				.getMeter(getClass(), sMethodName);
	}

	@Override
	protected final String getVersionImpl(String sDefaultVersion)
	{
		// While no bundle info is found, the lookup is retried on every call and the given default
		// is returned.
		if (_sVersion == null) {
			IBundleInfo bundleInfo = ServiceUtil.getServicesProvider().getBundleInfo(getClass());
			if (bundleInfo != null) {
				_sVersion = bundleInfo.getVersion();
			}
		}

		return (_sVersion == null) ? sDefaultVersion : _sVersion;
	}

	@Override
	protected boolean isTestableAccepted(ITestableInput testable)
	{
		// Rejects anything that is not an ITestResult before the cast on the next check.
		if(!(testable instanceof ITestResult)) {
			return false;
		}

		if(isAcceptedFramework((ITestResult) testable) && super.isTestableAccepted(testable)) {
			return true;
		}

		return false;
	}

	/**
	 * Process JUnit xml results.
	 */
	@Override
	protected List<IResult> process(List<ITestableInput> inputs, IResultsServiceContext context, IConsole console, IProgressMonitor monitor)
	{
		// The profiling token is closed in the finally block, whatever happens inside.
		JProfiler.Token token = JProfiler.begin("analyzer", getAnalyzerInfo().getId() + ":process");
		try {
			List<IResult> results = new ArrayList<IResult>();
			final ITestingSessionHistory testingSessionHistory = getTestingSessionHistory(context);
			// Sorting makes the order of the results independent of the order the inputs arrived
			// in.
			List<ITestableInput> iTestableInputs = orderInputsByName(inputs);

			// reading results for JUnit testables
			for (ITestableInput input : iTestableInputs)
			{
				// The cast relies on the inputs being ITestResult objects.
				ITestResult testInput = (ITestResult) input; // get testable input

				try
				{
					// collect test outcome files
					if (testingSessionHistory != null) {
						testingSessionHistory.addTestOutcomeFile(testInput.getFileLocation());
					}

					results.addAll(JUnitResultReader.read(context, testInput));
				}
				catch (Throwable e) {
					error(e);
				}
			}
			// Builds a newline-separated listing of the sorted inputs for the info log.
			String res = "\n" + iTestableInputs.stream().map(Object::toString).collect(Collectors.joining("\n"));
			info("Testable inputs order: " + res);
			return results;
		}
		finally {
			token.finished();
		}
	}

	private List<ITestableInput> orderInputsByName(List<ITestableInput> inputs)
	{
		debug("Ordering the following inputs by input name: " + inputs);
		// Sorts a copy so the caller's list is unchanged. The sort is stable, so inputs with equal
		// names keep their incoming order. A null name makes the comparison throw.
		List<ITestableInput> orderedList = new ArrayList<>(inputs);
		Collections.sort(orderedList, Comparator.comparing(ITestableInput::getName));
		return orderedList;
	}

	private ITestingSessionHistory getTestingSessionHistory(IResultsServiceContext context) {
		// Each failure path logs a warning and returns null, which makes process skip registering
		// outcome files.
		if (context == null) {
			warn("Cannot get ITestingSessionHistory! - null IResultServceContext");
			return null;
		}
		final IJtestContextRelatedDataCollectorService contextDataCollector = ServiceUtil.getService(IJtestContextRelatedDataCollectorService.class, _context);
		if(contextDataCollector == null) {
			warn("Cannot get ITestingSessionHistory! - null IJtestContextRelatedDataCollectorService");
			return null;
		}
		return contextDataCollector.getTestingSessionHistory();

	}

	protected void init(IJtestApplicationContext context) {
		if(!_bInitialized) {
			synchronized (this) {
				if(!_bInitialized) {
					// The flag is set before the attacher is looked up, so the attach is never
					// attempted twice, even if it throws.
					_bInitialized  = true; // set value true here to avoid repeating this block
					IAnalyzerAttacherService attacherService = ServiceUtil.getService(IAnalyzerAttacherService.class, context);
					attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.EXECUTION_OUTCOMES).addAnalyzer(this);
				}
			}
		}
	}

	private IExecutionAnalyzerInfo initAnalyzerInfo() {
		return new IExecutionAnalyzerInfo() {
			@Override
			public String[] getAnalysisTypes()
			{
				// The anonymous info object mostly returns the constants above. The name and short
				// name come from the utdata analyzers Messages class.
				return ParasoftConstants.EXECUTION_ANALYIS;
			}

			@Override
			public String getId()
			{
				return ANALYZER_ID;
			}

			@Override
			public String getMessage()
			{
				return _ANALYZER_MESSAGE;
			}
			
			@Override
			public String getName()
			{
			  return com.ellelia.jtest.execution.unittests.utdata.analyzers.Messages.ANALYZER_NAME;
			}
			
			@Override
			public String getShortName()
			{
			  return com.ellelia.jtest.execution.unittests.utdata.analyzers.Messages.ANALYZER_SHORT_NAME;
			}

			@Override
			public String getVersion()
			{
				return getVersionImpl(_ANALYZER_DEFAULT_VERSION);
			}
			
			@Override
      public String getExecutionType() {
        return "UT";
      }
		};
	}

	/**
	 * @param testResult
	 * @return true if current framework is supported by this analyzer. i.e. JUnit
	 */
	private boolean isAcceptedFramework(ITestResult testResult) {
		// Exact, case-sensitive match: "JUnit" would be rejected.
		return _FRAMEWORK_NAME.equals(testResult.getFrameworkName());
	}

}
