/*
 * Runs one complete analysis pass. It builds the application context from the argument properties,
 * checks the license, computes the input scopes from the testing context, and then chains scope
 * filters, analyzers and reporters as lazy iterators. A single drain loop at the end pulls results
 * through that chain, so filtering, analysis and reporting all happen there. Later steps read
 * shared state kept in fields: the application context, testing context, classpath, console and
 * exit code. runImpl wraps the flow, records the exit code in a holder and notifies observers, and
 * finally blocks release profiling, tech support, coverage, parser and runner resources.
 */
package com.ellelia.jtest.controller;

import com.ellelia.jtest.common.basic.constants.IConstants;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.google.common.base.Stopwatch;
import com.ellelia.jtest.common.ControlerProfiler;
import com.ellelia.jtest.common.Pair2;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.context.api.exceptions.NoDataProviderException;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.analyzers.ICodingStandardsValidatorService;
import com.ellelia.jtest.controller.api.configuration.IConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.context.IContextService;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.controller.api.run.IValidator;
import com.ellelia.jtest.controller.internal.ControllerExitCodeHolder;
import com.ellelia.jtest.controller.internal.JtestControllerInfo;
import com.ellelia.jtest.controller.internal.filters.ExcludeFilter;
import com.ellelia.jtest.controller.internal.filters.ExecutionFilter;
import com.ellelia.jtest.controller.internal.filters.FilterFactory;
import com.ellelia.jtest.controller.internal.filters.IncludeFilter;
import com.ellelia.jtest.controller.internal.filters.PreanalysisExcludeFilter;
import com.ellelia.jtest.controller.internal.filters.PreanalysisIncludeFilter;
import com.ellelia.jtest.controller.internal.filters.ResourceFilter;
import com.ellelia.jtest.controller.internal.preanalyser.PreAnalysisHandler;
import com.ellelia.jtest.controller.internal.rankfilters.FilteringByFactory;
import com.ellelia.jtest.controller.internal.rankfilters.GeneralRankFilter;
import com.ellelia.jtest.controller.internal.simple.impl.AttributableResultsSimpleReporter;
import com.ellelia.jtest.controller.internal.simple.impl.CollectingIterator;
import com.ellelia.jtest.controller.internal.simple.impl.FAForUTAModeReporter;
import com.ellelia.jtest.controller.internal.simple.impl.SimpleResultReporter;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.standards.api.rules.IRuleContextService;
import com.ellelia.jtest.util.ServiceHelper;
import com.ellelia.jtest.util.profiler.JMemoryMonitor;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.parallel.IParallelRunner;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;
import com.ellelia.xtest.common.api.techsupport.ITechSupportService;
import com.ellelia.xtest.common.collections.CompositeIterable;
import com.ellelia.xtest.common.iterators.AbstractConvertingIterator;
import com.ellelia.xtest.common.iterators.IteratorUtil;
import com.ellelia.xtest.common.iterators.ListenableIteratorWrapper;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.progress.ConsoleProgressMonitor;
import com.ellelia.xtest.common.progress.MainTestablesProgressManager;
import com.ellelia.xtest.common.progress.ReportingProgressManager;
import com.ellelia.xtest.common.progress.ScopeFiltersProgressManager;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.coverage.api.ICoverageService;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.scope.api.IScopeFilter;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceWithShutdown;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Properties;
import java.util.Set;

/**
 * Observers are notified from shutdown, which runImpl calls in its finally block. run is the
 * Runnable entry point and catches every Throwable, so the thread does not end with an exception.
 */
public class Controller extends Observable
                        implements IFlowControler, Runnable, IJtestLogger
{
  /**
   * These names are matched with exact, case-sensitive equals against the test configuration name.
   * A match only prints a console notice at the end of a successful flow and does not change the
   * exit code.
   */
  private static final List<String> _DEPRECATED_CONFIGS = List.of(
      "Calculate Application Coverage");
  /**
   * This holds the same Properties object the caller passed in. addLicenseReleaseOption may have
   * put "license.release.on.exit" into it, because that method mutates and returns its argument.
   */
  private Properties                _argsProperties;
  /**
   * Starts at 0. runImpl overwrites it from an ExitCodeException or on an internal error, and
   * exitCodeUpdate may set violation bits when the flow completes.
   */
  private int                       _exitCode               = 0;
  /**
   * Null until initTestingContext succeeds. It becomes _EMPTY_TESTING_CONTEXT when the context
   * service reports that no data provider exists.
   */
  private ITestingContext           _testingContext         = null;

  /**
   * These three tick budgets are passed as separate arguments to attachAll for analyzers,
   * postprocessors and classpath processing.
   */
  private static final int          ANALYZERS_TICKS         = 7000;
  private static final int          POSTPROCESSORS_TICKS    = 2000;
  private static final int          CLASSPATH_TICKS         = 2000;
  /**
   * Null until executeFlow reads the console from the application context. While it is null,
   * getConsole falls back to the shared stdout console.
   */
  private IConsole                  _console                = null;
  /**
   * Starts as an empty set, so createIterableFromClasspath and setClasspathAmount still work when
   * the context service never replaces it.
   */
  private Set<IPath>                _classpath              = new HashSet<>();

  /**
   * Reset to null at the start of each executeFlow. If configuration fails it stays null, and the
   * finally block then skips coverage cleanup.
   */
  private IJtestApplicationContext  _applicationContext;

  /**
   * The arguments go through the overridable setArgProperties, so a subclass can change how they
   * are stored.
   */
  public Controller( Properties properties ) {
    setArgProperties( properties );
  }

  /**
   * Stores the argument object itself after the license option has been applied. No copy is made.
   */
  protected void setArgProperties( Properties properties ) {
    _argsProperties = addLicenseReleaseOption( properties );
  }

  /**
   * The step order matters. The configuration must exist before the profiler, parallel settings,
   * console and license are handled, and scopes must be counted before attachScope and
   * attachReporting size their progress managers. No analysis runs until the drain loop near the
   * end.
   */
  @Override
  public void executeFlow( Properties argsProperties ) throws ExitCodeException {
    // Declared outside the try so the finally block can end the progress monitor and finalize tech
    // support even after an early failure. A null value means the object was never created.
    IProgressMonitor masterProgress = null;
    ITechSupportService techSupport = null;
    _applicationContext = null;
    JMemoryMonitor.installGCMonitor();
    // The visitor captures the application context as soon as the configuration service creates
    // it. That lets finalizeTechSupport reach tech support even if a later step throws before
    // techSupport is assigned.
    ConfigurationServiceVisitor visitor = new ConfigurationServiceVisitor();
    try {
      // The same stopwatch is handed to SimpleResultReporter or FAForUTAModeReporter, so the time
      // they see includes configuration and scope computation.
      Stopwatch watch = Stopwatch.createStarted(); // here we can catch the real beginning of the analysis
      // getConfiguration signals failure with BreakExecutionException, which the catch below maps
      // to the internal exit code. filterRules is a subclass hook that may replace the context.
      _applicationContext = filterRules( getConfiguration( argsProperties, visitor ) ); // break execution on failure (or exit due to incorrect command line)
      JProfiler.configure( _applicationContext );
      // Must come after the field assignment above, because updateParallelProcessingSettings reads
      // _applicationContext directly.
      updateParallelProcessingSettings();

      // From here on, getConsole() returns this console instead of stdout.
      _console = _applicationContext.getConsole();
      _console.writeln( Messages.Controller_COMMAND_LINE
          + _applicationContext.getPreference( IConfigurationConsts.RUNTIME_CMDLINE_PROPERTY ), MessageSeverity.HIGH );

      // Tech support is set up before the license check, so a license failure still reaches
      // finalizeSupport in the finally block.
      techSupport = initializeTechSupport( _applicationContext );
      masterProgress = new ConsoleProgressMonitor( getConsole() );
      validateLicense( _applicationContext );
      // The 100 units split as 2 for the context, 3 for pre-analysis, 90 for main processing and 5
      // for finalizing reporters. The 3 units are never used in fast mode.
      masterProgress.startTask( 100 );

      // Each scope starts as an empty list, so the code below works unchanged when the testing
      // context cannot be built.
      IProgressMonitor initializeTask = masterProgress.subTask( 2 );
      initializeTask.startTask( Messages.Controller_COMPUTING_CONTEXT, 2 );
      Iterable<ITestableInput> preanalysisInputs = Collections.emptyList();
      Iterable<ITestableInput> projectFilesFilteredInputs = Collections.emptyList();
      Iterable<ITestableInput> executionOutcomesInputs = Collections.emptyList();
      Iterable<ITestableInput> externalPathInputs = Collections.emptyList();
      // When the testing context cannot be built, all four input iterables stay empty.
      if( initTestingContext( _applicationContext ) ) {
        preanalysisInputs = getPreanalysisScope( _applicationContext );
        projectFilesFilteredInputs = getInputScope( _applicationContext );
        executionOutcomesInputs = getExecutionScope( _applicationContext );
        // Uses the classpath that initTestingContext has just stored in _classpath.
        externalPathInputs = createIterableFromClasspath( _classpath );
      }
      initializeTask.endTask();

      // The empty-scope error fires only when input data was given but neither the main scope nor
      // the execution scope has any element. Both are still plain collections here, so calling
      // iterator().hasNext() consumes nothing. For example, if data is given and every file is
      // filtered out, the projects are listed and the run exits with ERROR_INPUT_SCOPE.
      if( _applicationContext.getData() != null && _applicationContext.getData().length > 0
          && !projectFilesFilteredInputs.iterator().hasNext() && !executionOutcomesInputs.iterator().hasNext() ) {
        // _testingContext is null when initTestingContext returned false, so an empty project list
        // is used in that case.
        Collection<IJtestProject> testingProjects = _testingContext != null ? _testingContext.getProjects()
                                                                            : Collections.<IJtestProject>emptyList();
        if( testingProjects.size() > 0 ) {
          getConsole().writeln( Messages.Controller_SKIPPED_PROJECTS, MessageSeverity.HIGH );
          for( IJtestProject project : testingProjects ) {
            getConsole().writeln( project.getProjectName(), MessageSeverity.HIGH );
          }
        }

        error( Messages.Controller_EMPTY_SCOPE );
        throw new ExitCodeException( IConstants.ERROR_INPUT_SCOPE, Messages.Controller_EMPTY_SCOPE );
      }

      // These amounts must be set before attachScope and attachReporting, which size their
      // progress managers from getTestablesAmount. Both scopes are collections here, so
      // countAmount only reads their sizes.
      _applicationContext.setTestablesAmount( countAmount( projectFilesFilteredInputs ) );
      _applicationContext.setPreanalysisAmount( countAmount( preanalysisInputs ) );
      _applicationContext.setClasspathAmount( _classpath.size() );
      // Pre-analysis is skipped in fast mode. The cast holds here because
      // projectFilesFilteredInputs still holds the Collection returned by getInputScope (or the empty
      // list) and has not yet been wrapped.
      if( !isFastModeEnabled( _applicationContext ) ) {
        IProgressMonitor preAnalysisTask = masterProgress.subTask( 3 );
        PreAnalysisHandler handler = new PreAnalysisHandler( _applicationContext );
        handler.process( (Collection<ITestableInput>)projectFilesFilteredInputs, preAnalysisTask );
      }

      // The start time is the reference point for the main testables progress manager.
      long startTime = System.currentTimeMillis();
      IProgressMonitor mainProcessingSubtask = masterProgress.subTask( 90 );
      // This manager gains sub-managers from attachScope and attachReporting. Its exitIterator
      // wraps the final result stream that the drain loop consumes.
      MainTestablesProgressManager testablesProgressManager = new MainTestablesProgressManager( "",
                                                                                               10000,
                                                                                               mainProcessingSubtask,
                                                                                               startTime );

      // This reporter has two roles. It listens to each input that passes the scope filters, and
      // it is also the first reporter, whose violation and failure counts exitCodeUpdate reads.
      SimpleResultReporter simpleResultReporter = new SimpleResultReporter( _applicationContext, watch, isFastModeEnabled( _applicationContext ) );

      // From here the main scope is handled as an iterable wrapping one iterator rather than as
      // the reusable collection.
      Iterable<ITestableInput> entranceIterable = IteratorUtil.singletonIterable( projectFilesFilteredInputs.iterator() );
      // attachScope only chains the scope filters lazily; no input is filtered until results are
      // pulled.
      projectFilesFilteredInputs = attachScope( entranceIterable,
                                                _applicationContext,
                                                getConsole(),
                                                mainProcessingSubtask.subTask( 500 ),
                                                testablesProgressManager,
                                                simpleResultReporter );
      // Validator results are collected eagerly into a list now, before any analyzer has run.
      Iterable<IResult> validatingProblems = validateSelectedFeatures( _applicationContext,
                                                                       getConsole(),
                                                                       mainProcessingSubtask.subTask() );
      
      // The dump walks a list, so the same problems can still be iterated again when the composite
      // is drained.
      if (LoggerUtil.isAnalylserResultsVerbose()) {
    	  LoggerUtil.dumpAnalyserResults(validatingProblems);
      }

      // The filtered iterator is wrapped in a CollectingIterator and then exposed again as an
      // iterable for the attacher service.
      CollectingIterator<ITestableInput> projectFilesFilteredIterator = new CollectingIterator<ITestableInput>( projectFilesFilteredInputs.iterator() );
      projectFilesFilteredInputs = IteratorUtil.singletonIterable( projectFilesFilteredIterator );

      List<Iterable<IResult>> iterables = new ArrayList<Iterable<IResult>>();
      IAnalyzerAttacherService attacherService = getAttacherService( _applicationContext );
      // attachAll combines the classpath, pre-analysis, main and execution inputs into one lazy
      // result iterable and reports progress through the given ticks.
      Iterable<IResult> allAnalyzers = attacherService.attachAll( externalPathInputs,
                                                                  preanalysisInputs,
                                                                  projectFilesFilteredInputs,
                                                                  executionOutcomesInputs,
                                                                  mainProcessingSubtask,
                                                                  ANALYZERS_TICKS, POSTPROCESSORS_TICKS, CLASSPATH_TICKS,
                                                                  testablesProgressManager );
      // Adding order sets the order results reach the reporters: analyzer results first, then
      // validation problems, then (outside FA mode) setup results and parser setup problems.
      iterables.add( allAnalyzers );
      iterables.add( validatingProblems );

      List<IResultReporterService> reporters = Collections.emptyList();
      // Outside FA mode, initializeReporters returns an ArrayList, which allows the inserts at
      // index 0. The simple reporter is inserted first and the attributable reporter then goes in
      // front of it. The order becomes attributable, simple, then the opened services.
      if( !isFAModeEnabled( _applicationContext ) ) {
        reporters = initializeReporters( _applicationContext, getDisallowedReporters( _applicationContext ) ); // do not break flow on failure here
        reporters.add( 0, simpleResultReporter );
        if( AttributableResultsSimpleReporter.isEnabled( _applicationContext ) ) {
          reporters.add( 0, new AttributableResultsSimpleReporter() );
        }
        iterables.add( _applicationContext.getSetupResults() );
        iterables.add( new SetupProblemsProvider() );
      } else {
        reporters = new ArrayList<>();
        reporters.add( new FAForUTAModeReporter( _applicationContext, watch ) );
      }

      // Concatenates the result iterables in list order.
      Iterable<IResult> allResults = new CompositeIterable( iterables );
      // The number of traceable analyzers is passed on to size the reporting progress manager.
      Iterable<IResult> reportedResults = attachReporting( allResults,
                                                           _applicationContext,
                                                           mainProcessingSubtask.subTask( 1500 ),
                                                           reporters,
                                                           attacherService.getNumberOfTraceableAnalyzers(),
                                                           testablesProgressManager );

      // This loop is what actually drives filtering, analysis and reporting. Each value is
      // discarded because ReportingIterator has already passed it to every reporter.
      Iterator<IResult> exitIterator = testablesProgressManager.exitIterator( reportedResults
          .iterator() );
      while( exitIterator.hasNext() ) {
        exitIterator.next();
      }

      // The rule context is cleaned only after every result has been consumed, and before the
      // reporters are closed.
      IRuleContextService ruleContextService = ServiceUtil.getService(IRuleContextService.class);
      if(ruleContextService != null) {
        ruleContextService.cleanContext();
      }
      // Five of the master units are handed to finalizeReporters, which splits them into 10 units
      // per reporter.
      finalizeReporters( reporters, _applicationContext, masterProgress.subTask( 5 ) ); // do not break flow on failure here

      // Runs after the reporters are closed, so the simple reporter's counts are final.
      exitCodeUpdate( _applicationContext, simpleResultReporter );
      // Only reached on a successful flow, where _console has already been set.
      checkIfDeprecatedConfigIsUsed( _applicationContext );
    } catch( BreakExecutionException exc ) {
      error( exc );
      throw new ExitCodeException( IConstants.EXIT_CODE_INTERNAL_EXCEPTION, exc.getMessage() );
    } finally {
      // The finally block runs on success, on ExitCodeException and on any other throwable.
      JProfiler.logSummary( true );
      finalizeTechSupport( techSupport, visitor );
      if( masterProgress != null ) {
        masterProgress.endTask();
      }
      // The context is null when configuration failed. Coverage data is cleared only outside fast
      // mode.
      if( _applicationContext != null && !isFastModeEnabled( _applicationContext ) ) {
        cleanCoverageData( _applicationContext ); // get rid of coverage data
      }
      // Runs last, after coverage data has been cleared.
      cleanUpMemory( _applicationContext );
    }
  }

  /**
   * Returns early when there is no test configuration. Otherwise it compares the configuration
   * name against _DEPRECATED_CONFIGS.
   */
  private void checkIfDeprecatedConfigIsUsed( IJtestApplicationContext applicationContext ) {
    ITestConfiguration testConfiguration = applicationContext.getTestConfiguration();
    if( testConfiguration == null ) {
      return;
    }
    String configName = testConfiguration.getName();
    if( _DEPRECATED_CONFIGS.contains( configName ) ) {
      _console.writeln(
          "Deprecated configuration '" + configName + "' is used. Please use the jtestcov tool instead." );
    }
  }

  /**
   * In fast mode the reporter with id CoverageReporter is excluded; otherwise nothing is excluded.
   * initializeReporters checks ids against this set.
   */
  private Set<String> getDisallowedReporters( IParasoftServiceContext context ) {
    return isFastModeEnabled( context )
        ? new HashSet<>( Arrays.asList( new String[] {"CoverageReporter"} ) )
        : Collections.emptySet();
  }

  /**
   * Only the exact, case-sensitive value "true" enables fast mode, so "TRUE" does not. A missing
   * preference defaults to "false".
   */
  public static boolean isFastModeEnabled( IParasoftServiceContext context ) {
    return Boolean.TRUE.toString()
        .equals( context.getPreferences().getProperty( "runtime.cqa_mode", Boolean.FALSE.toString() ) );
  }

  /**
   * Uses the same rule as fast mode, applied to "runtime.fa_mode".
   */
  public static boolean isFAModeEnabled( IParasoftServiceContext context ) {
    return Boolean.TRUE.toString()
        .equals( context.getPreferences().getProperty( "runtime.fa_mode", Boolean.FALSE.toString() ) );
  }
  
  /**
   * The unit executor's parallel flag is set to "false" only when it is unset and static Java
   * parallel processing was not requested. Both static analyzers' parallel flags are then forced
   * to "false" whenever they are "true" in any case. Example: with the static Java flag "true" and
   * the unit flag unset, the unit flag stays unset and the static Java flag becomes "false".
   */
  protected void updateParallelProcessingSettings() {
    // For UT parallel runs we are disabling parallel processing in other analyzers
    if(_applicationContext.getPreference("jtest.unit.executor.parallel.processing.enable") == null && !Boolean.TRUE.toString().equalsIgnoreCase(_applicationContext.getPreference("jtest.analyzer.static.java.parallel.processing"))) {
      _applicationContext.getPreferences().put("jtest.unit.executor.parallel.processing.enable", "false");
    }
    if(Boolean.TRUE.toString().equalsIgnoreCase(_applicationContext.getPreference("jtest.analyzer.static.java.parallel.processing"))) {
      debug("Turning off parallel processing for java static analyzer");
      _applicationContext.getPreferences().put("jtest.analyzer.static.java.parallel.processing", "false");
    }
    if(Boolean.TRUE.toString().equalsIgnoreCase(_applicationContext.getPreference("jtest.analyzer.static.machinelearning.parallel.processing"))) {
      debug("Turning off parallel processing for machine learning analyzer");
      _applicationContext.getPreferences().put("jtest.analyzer.static.machinelearning.parallel.processing", "false");
    }
  }

  /**
   * Subclass hook that finalizeTechSupport calls before finalizeSupport.
   */
  protected void finalizingTechSupport() {
    // nothing by default
  }

  /**
   * When techSupport was never obtained, it is looked up through the context the visitor captured.
   * It stays null if the configuration was never created.
   */
  private void finalizeTechSupport( ITechSupportService techSupport,
                                    ConfigurationServiceVisitor visitor ) {
    if( techSupport == null && visitor != null ) {
      info( "Initialize techsupport during finalization" );
      // find and create techsupport service
      techSupport = initializeTechSupport( visitor.getContext() );
    }

    // cleanup tech support service
    finalizingTechSupport();
    if( techSupport != null ) {
      // finalize TechSupportService
      techSupport.finalizeSupport();
    }
  }

  /**
   * Returns null for a null context. Otherwise it refreshes the service state with updateState
   * before returning it.
   */
  private ITechSupportService initializeTechSupport( IJtestApplicationContext context ) {
    if( context == null ) {
      return null;
    }
    ITechSupportService techSupport = ServiceUtil.getService( ITechSupportService.class, context );
    if( techSupport != null ) {
      // update TechSupportService state
      techSupport.updateState();
    }
    return techSupport;
  }

  /**
   * Hook for subclasses to adjust the application context; returns it unchanged by default.
   */
  protected IJtestApplicationContext filterRules( IJtestApplicationContext configuration ) {
    return configuration;
  }

  /**
   * Returns null before executeFlow has run and after a failed configuration.
   */
  protected IJtestApplicationContext getApplicationContext() {
    return _applicationContext;
  }

  /**
   * Cleans up the parser service, then shuts down only those runners that implement
   * IParasoftServiceWithShutdown. Other runners are left untouched.
   */
  private void cleanUpMemory( IJtestApplicationContext context ) {
    IParserService parserService = getParserService( context );
    if( parserService != null ) {
      parserService.cleanUp();
    }

    List<IParallelRunner> executor = getRunnerService( context );
    for( IParallelRunner runner : executor ) {
      if( runner instanceof IParasoftServiceWithShutdown ) {
        ((IParasoftServiceWithShutdown)runner).shutdown();
      }
    }
  }

  /**
   * @return the executor service
   */
  protected List<IParallelRunner> getRunnerService( IJtestApplicationContext context ) {
    return ServiceUtil.getServices( IParallelRunner.class, context );
  }

  /**
   * @return the parser service
   */
  protected IParserService getParserService( IJtestApplicationContext context ) {
    return ServiceUtil.getService( IParserService.class, context );
  }

  /**
   * Duplicate paths collapse by equals in the set. Building the set compiles because IPath is a
   * subtype of ITestableInput.
   */
  private static Iterable<ITestableInput> createIterableFromClasspath( Set<IPath> paths ) {
    Set<ITestableInput> testable = new HashSet<ITestableInput>( paths );
    return IteratorUtil.singletonIterable( testable.iterator() );
  }

  /**
   * Collections report their size directly; any other iterable is counted by walking its iterator.
   */
  private static int countAmount( Iterable<ITestableInput> inputs ) {
    if( inputs instanceof Collection ) {
      return ((Collection<?>)inputs).size();
    }

    // For an iterable that is not a collection, the count walks a fresh iterator taken from it.
    return IteratorUtil.countElements( inputs.iterator() );
  }
 
  /**
   * A missing service is logged as an error and null is returned to the caller.
   */
  private static IAnalyzerAttacherService getAttacherService( IJtestApplicationContext applicationContext ){
    IAnalyzerAttacherService service = ServiceUtil.getService( IAnalyzerAttacherService.class,
                                                              applicationContext );
    if( service == null ){
      StaticLogger.error( "Cannot retrieve attacher service. Analysis will fail" );
    }
    return service;
  }

  // EMPTY CONTEXT TO SUPPORT TECH SUPPORT SERVICE USAGE OUTSIDE OF CONIGURATION SCOPE
  protected ITechSupportService raiseTechnicalSupportService() {
    // Each call gets a context with a new, empty Properties object.
    return ServiceUtil.getService( ITechSupportService.class, new DummyServiceContext() );
  }

  protected boolean isWaitingModeOn() {
    return SocketReader.isWaitingModeOn();
  }

  protected SocketReader getSocketReader() throws IOException {
    return SocketReader.createLocalSocketReader();
  }

  /**
   * Package-private; runImpl passes these arguments to executeFlow.
   */
  Properties getArgs() {
    return _argsProperties;
  }

  /**
   * Precedence is the console from the application context, then the shared stdout console.
   */
  protected IConsole getConsole() {
    return getConsole( _STDOUT_CONSOLE );
  }

  /**
   * Returns console for specified consoles. If {@link #_console} is assigned than it overloads default one
   * 
   * @param defaultConsole - default console.
   * @return Computed console
   */
  private IConsole getConsole( IConsole defaultConsole ) {
    if( _console != null ) {
      return _console;
    }
    if( defaultConsole != null ) {
      return defaultConsole;
    }
    return _STDOUT_CONSOLE;
  }

  /**
   * Both the coverage service and its session manager are optional, and clearing is skipped when
   * either is missing.
   */
  private void cleanCoverageData( IJtestApplicationContext context ) {
    ICoverageService coverageService = ServiceUtil.getService( ICoverageService.class, context );
    if( coverageService != null ) {
      ICoverageSessionManager sessionManager = coverageService.getSessionManager();
      if( sessionManager != null ) {
        sessionManager.clear();
      }
    }
  }

  /**
   * Returns false without throwing when the context service is missing or throws
   * ContextServiceException. NoDataProviderException switches to the empty testing context and
   * still returns true. The meter is stopped on every path.
   */
  private boolean initTestingContext( IJtestApplicationContext applicationContext ) throws ExitCodeException {
    PerformanceMeter meter = ControlerProfiler.getMeter( getClass(), "executeFlow.getTestingContext" );
    meter.start();

    IContextService contextService = ServiceUtil.getService( IContextService.class );
    try {
      if( contextService == null ) {
        warnTrace( "IContextService is null" );
        return false;
      }
      try {
        // If getTestingContext throws NoDataProviderException, the classpath lookup is skipped and
        // _classpath keeps its previous value.
        _testingContext = contextService.getTestingContext( applicationContext );
        _classpath = contextService.getClasspath( applicationContext );
      } catch( NoDataProviderException e ) {
        info( "Default testing context is used: " + e.getMessage() );
        _testingContext = _EMPTY_TESTING_CONTEXT;
      }
      // Runs for both the real and the empty context, so the application context always holds one
      // once this point is reached.
      applicationContext.setTestingContext( _testingContext );
      debug( String.format( "Got context: %s", _testingContext.toString() ) );
    } catch( ContextServiceException e ) {
      error( e );
      return false;
    } finally {
      meter.stop();
    }
    return true;
  }

  @Override
  public void run() {
    try {
      runImpl();
    } catch( Throwable thr ) {
      error( thr );
    }
  }

  // Reasonable may-be-thrown exceptions should be wrapped into ExitCodeException, otherwise exception will be treated as unexpected error
  protected void runImpl() {
    debug( "Controller thread id: " + Thread.currentThread().getId() );

    try {
      executeFlow( getArgs() );
    } catch( ExitCodeException exc ) {
      // The error message and console line are written only for a positive code from an exception
      // that carries a reason. A zero or negative code is recorded silently.
      setExitCode( exc.getExitCode() );
      if( getExitCode() > 0 && exc.isReason() ) {
        error( String.format( "Exit code: %d, reason: %s", getExitCode(), exc.getReason() ) );
        getConsole( exc.getConsole() ).writeln( Messages.Controller_ERROR_COLON + exc.getReason(),
                                                MessageSeverity.HIGH );
      }
    } catch( Throwable thr ) {
      // Any other throwable, including a RuntimeException from the flow, becomes
      // EXIT_CODE_INTERNAL_EXCEPTION.
      setExitCode( IConstants.EXIT_CODE_INTERNAL_EXCEPTION );
      error( "Exit code: " + getExitCode() + " - exception in controller thread", thr );
      getConsole().writeln( Messages.Controller_ERROR_COLON
          + Messages.Controller_EXCEPTION_IN_CONTROLLER, MessageSeverity.HIGH );
    } finally {
      // The holder is updated on every path before observers are notified, so observers can read
      // the final code from it.
      ControllerExitCodeHolder.setExitCode( getExitCode() );
      if( ControllerExitCodeHolder.isOK() ) {
        debug( "Exiting with code: " + ControllerExitCodeHolder.getExitCode() );
      } else {
        error( "Exiting with code: " + ControllerExitCodeHolder.getExitCode() );
      }

      shutdown();
    }
  }

  /**
   * Puts "false" only when release is disabled. Otherwise the caller's value, or its absence, is
   * kept.
   */
  private static Properties addLicenseReleaseOption( Properties properties ) {
    if( !isReleaseLicenseEnabled() ) {
      properties.put( "license.release.on.exit", Boolean.FALSE.toString() );
    }

    return properties;
  }

  void shutdown() {
    // java.util.Observable ignores notifyObservers unless setChanged was called first.
    setChanged();

    notifyObservers();
  }

  /**
   * @return true if the release license option on exit is enabled
   */
  private static boolean isReleaseLicenseEnabled() {
    String property = System.getProperty( "parasoft.controller.license.release" );
    if( property != null && property.trim().length() != 0 ) {
      if( Boolean.FALSE.toString().equals( property.trim().toLowerCase() ) ) {
        return false;
      }
    }

    return true;
  }

  /**
   * Attach scope for filtering of the input testables
   * 
   * @return modified filtered iterable
   */
  private static Iterable<ITestableInput> attachScope( Iterable<ITestableInput> testables,
                                                       IJtestApplicationContext context,
                                                       IConsole console,
                                                       IProgressMonitor progress,
                                                       MainTestablesProgressManager testablesProgressManager,
                                                       ListenableIteratorWrapper.IIteratorWrapperListener<ITestableInput> listener ) {
    // This progress manager is sized by the testables amount set earlier and registered under the
    // main manager.
    final ScopeFiltersProgressManager progressManager = new ScopeFiltersProgressManager( context.getTestablesAmount(),
                                                                                         progress );
    testablesProgressManager.addSubProgressManager( progressManager );

    testables = IteratorUtil.singletonIterable( testables.iterator() );

    // Filters are applied in the order the services are returned, each wrapping the previous
    // iterable. With no filter services the inputs pass through unchanged.
    List<IScopeFilter> filters = ServiceUtil.getServices( IScopeFilter.class );
    for( IScopeFilter filter : filters ) {

      // Each filter gets its own subtask, displayed at low severity.
      IProgressMonitor subTask = progress.subTask();
      subTask.setDisplayHints( ProgressDisplayHints.severity( MessageSeverity.LOW ) );
      testables = filter.attachFilter( testables, context, subTask );
    }

    // The listener sees each input that passed all filters. The progress manager's exit iterator
    // is the outermost layer of the returned iterable.
    ListenableIteratorWrapper<ITestableInput> listenableIt = new ListenableIteratorWrapper<ITestableInput>( testables.iterator() );
    listenableIt.add( listener );
    Iterator<ITestableInput> exitIterator = progressManager.exitIterator( listenableIt );
    return IteratorUtil.singletonIterable( exitIterator );
  }

  private Iterable<IResult> attachReporting( Iterable<IResult> input,
                                             IJtestApplicationContext context,
                                             IProgressMonitor monitor,
                                             List<IResultReporterService> reporters,
                                             int numberOfEnabledAnalyzers,
                                             MainTestablesProgressManager testablesProgressManager ) {
    // Sized by the testables amount and the number of traceable analyzers, and registered under
    // the main manager.
    ReportingProgressManager progressManager = new ReportingProgressManager( context.getTestablesAmount(),
                                                                             monitor,
                                                                             numberOfEnabledAnalyzers );
    testablesProgressManager.addSubProgressManager( progressManager );

    // ReportingIterator passes each result to the reporters as it is pulled; the exit iterator
    // wraps it for progress.
    ReportingIterator reportingIterator = new ReportingIterator( input.iterator(), reporters );
    Iterator<IResult> exitIterator = progressManager.exitIterator( reportingIterator );

    return IteratorUtil.singletonIterable( exitIterator );
  }

  /**
   * Any failed requirement throws exit code 134 with a reason. For example, running outside the
   * IDE with "Main" enabled but without "Command-Line-Execution" gives the cmd-line-mode message.
   */
  protected void validateLicense( IParasoftServiceContext context ) throws ExitCodeException {
    // 1. Standard - [Main]/Runtime basic requirement
    // 2. IDE - service informing that we are inside the IDE
    // 3a. If run within the IDE - no more requirements
    // 3b. If run outside the IDE - [Command-Line-Execution] requirement

    ILicenseService licenseService = ServiceUtil.getLicenseService( context );
    if( licenseService == null ) {
      throw new ExitCodeException( 134, "Jtest is not licensed!" );
    }

    ISystemService systemService = ServiceUtil.getService( ISystemService.class, context );
    if( systemService == null ) {
      throw new ExitCodeException( 134, "Jtest is not licensed!" );
    }

    boolean bIDEControlled = systemService.isIdeControlled();
    boolean bMainRequirement = licenseService.isEnabled( "Main" );
    boolean bCmdLineRequirement = licenseService.isEnabled( "Command-Line-Execution" );

    if( !bMainRequirement ) {
      throw new ExitCodeException( 134, "Jtest is not licensed!" );
    }
    if( !bIDEControlled && !bCmdLineRequirement ) {
      throw new ExitCodeException( 134, "Jtest cmd line mode is not licensed!" );
    }
  }

  /**
   * Changes the code only when fail-on-violation is set and no earlier code was recorded. The two
   * bits are combined with OR, so static violations together with unit test failures set both
   * bits.
   */
  private void exitCodeUpdate( IJtestApplicationContext applicationContext, SimpleResultReporter reporter ) {

    if( applicationContext.failWhenViolationFound() && getExitCode() == 0 ) {

      int iExitCode = 0;

      if( reporter.getStaticViolationAmount() > 0 ) {
        iExitCode |= IConstants.EXIT_CODE_STATIC_VIOLATION;
      }

      if( reporter.getUnitTestFailures() > 0 ) {
        iExitCode |= IConstants.EXIT_CODE_EXECUTION_VIOLATION;
      }

      setExitCode( iExitCode );
    }
  }

  /**
   * The visitor reaches createApplicationContext, which can notify it of the new context. A
   * missing service or a null context becomes BreakExecutionException, and the meter is stopped in
   * every case.
   */
  private IJtestApplicationContext getConfiguration( Properties argsProperties,
                                                     IConfigurationService.IVisitor visitor )
      throws BreakExecutionException, ExitCodeException {
    PerformanceMeter meter = ControlerProfiler.getMeter( getClass(), "executeFlow.getConfiguration" );
    meter.start();

    try {
      IConfigurationService configService = ServiceUtil.getService( IConfigurationService.class );
      if( configService == null ) {
        throw new BreakExecutionException( "No config service found. Breaking execution." );
      }

      IJtestApplicationContext config = configService.createApplicationContext( argsProperties, visitor );
      if( config == null ) {
        throw new BreakExecutionException( "Unable to create configuration. Breaking execution." );
      }
      ITestConfiguration testConfiguration = config.getTestConfiguration();
      if( testConfiguration != null ) {
        // Printed to the new context's own console, because _console has not been set yet at this
        // point.
        config.getConsole().writeln( String.format( Messages.Controller_CONFIGURATION__FORMAT,
                                                    testConfiguration.getName(),
                                                    testConfiguration.getConfigurationUrl() ),
                                     MessageSeverity.HIGH );
      }
      return config;
    } finally {
      meter.stop();
    }
  }

  /**
   * Every validator shares the same progress monitor. Any Exception is logged, and the results
   * collected up to that point are still returned.
   */
  private Collection<IResult> validateSelectedFeatures( IJtestApplicationContext configuration,
                                                        IConsole console,
                                                        IProgressMonitor progress ) {
    PerformanceMeter meter = ControlerProfiler.getMeter( getClass(), "executeFlow.validatingSelectedFeatures" );
    meter.start();

    Collection<IResult> results = new ArrayList<>();
    try {
      ICodingStandardsValidatorService standards = ServiceUtil.getService( ICodingStandardsValidatorService.class,
                                                                           configuration );
      if( standards == null ) {
        warnTrace( "IStandardsService is null" );
        return results;
      }
      for( IValidator runnable : standards.getValidators( configuration ) ) {
        results.addAll( runnable.validate( console, progress ) );
      }
      return results;
    } catch( Exception e ) {
      error( e );
      return results;
    } finally {
      meter.stop();
    }
  }

  /**
   * Each reporter gets 10 units, so three reporters start a 30-unit task. A reporter that throws
   * is reported, and the remaining reporters are still closed.
   */
  private static void finalizeReporters( Collection<IResultReporterService> reporters,
                                         ITestConfigurationServiceContext context,
                                         IProgressMonitor progress ) {
    progress.startTask( Messages.Controller_FINALIZING_REPORTERS, reporters.size() * 10 );
    try {
      for( IResultReporterService reporter : reporters ) {
        try {
          reporter.closeReport( progress.subTask( 10 ) );
        } catch( Throwable thr ) {
          ServiceHelper.reportErrorInService( reporter, thr );
        }
      }
    } finally {
      progress.endTask();
    }
  }

  /**
   * Scope building runs in order: the enabled filters are applied by the testing context, the
   * optional rank filter is applied, and then the excluded counts of all filters are summed and
   * printed.
   */
  private Collection<ITestableInput> getInputScope( IJtestApplicationContext applicationContext ) throws ExitCodeException {
    PerformanceMeter meter = ControlerProfiler.getMeter( getClass(), "getInputScope" );
    meter.start();

    try {
      List<IExcludeFilter> excludeFilters = getFilters( applicationContext );
      Pair2<Pair2<GeneralRankFilter.RankAlgorithm, Integer>, List<IExcludeFilter<IFile>>> rankFilters = getRankFilters( applicationContext );

      // The message is built inside a lambda given to debug. It counts the context tree's files
      // with an empty filter list and handles a null tree.
      debug(() -> {
        ITree contextTree = _testingContext.getContextTree();
        if( contextTree != null ) {
          return "Number of testable inputs before filtering process: " + contextTree.getFilteredFiles( Collections.emptyList() )
              .size();
        } else {
          return "ContextTree is empty! Filtering process is not possible";
        }
      } );

      // The filters count their exclusions during this call, and those counters are read below.
      Collection<ITestableInput> cTestableInputs = _testingContext.getFilteredFiles( excludeFilters );

      int iNumberOfExcludes = 0;
      // The rank filter ranks the inputs, then getFiltered applies the user-defined filters. Those
      // filters are appended to excludeFilters, which works because filterEnabled returns an
      // ArrayList. For example, 4 rank exclusions plus 2 from the include filter plus 1 from a
      // user filter print 7.
      if( rankFilters != null ) {
        Pair2<GeneralRankFilter.RankAlgorithm, Integer> algoAndLimit = rankFilters.getFirst();
        GeneralRankFilter packageFilter = new GeneralRankFilter( algoAndLimit.getFirst(), algoAndLimit.getSecond() );
        packageFilter.process( cTestableInputs );
        iNumberOfExcludes += packageFilter.getNumberOfExcluded();
        cTestableInputs = packageFilter.getFiltered( rankFilters.getSecond() );
        excludeFilters.addAll( rankFilters.getSecond() );
      }

      for( IExcludeFilter excludeFilter : excludeFilters ) {
        iNumberOfExcludes += excludeFilter.getNumberOfExcluded();
        debug( "Filter: " + excludeFilter.getClass().getName() + ", excluded amount: "
            + excludeFilter.getNumberOfExcluded() );
      }
      debug( "Number of excluded elements: " + iNumberOfExcludes );

      if( iNumberOfExcludes > 0 ) {
        _console.writeln( String.format( Messages.Controller_NUMBER_OF_EXCLUDED_ELEMENTS__FORMAT,
                                         Integer.valueOf( iNumberOfExcludes ) ), MessageSeverity.NORMAL );
      }

      info( String.format( "Context input scope contains: %d elements", Integer.valueOf( cTestableInputs.size() ) ) );
      for( ITestableInput ti : cTestableInputs ) {
        debug( "testableInput: " + ti.toString() );
      }
      return cTestableInputs;
    } finally {
      meter.stop();
    }
  }

  /**
   * Uses the same pattern as getInputScope, with only the pre-analysis include and exclude filters
   * and no rank filtering.
   */
  private Collection<ITestableInput> getPreanalysisScope( IJtestApplicationContext applicationContext ) throws ExitCodeException {
    PerformanceMeter meter = ControlerProfiler.getMeter( getClass(), "getPreanalysisScope" );
    meter.start();

    try {
      List<IExcludeFilter> excludeFilters = getPreanalysisFilters( applicationContext );
      Collection<ITestableInput> cTestableInputs = _testingContext.getFilteredFiles( excludeFilters );

      int iNumberOfExcludes = 0;
      for( IExcludeFilter excludeFilter : excludeFilters ) {
        iNumberOfExcludes += excludeFilter.getNumberOfExcluded();
      }

      if( iNumberOfExcludes > 0 ) {
        _console.writeln( String.format( Messages.Controller_NUMBER_OF_EXCLUDED_ELEMENTS_PREANALYSIS__FORMAT,
                                         Integer.valueOf( iNumberOfExcludes ) ), MessageSeverity.NORMAL );
      }

      info( String.format( "Context pre-analysis input scope contains: %d elements",
                           Integer.valueOf( cTestableInputs.size() ) ) );
      for( ITestableInput ti : cTestableInputs ) {
        debug( "Pre-analysis testableInput: " + ti.toString() );
      }
      return cTestableInputs;
    } finally {
      meter.stop();
    }
  }

  /**
   * Returns null unless "jtest.input.filter" is "true" in any case. Defaults are SIZE ranking and
   * 1 element. "sort" with value "date" switches to DATE, "totalPerPackage" with ":" sets the
   * count, and every other key must build an enabled filter. A later key overrides an earlier one.
   */
  private Pair2<Pair2<GeneralRankFilter.RankAlgorithm, Integer>, List<IExcludeFilter<IFile>>> getRankFilters( IJtestApplicationContext applicationContext ) throws ExitCodeException {
    final String sFilterByIsEnabled = applicationContext.getPreference( "jtest.input.filter" );
    if( !Boolean.TRUE.toString().equalsIgnoreCase( sFilterByIsEnabled ) ) {
      return null;
    }
    String[] filterKeys = applicationContext.getDecodedMultiplePreference( "jtest.input.filter.files" );
    GeneralRankFilter.RankAlgorithm rankAlgo = GeneralRankFilter.RankAlgorithm.SIZE;
    int numberElements = 1;
    List<IExcludeFilter<IFile>> filters = new LinkedList<IExcludeFilter<IFile>>();
    for( String filterKey : filterKeys ) {
      FilteringByFactory.FilterCondition filterCondition = FilteringByFactory.parseStatement( filterKey );
      if( filterCondition == null ) {
        // Any key that does not parse ends the run with EXIT_CODE_BAD_COMMAND_LINE.
        throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, String.format( Messages.Controller_INVALID_FORMAT_FILTER, filterKey ) );
      }
      if( filterCondition.getStatement().equalsIgnoreCase( "sort" )
          && filterCondition.getValue().equalsIgnoreCase( "date" ) ) {
        rankAlgo = GeneralRankFilter.RankAlgorithm.DATE;
      } else if( filterCondition.getStatement().equalsIgnoreCase( "totalPerPackage" )
          && filterCondition.getInequality().equals( ":" ) ) {
        try {
          // parseUnsignedInt rejects a value such as "-1", which becomes a bad-command-line exit.
          numberElements = Integer.parseUnsignedInt( filterCondition.getValue() );
        } catch( NumberFormatException e ) {
          throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, String.format( Messages.Controller_INVALID_FORMAT_FILTER,
                                                                                             filterKey ) ); //throw exit code with invalid arguments 
        }
      } else {
        // Keys that match neither case above, including "sort" with a value other than "date",
        // come here and must produce an enabled filter.
        @SuppressWarnings("unchecked")
        IExcludeFilter<IFile> filterBy = FilteringByFactory.createFilteringBy( filterCondition );
        if( filterBy == null ) {
          throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, String.format( Messages.Controller_INVALID_FORMAT_FILTER,
                                                                                             filterKey ) ); //throw exit code with invalid arguments 
        }
        if( !filterBy.isEnabled() ) {
          throw new ExitCodeException( IConstants.EXIT_CODE_BAD_COMMAND_LINE, String.format( Messages.Controller_INVALID_FORMAT_FILTER,
                                                                                             filterKey ) ); //throw exit code with invalid arguments
        }
        filters.add( filterBy );
      }

    }
    return new Pair2<Pair2<GeneralRankFilter.RankAlgorithm, Integer>, List<IExcludeFilter<IFile>>>( new Pair2<GeneralRankFilter.RankAlgorithm, Integer>( rankAlgo,
                                                                                                                                                          numberElements ),
                                                                                                   filters );
  }

  /**
   * The candidates are ordered include, exclude, resource, execution, and disabled ones are
   * dropped.
   */
  private List<IExcludeFilter> getFilters( IJtestApplicationContext applicationContext ) {
    IExcludeFilter aFilters[] = new IExcludeFilter[] {new IncludeFilter().init( applicationContext ),
                                                      new ExcludeFilter().init( applicationContext ),
                                                      new ResourceFilter().init( applicationContext ),
                                                      new ExecutionFilter().init( applicationContext ) };

    List<IExcludeFilter> filters = Arrays.asList( aFilters );
    return filterEnabled( filters );
  }

  private List<IExcludeFilter> getPreanalysisFilters( IJtestApplicationContext applicationContext ) {
    IExcludeFilter aFilters[] = new IExcludeFilter[] {
                                                      new PreanalysisIncludeFilter().init( applicationContext ),
                                                      new PreanalysisExcludeFilter().init( applicationContext ) };

    List<IExcludeFilter> filters = Arrays.asList( aFilters );
    return filterEnabled( filters );
  }

  /**
   * Returns a new ArrayList sized to the input list, so callers can add to it even though
   * Arrays.asList produced a fixed-size list.
   */
  private List<IExcludeFilter> filterEnabled( List<IExcludeFilter> filters ) {
    List<IExcludeFilter> enabledFilters = new ArrayList<IExcludeFilter>( filters.size() );
    for( IExcludeFilter filter : filters ) {
      if( filter.isEnabled() ) {
        enabledFilters.add( filter );
      }
    }
    return enabledFilters;
  }

  /**
   * Uses only the execution filter from FilterFactory, without the isEnabled check that getFilters
   * applies.
   */
  private Collection<ITestableInput> getExecutionScope( IJtestApplicationContext applicationContext ) {
    PerformanceMeter meter = ControlerProfiler.getMeter( getClass(), "getExecutionScope" );
    meter.start();

    try {
      Collection<ITestableInput> cTestableInputs = _testingContext.getFilteredFiles( Collections.singletonList( FilterFactory.getExecutionFilter( applicationContext ) ) );
      debug( String.format( "Non-filtered execution scope contains: %d elements", Integer.valueOf( cTestableInputs.size() ) ) );
      return cTestableInputs;
    } finally {
      meter.stop();
    }
  }

  /**
   * Reporters whose id is in the disallowed set are skipped, and each remaining one is opened.
   * Reporters that throw on open are removed. The returned list is a mutable ArrayList, including
   * when no services exist, because executeFlow inserts into it.
   */
  @SuppressWarnings("unchecked")
  private static List<IResultReporterService> initializeReporters( ITestConfigurationServiceContext context,
                                                                   Set<String> disallowedReporters ) {
    List<IResultReporterService> reporters = new ArrayList<IResultReporterService>();

    List<IResultReporterService> services = ServiceUtil.getServices( IResultReporterService.class, context );
    if( services.isEmpty() ) {
      StaticLogger.info( "Cannot find any ResultReporterService" );
      return reporters;
    }
    for( IResultReporterService reporterService : services ) {
      if( !disallowedReporters.contains( reporterService.getId() ) ) {
        reporters.add( reporterService );
      } else {
        StaticLogger.debug( MessageFormat.format( "Reporter id={0} is not allowed", reporterService.getId() ) );
      }
    }

    Collection<IResultReporterService> blacklistedReporters = new ArrayList<IResultReporterService>();

    for( IResultReporterService reporter : reporters ) {
      try {
        reporter.openReport( JtestControllerInfo.INSTANCE );
      } catch( Throwable thr ) {
        ServiceHelper.reportErrorInService( reporter, thr );
        blacklistedReporters.add( reporter );
      }
    }

    reporters.removeAll( blacklistedReporters );
    return reporters;
  }

  /**
   * Supplies an empty preference set so the tech support service can be looked up without a
   * configuration.
   */
  private static final class DummyServiceContext implements IParasoftServiceContext {
    @Override
    public Properties getPreferences() {
      return new Properties();
    }
  }

  /**
   * The message prefix is kept in getMessage, which executeFlow uses as the exit reason.
   */
  private static class BreakExecutionException extends Exception {

    public BreakExecutionException( String sReason ) {
      super( "Breaking execution flow: " + sReason );
    }

    private static final long serialVersionUID = 8301867316263388712L;
  }

  /**
   * Iterable over parser internal setup problems.
   */
  private final class SetupProblemsProvider implements Iterable<IResult> {
    /**
     * Shared by every iterator of this provider, so across all of them each problem is produced
     * once.
     */
    private List<ISetupResult> parserInternalSetupProblems = null;

    protected IResult fetchNext() {
      if( parserInternalSetupProblems == null ) {
        parserInternalSetupProblems = getParserInternalSetupProblems();
      }
      // Removes from the front of the fetched list. Returning null marks the end.
      return parserInternalSetupProblems.isEmpty() ? null : parserInternalSetupProblems.remove( 0 );
    }

    @Override
    public Iterator<IResult> iterator() {
      return new Iterator<IResult>() {
        // Holds the result fetched by the most recent hasNext call.
        private IResult _next = null;

        @Override
        public boolean hasNext() {
          // Each hasNext call fetches and removes the next problem. next then returns that value,
          // so calls must alternate hasNext and next.
          _next = fetchNext();
          if( _next != null ) {
            return true;
          } else {
            return false;
          }
        }

        @Override
        public IResult next() {
          return _next;
        }

        // Removal is a no-op, because hasNext has already taken the element off the list.
        @Override
        public void remove() {/*do nothing*/}
      };
    }
  }

  /**
   * Method returning a list of parser internal setup problems.
   *
   * @return
   *         list consisting of parser internal problems
   */
  private List<ISetupResult> getParserInternalSetupProblems() {
    IParserService parserService = ServiceUtil.getService( IParserService.class, _applicationContext );

    if( parserService == null ) {
      warnTrace( "Got null ParserService" );
      return Collections.emptyList();
    }

    return parserService.getInternalSetupProblems();
  }

  /**
   * Private class functioning as class responsible for reporting results/statistics to report generators.
   */
  private final class ReportingIterator extends AbstractConvertingIterator<IResult, IResult> {

    private final Collection<IResultReporterService> _reporters;
    /**
     * A reporter that throws once is skipped for every later result handled by this iterator.
     */
    final Collection<IResultReporterService>         _blacklistedReporters = new ArrayList<IResultReporterService>();

    @SuppressWarnings("synthetic-access")
    private ReportingIterator( Iterator<IResult> source, Collection<IResultReporterService> reporters ) {
      super( source );
      _reporters = reporters;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    protected IResult convert( IResult next ) {
      for( IResultReporterService reporter : _reporters ) {
        if( !_blacklistedReporters.contains( reporter ) ) {
          try {
            reporter.reportResult( next, null );
          } catch( Throwable thr ) {
            ServiceHelper.reportErrorInService( reporter, thr );
            _blacklistedReporters.add( reporter );
          }
        }
      }
      return next;
    }
  }

  public int getExitCode() {
    return _exitCode;
  }

  public void setExitCode( int exitCode ) {
    _exitCode = exitCode;
  }

  /**
   * Ignores every severity. write prints without a newline, and separator prints an empty line.
   */
  private static final class StdoutConsole implements IConsole {

    public void write( String sMessage, MessageSeverity severity ) {
      System.out.print( sMessage );
    }

    @Override
    public void writeln( String sMessage, MessageSeverity severity ) {
      writeln( sMessage );
    }

    @Override
    public void writeln( String sMessage ) {
      System.out.println( sMessage );
    }

    public void separator() {
      System.out.println( "" ); //$NON-NLS-1$
    }

    public void separator( MessageSeverity severity ) {
      separator();
    }

    public void clear() {
      // clears nothing
    }

    public void done() {
      // no action
    }
  }

  /**
   * Ignores the filters it is given, so their excluded counts stay at zero. Its null tree is
   * handled by the debug lambda in getInputScope.
   */
  private static final class EmptyTestingContext implements ITestingContext {

    @Override
    public Collection<IJtestProject> getProjects() {
      return Collections.emptyList();
    }

    @Override
    public Collection<ITestableInput> getFilteredFiles( List<IExcludeFilter> excludes ) {
      return Collections.emptyList();
    }

    @Override
    public ITree getContextTree() {

      return null;
    }

  }

  /**
   * Shared fallback used by getConsole whenever _console is null.
   */
  private static IConsole _STDOUT_CONSOLE = new StdoutConsole();

  /**
   * Used by initTestingContext when no data provider exists.
   */
  private static ITestingContext _EMPTY_TESTING_CONTEXT = new EmptyTestingContext();

  // Handling finalize of tech support service event
  private static final class ConfigurationServiceVisitor implements IConfigurationService.IVisitor {

    /**
     * Null until created is called, so finalizeTechSupport finds no context when configuration
     * never produced one.
     */
    private IJtestApplicationContext _context = null;

    public IJtestApplicationContext getContext() {
      return _context;
    }

    public void created( IJtestApplicationContext context ) {
      _context = context;
    }
  }

}
