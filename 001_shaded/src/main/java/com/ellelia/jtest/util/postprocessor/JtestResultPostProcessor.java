/*
 * Provides the base for result post processors that rewrite a stream of results. attachProcessor
 * first runs the subclass's verifyProcessor and then a license check, and if either fails it
 * returns the input unchanged. Otherwise it splits the results into groups, by testable input or,
 * for scope results, by parent directory, and passes each group to the subclass's process method.
 * Groups are handled one by one or as parallel jobs, depending on how many parallel jobs the
 * runner allows. Profiler meters keyed by the concrete class's simple name time the work and feed
 * the progress reporting, and notifyEndReached is called once a processing iterator ends.
 */
package com.ellelia.jtest.util.postprocessor;

import com.ellelia.jtest.xtest.results.locations.ResultLocationUtil;
import com.ellelia.xtest.common.TestableInputUtil;
import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.ConsoleServiceUtil;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.parallel.IParallelRunner;
import com.ellelia.xtest.common.api.parallel.IParallelWorker;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;
import com.ellelia.xtest.common.api.progress.ProgressMonitorUtil;
import com.ellelia.xtest.common.controller.progress.PostProcessorCountFormatter;
import com.ellelia.xtest.common.controller.progress.ResultPostProcessorProgressManager;
import com.ellelia.xtest.common.controller.progress.ResultsProgressCountFormatter;
import com.ellelia.xtest.common.filters.ITypedFilter;
import com.ellelia.xtest.common.iterators.AbstractIterator;
import com.ellelia.xtest.common.iterators.GroupProcessingIterator;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.iterators.IteratorUtil;
import com.ellelia.xtest.common.iterators.ParallelGroupProcessingIterator;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.common.progress.PerformanceMeterProgressStats;
import com.ellelia.xtest.common.services.AbstractSafeServiceFactory;
import com.ellelia.xtest.common.services.ServiceContextLocalData;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultPostProcessorService;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IViolation;
import com.ellelia.xtest.scope.api.IScopeResult;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.diagnostics.IDiagnosableService;
import com.ellelia.xtest.services.api.diagnostics.ServiceDiagnosticCollector;
import com.ellelia.xtest.services.api.license.ILicenseService;
import com.ellelia.xtest.services.api.license.IParasoftLicensedService;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Parent for parasoft proprietary result post processors to be used only
 * internally!
 */
public abstract class JtestResultPostProcessor implements IResultPostProcessorService, IParasoftLicensedService, IDiagnosableService {

  //
  // Protected fields
  //

  private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger( "com.ellelia.jtest.util.postprocessor" );

  /**
   * All meters from getProfileMeter are registered under this one profiler id, so every subclass
   * reports into the same profiler.
   */
  private static final String _RESULTS_PROFILER_ID = "Result Processors Profiler";

  protected final static String _ADAPT_PROFILER_ID = "adapt";

  /**
   * Suffix only: getName() is prepended, so each processor name gets its own flag, e.g. name "Foo"
   * gives key "Foo.license.info.printed.key".
   */
  private final static String POSTPROCESSOR_LICENSE_INFO_PRINTED_KEY = ".license.info.printed.key";

  /**
   * Meter method ids; the one chosen in attachProcessor must match the one used inside the
   * matching iterator, or the progress stats would read a meter that never runs.
   */
  private static final String PARALLEL_PROCESS = "parallelProcess";
  private static final String SEQUENTIAL_PROCESS = "process";

  //
  // Protected methods
  //

  /**
   * Processes the passed input
   */
  protected abstract List<IResult> process( List<IResult> input, IResultsServiceContext ctx );

  /**
   * @param ctx the context service
   * @return false if executing should be stopped
   */
  protected abstract boolean verifyProcessor( IParasoftServiceContext ctx );

  /**
   * @param r the result
   * @return Returns true if the result should be post processed.
   */
  protected abstract boolean isPostProcessRequired( IResult r );

  /**
   * Controls adapting the post processor by attaching progress monitoring.
   */
  @Override
  public final Iterable<IResult> attachProcessor( final Iterable<IResult> input, final IResultsServiceContext context,
                                                  final IProgressMonitor monitor ) {
    // Wrapped so the progress manager below always gets a usable monitor, even when the caller
    // passed none.
    IProgressMonitor pm = ProgressMonitorUtil.nonNull( monitor );

    // Placed before both early returns, so it runs on every call, even for processors that fail
    // verification or licensing.
    ServiceDiagnosticCollector.collect( this, context );

    // if the processor isn't valid, just return the input
    if( !verifyProcessor( context ) ) {
      // The caller gets the very same Iterable back, with no grouping, profiling or progress
      // wrapping.
      return input;
    }

    // ensure the processor is enabled then do normal processing
    if( !isLicenseEnabled( context ) ) {
      IConsole console = ConsoleServiceUtil.getConsoleSafe( context );

      // The flag lives in the context's local data, so the warning is printed and logged once per
      // processor name per context, however many times attachProcessor is called.
      boolean bInfoPrinted = ServiceContextLocalData.getBooleanContextData( context, getName() + POSTPROCESSOR_LICENSE_INFO_PRINTED_KEY );
      if( !bInfoPrinted ) {
        console.writeln( String.format( Messages.POSTPROCESSOR_DISABLED_NO_LICENSE__FORMAT, getName() ) );
        _LOGGER.warn( getName() + " is disabled (no license)" );
        ServiceContextLocalData.addContextData( context, getName() + POSTPROCESSOR_LICENSE_INFO_PRINTED_KEY, Boolean.TRUE );

      }
      // An unlicensed processor passes results through untouched, just as an invalid one does.
      return input;
    }

    IParallelRunner parallelRunner = ServiceUtil.getService( IParallelRunner.class, context );
    // Parallel mode needs a runner service that allows at least two jobs. A missing runner, or a
    // maximum of 1, selects the sequential path.
    boolean parallelProcessing = parallelRunner != null && parallelRunner.getMaxParallelJobs() > 1;

    String meterId = parallelProcessing ? PARALLEL_PROCESS : SEQUENTIAL_PROCESS;
    // The stats read the meter of the chosen mode, because only that meter is started by the
    // iterator that is built below.
    AbstractProgressStats stats = new PerformanceMeterProgressStats( getProfileMeter( meterId ) );
    ResultsProgressCountFormatter countFormatter = getCountFormatter( context );
    ResultPostProcessorProgressManager progressManager = new ResultPostProcessorProgressManager(
      getName(), stats, pm, countFormatter, getProgressDisplayHints() );

    // Overridable through getGroupingIterator. By default, results are grouped per file.
    GroupingIterator<IResult> git = getGroupingIterator( input.iterator(), context );
    AbstractIterator<IResult> ait = parallelProcessing
      ? new ParallelProcessingIterator( git, parallelRunner, context )
      : new SequentialProcessingIterator( git, context );

    boolean bSafeMode = AbstractSafeServiceFactory.isSafeMode( context );
    ait.setSafeMode( bSafeMode );

    // Progress is tracked on the processing iterator itself, and the caller receives an Iterable
    // over that tracked iterator rather than a list of results.
    Iterator<IResult> exitIterator = progressManager.exitIterator( ait );
    return IteratorUtil.singletonIterable( exitIterator );

  }

  /**
   * Default hints: normal severity, ticks shown in intervals, interval time base 20. Subclasses
   * may override this to change how progress is shown.
   */
  protected ProgressDisplayHints getProgressDisplayHints() {
    ProgressDisplayHints hints = ProgressDisplayHints.severity( MessageSeverity.NORMAL );
    hints.bShowTicksInIntervals = true;
    hints.intervalTimeBase = 20;
    return hints;
  }

  /**
   * This method returned {@link ResultsProgressCountFormatter} object instance which is responsible 
   * for showing progress info to the user. It is used in PostProcessors progress manager
   * @param context context of the current execution that contains context properties
   * @return ResultsProgressCountFormatter instance
   */
  protected ResultsProgressCountFormatter getCountFormatter( IParasoftServiceContext context ) {
    // The default formatter ignores the context. Overriding this method is how a subclass changes
    // the counts it shows.
    return new PostProcessorCountFormatter();
  }

  /**
   * Post processor shouldn't run if it has failed verification of licensing.
   * In this case it should be disabled.
   * Override this method if you want modify default behaviour.
   * @param ctx the context service
   * @return true if post processor should run, false otherwise
   */
  @Override
  public boolean isLicenseEnabled( IParasoftServiceContext ctx ) {

    ILicenseService licenseService = getLicenseService( ctx );
    if( licenseService == null ) {
      // A missing license service counts as unlicensed, so attachProcessor passes the input
      // through.
      return false; // can't get license service, so we can't find out if the plug-in is licensed... disable
    }
    // Only the "Main" feature of the license service decides whether the processor runs.
    return licenseService.isEnabled( "Main" );
  }

  /**
   * Get current License service of Jtest.
   * @param context Parasoft Service Context
   * @return License service
   */
  protected ILicenseService getLicenseService( IParasoftServiceContext context ) {
    // A separate hook, so a subclass can supply a different license service while keeping the
    // check in isLicenseEnabled.
    return ServiceUtil.getLicenseService( context );
  }

  //--------------------------------------------------------------------------

  // diagnostics

  @Override
  public Properties getServiceSettings( final IParasoftServiceContext ctx ) {
    // Both diagnostic methods return null by default. A subclass overrides them to report settings
    // or info.
    return null;
  }

  @Override
  public String getDiagnosticInfo( final IParasoftServiceContext ctx, final VerbosityLevel vl ) {
    return null;
  }

  //
  // Private classes
  //

  private class SequentialProcessingIterator extends GroupProcessingIterator<IResult, IResult> {

    /**
     * Shared by every processGroup call and by the end-of-iteration hook.
     */
    private final IResultsServiceContext _context;

    SequentialProcessingIterator( GroupingIterator<IResult> it, IResultsServiceContext context ) {
      super( it );
      _context = context;
    }

    @Override
    protected void iterationEnded() {
      // The base end handling runs first, then the subclass hook.
      super.iterationEnded();
      notifyEndReached( _context );
    }

    @Override
    protected List<IResult> processGroup( List<IResult> group ) {
      // The decision for the whole group rests on its first result, and an empty group is always
      // passed through as is.
      if( !isPostProcessRequired( group ) ) {
        return group;
      }

      // Only the subclass's process call is timed, and the finally block stops the meter even when
      // process throws.
      PerformanceMeter meter = getProfileMeter( SEQUENTIAL_PROCESS );
      meter.start();
      try {
        return process( group, _context );
      } finally {
        meter.stop();
      }
    }
  }

  private class ParallelProcessingIterator extends ParallelGroupProcessingIterator<IResult, IResult> {
    private final IResultsServiceContext _context;
    private final IParallelRunner _parallelRunner;

    protected ParallelProcessingIterator( GroupingIterator<IResult> iterator, IParallelRunner parallelRunner, IResultsServiceContext context ) {
      // The parent gets the job count and a filter that judges a group by its first result, the
      // same test processGroup-style checks use.
      super( iterator, parallelRunner.getMaxParallelJobs(), new ITypedFilter<List<IResult>>() {
        @Override
        public boolean accepts( List<IResult> results ) {
          return isPostProcessRequired( results.get( 0 ) );
        }
      } );

      _context = context;
      _parallelRunner = parallelRunner;
    }

    @Override
    protected void iterationEnded() {
      super.iterationEnded();
      notifyEndReached( _context );
    }

    @Override
    protected List<IResult> process( List<IResult> group ) {
      // Skipped groups are returned as they came, without calling the subclass.
      if( !isPostProcessRequired( group ) ) {
        return group;
      }
      // Qualified with the outer class because this inner process(List) hides the outer
      // two-argument method of the same name.
      return JtestResultPostProcessor.this.process( group, _context );
    }

    @Override
    protected void runAndWait( Runnable[] runnables ) throws InterruptedException {
      // The meter covers starting the jobs and the blocking wait, so it measures a whole batch's
      // wall time, not each group.
      PerformanceMeter meter = getProfileMeter( PARALLEL_PROCESS );
      meter.start();
      try {
        IParallelWorker worker = _parallelRunner.startParallelJobs( runnables, -1, 0 );
        worker.waitToFinish();
      } finally {
        meter.stop();
      }
    }
  }

  /**
   * No-op hook, called by both processing iterators after their base iteration end handling.
   */
  protected void notifyEndReached( ITestConfigurationServiceContext context ) {

  }

  protected PerformanceMeter getProfileMeter( String sMethodName ) {
    // For com.a.MyProc and "process", the meter id is "MyProc.process". With no dot, lastIndexOf
    // gives -1 and the full name is kept, and a nested class keeps its "$", e.g.
    // "Outer$Inner.process".
    String sBaseMeterId = getClass().getName();
    sBaseMeterId = sBaseMeterId.substring( sBaseMeterId.lastIndexOf( "." ) + 1 );
    return Profiler.getProfiler( _RESULTS_PROFILER_ID ).getMeter( getClass(), sBaseMeterId + "." + sMethodName );
  }

  /**
   * Subclasses override this to group by something other than file.
   */
  protected GroupingIterator<IResult> getGroupingIterator( Iterator<IResult> iterator, IResultsServiceContext context ) {
    return new FileGroupingIterator( iterator );
  }

  /**
   * This guard lets both iterators call it on any group. An empty group yields false, so get(0) is
   * never reached.
   */
  private boolean isPostProcessRequired( List<IResult> group ) {
    if( group.isEmpty() ) {
      return false;
    }

    return isPostProcessRequired( group.get( 0 ) );
  }

  /**
   * Its isAccepted decides whether an element joins a group, comparing it with the group's first
   * result.
   */
  protected static class FileGroupingIterator extends GroupingIterator<IResult> {

    protected FileGroupingIterator( Iterator<IResult> iterator ) {
      super( iterator );
    }

    @Override
    protected boolean isAccepted( List<IResult> group, IResult element ) {
      // The group is taken to hold at least one result. Only its first result is compared with the
      // new element.
      IResult groupElement = group.get( 0 );

      // Results of unlike kinds never share a group, even when they point at the same file.
      if( !isClassCompatible( groupElement, element ) ) {
        return false;
      }

      String groupKey;
      String key;
      // Scope results group by the directory that holds their file, so one group can span several
      // files in the same folder. All other results group by testable input name.
      if( element instanceof IScopeResult ) {
        groupKey = getParentDir( (IScopeResult)groupElement );
        key = getParentDir( (IScopeResult)element );
      } else {
        groupKey = getInputName( groupElement );
        key = getInputName( element );
      }

      return UObject.equals( groupKey, key );
    }

    private static String getInputName( IResult result ) {
      ITestableInput input = ResultLocationUtil.getTestableInput( result );
      // Null when the result has no testable input, so all such results compare by a null key.
      return input != null ? input.getName() : null;
    }

    private static String getParentDir( IScopeResult result ) {
      ITestableInput input = result.getInput();
      File file = TestableInputUtil.getFile( input );
      // For a file /src/a/B.java, the key is "/src/a". When the input has no file, the input name
      // is used instead.
      return file != null ? file.getParent() : input.getName();
    }

    private static boolean isClassCompatible( IResult result1, IResult result2 ) {
      // Any two violations are compatible whatever their concrete classes, and likewise any two
      // scope results. Other results must have exactly the same runtime class.
      if( result1 instanceof IViolation ) {
        return result2 instanceof IViolation;

      } else if( result1 instanceof IScopeResult ) {
        return result2 instanceof IScopeResult;
      }
      return result1.getClass().equals( result2.getClass() );
    }
  }

  private final static Object UNMATCHED_COV_WORKAROUND = new Object();
}
