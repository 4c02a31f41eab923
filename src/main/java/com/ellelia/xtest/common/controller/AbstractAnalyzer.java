package com.ellelia.xtest.common.controller;

import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.ConsoleServiceUtil;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressMonitorUtil;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.xtest.common.iterators.AbstractIterator;
import com.ellelia.xtest.common.iterators.CountableIterable;
import com.ellelia.xtest.common.iterators.FilesGroupingIterator;
import com.ellelia.xtest.common.iterators.GroupProcessingIterator;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.iterators.ParallelGroupProcessingIterator;
import com.ellelia.xtest.common.parallel.ParallelPreferences;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.common.progress.PerformanceMeterProgressStats;
import com.ellelia.xtest.common.services.AbstractSafeServiceFactory;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.scope.api.ScopeAttributes;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IServicesProvider;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The base of analyzers: drives the analysis of the testables given to
 * {@link #attachAnalyzer}. When the results are first asked for, the analyzer is initialized
 * ({@link #initializeAnalyzer}); then the testables it accepts ({@link #isTestableAccepted}) are
 * cut into groups ({@link #getGroupingIterator}) and each group is processed ({@link #process}),
 * in parallel batches when {@link #allowParallelProcessing} says so. {@link #postAnalyze} ends the
 * analysis. Nothing is read or processed before its results are asked for. In safe mode (see
 * {@link AbstractSafeServiceFactory#isSafeMode}) a group that fails is logged and skipped.
 */
public abstract class AbstractAnalyzer implements IAnalyzerService
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( AbstractAnalyzer.class );

  private static final String _PROFILER_ID = "Analyzers Profiler"; //$NON-NLS-1$

  private static final String _PROCESS_METER = "process"; //$NON-NLS-1$

  @Override
  public Iterable<IResult> attachAnalyzer( final Iterable<ITestableInput> inputs, final IResultsServiceContext context,
                                           final IProgressMonitor monitor )
  {
    return new Iterable<IResult>() {

      @Override
      public Iterator<IResult> iterator()
      {
        return new AnalysisIterator( inputs, context, ProgressMonitorUtil.nonNull( monitor ) );
      }
    };
  }

  /**
   * Processes one group of accepted testables.
   *
   * @return the results of the group
   */
  protected abstract List<IResult> process( List<ITestableInput> inputs, IResultsServiceContext context, IConsole console,
                                            IProgressMonitor monitor );

  /**
   * Called before the first testable is read.
   *
   * @return false to analyze nothing
   */
  protected boolean initializeAnalyzer( IResultsServiceContext context, IProgressMonitor monitor )
  {
    return true;
  }

  /**
   * Called once when the analysis has ended (also when the initialization refused).
   */
  protected void postAnalyze()
  {}

  /**
   * Called before each group is processed; in parallel processing, before each batch of groups.
   */
  protected void preGroup()
  {}

  /**
   * Called after each group is processed; in parallel processing, after each batch of groups.
   */
  protected void postGroup()
  {}

  /**
   * @return true when the testable is to be analyzed: by default when the scope accepts it
   */
  protected boolean isTestableAccepted( ITestableInput testable )
  {
    return ScopeAttributes.isAccepted( testable );
  }

  /**
   * @return true to process groups in parallel, as many at once as the parallel preferences allow
   */
  protected boolean allowParallelProcessing()
  {
    return false;
  }

  /**
   * @return how the accepted testables are cut into groups: by default one group of all of them
   */
  protected GroupingIterator<ITestableInput> getGroupingIterator( Iterator<ITestableInput> it, IResultsServiceContext context )
  {
    return new FileGroupingIterator( it, 0 );
  }

  /**
   * @return the meter that times the given step of this analyzer
   */
  protected PerformanceMeter getProfileMeter( String sMethodName )
  {
    return Profiler.getProfiler( _PROFILER_ID ).getMeter( getClass(), sMethodName );
  }

  /**
   * @param lTotalTestablesCount how many testables are given, 0 or less when not known
   * @return the progress manager of the analysis
   */
  protected IteratorsProgressManager<IResult> getProgressManager( AbstractProgressStats stats, IProgressMonitor monitor,
                                                                  long lTotalTestablesCount )
  {
    return new AnalyzerProgressManager( getAnalyzerInfo().getShortName(), lTotalTestablesCount, stats, monitor, true );
  }

  /**
   * @return the version of the bundle of this analyzer, or the given default when it has none
   */
  protected String getVersionImpl( String sDefaultVersion )
  {
    IServicesProvider provider = ServiceUtil.getServicesProvider();
    IBundleInfo bundleInfo = provider != null ? provider.getBundleInfo( getClass() ) : null;
    String sVersion = bundleInfo != null ? bundleInfo.getVersion() : null;
    return sVersion != null ? sVersion : sDefaultVersion;
  }

  /**
   * Groups testables by count.
   */
  protected static class FileGroupingIterator extends FilesGroupingIterator
  {
    /**
     * @param iGroupLimit the most testables of a group; 0 or less for no limit
     */
    public FileGroupingIterator( Iterator<ITestableInput> it, int iGroupLimit )
    {
      super( it, iGroupLimit );
    }
  }

  /**
   * The results of one analysis.
   */
  private final class AnalysisIterator extends AbstractIterator<IResult>
  {
    private final Iterable<ITestableInput> _inputs;
    private final IResultsServiceContext _context;
    private final IProgressMonitor _monitor;
    private Iterator<IResult> _results = null;
    private IteratorsProgressManager<IResult> _progressManager = null;

    AnalysisIterator( Iterable<ITestableInput> inputs, IResultsServiceContext context, IProgressMonitor monitor )
    {
      _inputs = inputs;
      _context = context;
      _monitor = monitor;
    }

    @Override
    protected IResult fetchNext()
    {
      if( _results == null ) {
        _results = start();
      }
      return _results.hasNext() ? _results.next() : null;
    }

    @Override
    protected void iterationEnded()
    {
      postAnalyze();
    }

    private Iterator<IResult> start()
    {
      boolean bInitialized;
      try {
        bInitialized = initializeAnalyzer( _context, _monitor );
      } catch( RuntimeException e ) {
        _LOGGER.error( "Initialization failed: " + getAnalyzerInfo().getId(), e ); //$NON-NLS-1$
        bInitialized = false;
      }
      if( !bInitialized ) {
        _monitor.endTask();
        return Collections.<IResult> emptyList().iterator();
      }
      long lCount = _inputs instanceof CountableIterable ? ((CountableIterable<?>)_inputs).getCount() : -1;
      AbstractProgressStats stats = new PerformanceMeterProgressStats( getProfileMeter( _PROCESS_METER ) );
      _progressManager = getProgressManager( stats, _monitor, lCount );

      Iterator<ITestableInput> accepted = new AcceptedTestablesIterator( _inputs.iterator() );
      GroupingIterator<ITestableInput> groups = getGroupingIterator( accepted, _context );
      Iterator<IResult> processed;
      int iThreads = allowParallelProcessing() ? new ParallelPreferences( _context ).getMaxThreadsCount() : 1;
      boolean bSafeMode = AbstractSafeServiceFactory.isSafeMode( _context );
      if( iThreads > 1 ) {
        ParallelProcessing parallel = new ParallelProcessing( groups, iThreads );
        parallel.setSafeMode( bSafeMode );
        processed = parallel;
      } else {
        SequentialProcessing sequential = new SequentialProcessing( groups );
        sequential.setSafeMode( bSafeMode );
        processed = sequential;
      }
      return _progressManager.exitIterator( processed );
    }

    private List<IResult> processGroup( List<ITestableInput> group )
    {
      PerformanceMeter meter = getProfileMeter( _PROCESS_METER );
      meter.start();
      try {
        return process( group, _context, ConsoleServiceUtil.getConsoleSafe( _context ), _monitor );
      } finally {
        meter.stop();
        _progressManager.worked( group.size() );
      }
    }

    /**
     * The testables that the analyzer accepts; the others count as done at once.
     */
    private final class AcceptedTestablesIterator extends AbstractIterator<ITestableInput>
    {
      private final Iterator<ITestableInput> _source;

      AcceptedTestablesIterator( Iterator<ITestableInput> source )
      {
        _source = source;
      }

      @Override
      protected ITestableInput fetchNext()
      {
        while( _source.hasNext() ) {
          ITestableInput testable = _source.next();
          if( testable != null && isTestableAccepted( testable ) ) {
            return testable;
          }
          _progressManager.worked( 1 );
        }
        return null;
      }
    }

    private final class SequentialProcessing extends GroupProcessingIterator<ITestableInput, IResult>
    {
      SequentialProcessing( GroupingIterator<ITestableInput> groups )
      {
        super( groups );
      }

      @Override
      protected List<IResult> processGroup( List<ITestableInput> group )
      {
        preGroup();
        try {
          return AnalysisIterator.this.processGroup( group );
        } finally {
          postGroup();
        }
      }
    }

    private final class ParallelProcessing extends ParallelGroupProcessingIterator<ITestableInput, IResult>
    {
      ParallelProcessing( GroupingIterator<ITestableInput> groups, int iThreads )
      {
        super( groups, iThreads, null );
      }

      @Override
      protected List<IResult> process( List<ITestableInput> group )
      {
        return processGroup( group );
      }

      @Override
      protected void runAndWait( Runnable[] aJobs ) throws InterruptedException
      {
        preGroup();
        try {
          super.runAndWait( aJobs );
        } finally {
          postGroup();
        }
      }
    }
  }
}
