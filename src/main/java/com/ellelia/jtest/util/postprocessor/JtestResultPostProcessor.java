/*
 * Wraps a stream of results in a lazy post-processing pipeline. attachProcessor first checks the
 * subclass's verifyProcessor and then the license, and returns the inputs untouched if either
 * fails. Otherwise it groups consecutive results through a grouping iterator, by file by default
 * or by parent directory for scope results. Each group goes to the subclass's process, on the
 * calling thread or through the parallel runner when that runner allows more than one job. Groups
 * whose first element needs no post-processing pass through unchanged. A progress manager wraps
 * the whole pipeline, timings go to per-class meters in a shared profiler, and notifyEndReached
 * runs after the grouped iteration ends.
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
import com.ellelia.xtest.results.api.IRuleViolation;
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

public abstract class JtestResultPostProcessor implements IResultPostProcessorService, IParasoftLicensedService, IDiagnosableService {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger("com.ellelia.jtest.util.postprocessor");
  private static final String _RESULTS_PROFILER_ID = "Result Processors Profiler";
  protected static final String _ADAPT_PROFILER_ID = "adapt";
  private static final String POSTPROCESSOR_LICENSE_INFO_PRINTED_KEY = ".license.info.printed.key";
  private static final String PARALLEL_PROCESS = "parallelProcess";
  private static final String SEQUENTIAL_PROCESS = "process";

  protected abstract List<IResult> process( List<IResult> results, IResultsServiceContext ctx );

  protected abstract boolean verifyProcessor( IParasoftServiceContext ctx );

  protected abstract boolean isPostProcessRequired( IResult input );

  @Override
  public final Iterable<IResult> attachProcessor( Iterable<IResult> inputs, IResultsServiceContext context, IProgressMonitor monitor )
  {
    monitor = ProgressMonitorUtil.nonNull( monitor );
    
    ServiceDiagnosticCollector.collect(this, context);


    // A rejected or unlicensed processor returns its inputs with no grouping, profiling or
    // progress reporting.
    if( !verifyProcessor( context ) ) {
      return inputs;
    }

    if( !isLicenseEnabled( context ) ) {
      IConsole console = ConsoleServiceUtil.getConsoleSafe( context );
      // The key is the processor name plus a suffix, so the no-license notice is printed and
      // logged once per processor per service context.
      boolean bInfoPrinted = ServiceContextLocalData.getBooleanContextData( context, getName() + POSTPROCESSOR_LICENSE_INFO_PRINTED_KEY );
      if( !bInfoPrinted ) {
        console.writeln( String.format( Messages.POSTPROCESSOR_DISABLED_NO_LICENSE__FORMAT, getName() ) );
        _LOGGER.warn( getName() + " is disabled (no license)" );
        ServiceContextLocalData.addContextData( context, getName() + POSTPROCESSOR_LICENSE_INFO_PRINTED_KEY, Boolean.TRUE );
      }
      return inputs;
    }

    IParallelRunner parallelRunner = ServiceUtil.getService( IParallelRunner.class, context );
    // A missing runner, or one limited to a single job, selects the sequential path. The meter id
    // chosen here also names the meter whose timings feed the progress stats.
    boolean parallelProcessing = parallelRunner != null && parallelRunner.getMaxParallelJobs() > 1;

    String meterId = parallelProcessing ? PARALLEL_PROCESS : SEQUENTIAL_PROCESS;

    AbstractProgressStats stats = new PerformanceMeterProgressStats( getProfileMeter( meterId ));
    ResultsProgressCountFormatter countFormatter = getCountFormatter(context);
    ResultPostProcessorProgressManager progressManager = new ResultPostProcessorProgressManager( getName(), stats, monitor, countFormatter, getProgressDisplayHints() );

    // Subclasses may override getGroupingIterator to change how results are grouped; the default
    // groups by file.
    GroupingIterator<IResult> git = getGroupingIterator(inputs.iterator(), context);

    AbstractIterator processingIterator = 
        parallelProcessing
            ? new ParallelProcessingIterator( git, parallelRunner, context ) 
            : new SequentialProcessingIterator( git, context );

    boolean bSafeMode = AbstractSafeServiceFactory.isSafeMode( context ); 
    processingIterator.setSafeMode( bSafeMode );
    // No group is processed until the caller pulls results through the returned iterable.
    Iterator<IResult> exitIterator = progressManager.exitIterator( processingIterator );
    
    return IteratorUtil.singletonIterable(exitIterator);
  }

  /**
   * Progress is reported at normal severity, with ticks shown in intervals on a time base of 20.
   * Subclasses may override this.
   */
  protected ProgressDisplayHints getProgressDisplayHints() {
    ProgressDisplayHints hints = ProgressDisplayHints.severity( MessageSeverity.NORMAL );
    hints.bShowTicksInIntervals = true;
    hints.intervalTimeBase = 20;
    return hints;
  }

  protected ResultsProgressCountFormatter getCountFormatter(IParasoftServiceContext context) {
    return new PostProcessorCountFormatter();
  }

  @Override
  public boolean isLicenseEnabled( IParasoftServiceContext context )
  {
    // A missing license service counts as disabled; otherwise the "Main" feature decides.
    ILicenseService licenseService = getLicenseService(context);
    if( licenseService == null ) {
      return false;
    }
    return licenseService.isEnabled( "Main" );
  }

  protected ILicenseService getLicenseService( IParasoftServiceContext context )
  {
    return ServiceUtil.getLicenseService( context );
  }

  @Override
  public Properties getServiceSettings( IParasoftServiceContext ctx )
  {
    return null;
  }

  @Override
  public String getDiagnosticInfo( IParasoftServiceContext context, IDiagnosableService.VerbosityLevel verLev ) {
    return null;
  }

  /**
   * Hook called by both processing iterators once iteration ends; it does nothing by default.
   */
  protected void notifyEndReached( ITestConfigurationServiceContext ctx )
  { 
    return;
  }

  protected PerformanceMeter getProfileMeter( String sMethodName )
  {
    // The meter name is the simple class name plus the method. For example, a subclass
    // com.x.FooProcessor with "process" yields FooProcessor.process. A name with no dot is kept
    // whole, because lastIndexOf returns -1 and the substring starts at 0.
    String sBaseMeterId = this.getClass().getName();
    sBaseMeterId = sBaseMeterId.substring( sBaseMeterId.lastIndexOf(".") + 1 );
    return Profiler.getProfiler( _RESULTS_PROFILER_ID ).getMeter( this.getClass(), sBaseMeterId + "." + sMethodName );
  }

  protected GroupingIterator<IResult> getGroupingIterator( Iterator<IResult> iterator, IResultsServiceContext context ) {
    return new FileGroupingIterator(iterator);
  }

  /**
   * Processes one group at a time on the thread that pulls results, timing each call to process on
   * the "process" meter.
   */
  private class SequentialProcessingIterator extends GroupProcessingIterator< IResult, IResult > {

    private final IResultsServiceContext _context;

    SequentialProcessingIterator( GroupingIterator<IResult> it, IResultsServiceContext context ) {
      super( it );
      _context = context;
    }

    @Override
    protected void iterationEnded() {
      super.iterationEnded();
      notifyEndReached( _context );
    }

    @Override
    protected List<IResult> processGroup( List<IResult> group ) {
      // Empty groups, and groups whose first element needs no post-processing, are returned as
      // they are and are not timed.
      if( !isPostProcessRequired(group)) {
        return group;
      }
      PerformanceMeter meter = getProfileMeter( SEQUENTIAL_PROCESS );
      meter.start();
      try {
        return JtestResultPostProcessor.this.process( group, _context );
      } finally {
        meter.stop();
      } 
    }
  }

  private class ParallelProcessingIterator extends ParallelGroupProcessingIterator< IResult, IResult > {

    private final IResultsServiceContext _context;
    private final IParallelRunner _parallelRunner;

    protected ParallelProcessingIterator( GroupingIterator<IResult> iterator, IParallelRunner parallelRunner, IResultsServiceContext context ) {
      // The filter given to super judges a whole group by its first element, the same rule the
      // private isPostProcessRequired applies.
      super( iterator, parallelRunner.getMaxParallelJobs(), new ITypedFilter<List<IResult>>() {
        @Override
        public boolean accepts( List<IResult> results ) {
          return isPostProcessRequired(results.get(0));
        }
      } );
      this._context = context;
      this._parallelRunner = parallelRunner;
    }

    @Override
    protected void iterationEnded() {
      super.iterationEnded();
      notifyEndReached( _context );
    }

    @Override
    protected List<IResult> process( List<IResult> group ) {
      // Checked again here so that groups needing no work come back unchanged, as on the
      // sequential path.
      if( !isPostProcessRequired(group)) {
        return group;
      }
      return JtestResultPostProcessor.this.process( group, _context );
    }

    @Override
    protected void runAndWait( Runnable[] runnables ) throws InterruptedException {
      // The whole batch of runnables is timed as one span on the "parallelProcess" meter, lasting
      // until the worker reports that all jobs are finished.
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
   * Deciding by the first element relies on the grouping: FileGroupingIterator only puts
   * class-compatible results into the same group.
   */
  private boolean isPostProcessRequired( List<IResult> group ) {
    if (group.isEmpty()) {
      return false;
    }
    return isPostProcessRequired( group.get(0) );
  }

  protected static class FileGroupingIterator extends GroupingIterator<IResult> {

    protected FileGroupingIterator( Iterator<IResult> iterator ) {
      super( iterator );
    }

    @Override
    protected boolean isAccepted( List<IResult> group, IResult element ) {
      // An element joins the group only when it is class-compatible with the group's first element
      // and has the same key.
      IResult groupElement = group.get( 0 );
      // Rule violations are compatible with one another, other violations (test failures) likewise, as
      // are all scope results, whatever their concrete classes: a group is post-processed by its first
      // element's kind. Any other result needs exactly the same class.
      if( !isClassCompatible( groupElement, element ) ) {
        return false;
      }

      String groupKey;
      String key;
      // The key kind follows the element's type. Scope results for src/a/X.java and src/a/Y.java
      // share the key src/a and so join one group, while other results must share an input name.
      if( element instanceof IScopeResult ) {
        groupKey = getParentDir( (IScopeResult) groupElement );
        key = getParentDir( (IScopeResult) element );
      } else {
        groupKey = getInputName( groupElement );
        key = getInputName( element );
      }
      return UObject.equals( groupKey, key );
    }

    private static String getInputName( IResult result ) {
      ITestableInput input = ResultLocationUtil.getTestableInput( result );
      return input != null ? input.getName() : null;
    }

    private static String getParentDir( IScopeResult result ) {
      ITestableInput input = result.getInput();
      File file = TestableInputUtil.getFile( input );
      // Falls back to the input name when no file backs the input. A file with no parent directory
      // gives a null key.
      return file != null ? file.getParent() : input.getName();
    }

    private static boolean isClassCompatible( IResult result1, IResult result2 ) {
      if( result1 instanceof IViolation ) {
        // Two rule violations are compatible, but a rule violation and a violation that is not a
        // rule violation are not.
        return result2 instanceof IViolation && ( result1 instanceof IRuleViolation ) == ( result2 instanceof IRuleViolation );
      }
      if( result1 instanceof IScopeResult ) {
        return result2 instanceof IScopeResult;
      }
      // Any other result must have exactly the same runtime class as the group's first element.
      return result1.getClass().equals( result2.getClass() );
    }

  }
}
