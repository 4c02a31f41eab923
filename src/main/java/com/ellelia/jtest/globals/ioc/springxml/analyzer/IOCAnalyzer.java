/*
 * Gathers Spring XML bean definitions from the XML files of a test run into the shared
 * SpringBeansCollector. isEnabled asks every IIOCAnalyzerService. When one of them reports the
 * feature enabled, this analyzer registers itself with the COMPLETE-scope attacher. process then
 * walks the inputs and loads beans from each IXmlFile through SpringXmlUtil, passing one
 * cycle-protection list across all files, and hands them to the collector. It never reports
 * results of its own. The descriptor is built once per instance, and the version is looked up
 * lazily from bundle info and cached in a static field.
 */
package com.ellelia.jtest.globals.ioc.springxml.analyzer;

import com.ellelia.jtest.common.ICompleteAnalyzer;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.analyzers.IGlobalAnalyzer;
import com.ellelia.jtest.globals.DatabaseAnalyzer;
import com.ellelia.jtest.globals.data.DSpringBean;
import com.ellelia.jtest.globals.ioc.springxml.util.SpringXmlUtil;
import com.ellelia.jtest.standards.api.IIOCAnalyzerService;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The main class of Spring xml analyzer
 */
public class IOCAnalyzer extends DatabaseAnalyzer implements IGlobalAnalyzer,
		ICompleteAnalyzer, IJtestLogger {
	/**
	 * Returned by the descriptor's getId. It equals this class's fully qualified name.
	 */
	public static final String ANALYZER_ID = "com.ellelia.jtest.globals.ioc.springxml.analyzer.IOCAnalyzer"; //$NON-NLS-1$

	/** All specific analyzer information **/
	private final IAnalyzerInfo _ANALYZER_INFO = initAnalyzerInfo();
	private static final String ANALYZER_MESSAGE = "Jtest ioc collector"; //$NON-NLS-1$
	private static final String ANALYZER_DEFAULT_VERSION = "1.0.0"; //$NON-NLS-1$
	/**
	 * Static, so the first version found is reused by every instance. It stays null while no
	 * bundle info is found, and the lookup is then retried on the next call.
	 */
	private static String _sVersion = null;

	/**
	 * @see com.ellelia.jtest.controller.api.analyzers.IGlobalAnalyzer#isEnabled(com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext,
	 *      com.ellelia.xtest.common.api.console.IConsole)
	 */
	public boolean isEnabled(
			ITestConfigurationServiceContext oTestConfigurationContext,
			IConsole oConsole) {
		// With no services registered, the loop is skipped and the analyzer reports itself
		// disabled.
		List<IIOCAnalyzerService> cServices = ServiceUtil.getServices(
				IIOCAnalyzerService.class, oTestConfigurationContext);
		for (Iterator<IIOCAnalyzerService> it = cServices.iterator(); it
				.hasNext();) {
			IIOCAnalyzerService service = it.next();
			// The first service that reports the feature enabled decides. Later services are not
			// asked.
			if (service.isIOCSimplyAPIEnabled(oTestConfigurationContext,
					oConsole)) {
				IAnalyzerAttacherService attacherService = ServiceUtil
						.getService(IAnalyzerAttacherService.class,
								oTestConfigurationContext);
				// Registration happens as a side effect of the check, so each call that returns
				// true adds this instance to the COMPLETE attacher again.
				attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.COMPLETE).addAnalyzer(
						this);
				return true;
			}
		}
		return false;
	}

	/**
	 * @see com.ellelia.jtest.controller.api.analyzers.IGlobalAnalyzer#endAnalyze()
	 */
	public void endAnalyze() {
		// no specific action
	}

	/**
	 * @see com.ellelia.jtest.controller.api.analyzers.IAnalyzer#getAnalyzerInfo()
	 */
	@Override
	public IAnalyzerInfo getAnalyzerInfo() {
		return _ANALYZER_INFO;
	}

	/**
	 * @see com.ellelia.jtest.controller.api.analyzers.IGlobalAnalyzer#process(java.util.List,
	 *      com.ellelia.xtest.results.api.IResultsServiceContext,
	 *      com.ellelia.xtest.common.api.console.IConsole,
	 *      com.ellelia.xtest.common.api.progress.IProgressMonitor)
	 */
	public List<IResult> process(List<ITestableInput> cInputTestables,
			IResultsServiceContext oResultContext, IConsole oConsole,
			IProgressMonitor oMonitor) {
		// The token is closed in the finally block, so the profiling span ends even when bean
		// loading throws.
		JProfiler.Token token = JProfiler.begin("analyzer", //$NON-NLS-1$
				getAnalyzerInfo().getId() + ":process"); //$NON-NLS-1$
		try {
			// Always returned empty; the analyzer's output is the beans stored in the collector.
			List<IResult> cResults = new ArrayList<IResult>(0);
			// shared by all inputs
			List<String> cycleProtect = new ArrayList<String>();
			// The same cycleProtect list goes to loadBeans for every file, so whatever it records
			// while loading one file is still there for the next.
			for (Iterator<ITestableInput> it = cInputTestables.iterator(); it
					.hasNext();) {
				ITestableInput testableInput = it.next();
				// Inputs that are not IXmlFile are skipped without notice.
				if (testableInput instanceof IXmlFile) {
					IXmlFile xmlFie = (IXmlFile) testableInput;
					List<DSpringBean> cBean = SpringXmlUtil.loadBeans(
							xmlFie.getProjectId(),
							xmlFie.getResource(), cycleProtect);
					// The collector only appends. Processing the same file again stores its beans
					// a second time under new join-ids.
					SpringBeansCollector.getInstance().collectBeans(cBean);
				}
			}

			return cResults;
		} finally {
			token.finished();
		}
	}

	@Override
	protected boolean isTestableAccepted(ITestableInput oTestable) {
		// The base class check must pass first; only then are XML files accepted.
		if (super.isTestableAccepted(oTestable)) {
			if (oTestable instanceof IXmlFile) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called from a field initializer, so the descriptor exists before any constructor body runs.
	 * Its methods read only static values and Messages.
	 */
	private IAnalyzerInfo initAnalyzerInfo() {
		return new IAnalyzerInfo() {
			/**
			 * @see com.ellelia.xtest.common.IDescriptor#getId()
			 */
			@Override
			public String getId() {
				return IOCAnalyzer.ANALYZER_ID;
			}

			/**
			 * @see com.ellelia.xtest.common.IDescriptor#getMessage()
			 */
			public String getMessage() {
				return ANALYZER_MESSAGE;
			}

			/**
			 * @see com.ellelia.xtest.common.IDescriptor#getName()
			 */
			public String getName() {
				return Messages.ANALYZER_NAME;
			}

			/**
			 * @see com.ellelia.xtest.common.IDescriptor#getShortName()
			 */
			@Override
			public String getShortName() {
				return Messages.ANALYZER_SHORT_NAME;
			}

			/**
			 * @see com.ellelia.xtest.common.IDescriptor#getVersion()
			 */
			public String getVersion() {
				// The default "1.0.0" is used only when no bundle version can be found.
				return getVersionImpl(ANALYZER_DEFAULT_VERSION);
			}

			public String[] getAnalysisTypes() {
				return ParasoftConstants.PRE_ANALYIS;
			}
		};
	}

	protected final String getVersionImpl(String sDefaultVersion) {
		if (_sVersion == null) {
			IBundleInfo info = ServiceUtil.getServicesProvider().getBundleInfo(this.getClass());
			if (info != null) {
				_sVersion = info.getVersion();
			}
		}
		return (_sVersion != null) ? _sVersion : sDefaultVersion;
	}

	protected PerformanceMeter getProfileMeter(String sMethodName) {
		// Meters come from the shared "Analyzers Profiler" and are keyed by the runtime class, so
		// a subclass gets its own meters.
		return Profiler.getProfiler("Analyzers Profiler").getMeter(this.getClass(), sMethodName); //$NON-NLS-1$
	}
}
