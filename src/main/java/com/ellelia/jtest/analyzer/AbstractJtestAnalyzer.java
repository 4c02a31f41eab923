/*
 * Base for analyzers that must pass a license check, lazily create their preferences and register
 * themselves before processing inputs one at a time. isEnabled drives initialize, which performs
 * that setup once under a lock and caches the outcome in _bInitialized and _bEnabled. postAnalyze
 * clears only the initialized flag, so the next isEnabled call runs the license and preference
 * checks again. Group sizes and parallelism come from the preferences the subclass supplies.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

abstract public class AbstractJtestAnalyzer<U extends IAnalyzerPreferences> extends AbstractAnalyzer
{
  public IAnalyzerInfo getAnalyzerInfo()
  {
    return _analyzerInfo;
  }

  /**
   * The configuration context argument is not used; the license check uses the application context
   * given at construction.
   */
  public boolean isEnabled( ITestConfigurationServiceContext context_, IConsole console_ )
  {
    return initialize( console_ );
  }


  abstract protected void createPreferences( IJtestApplicationContext context_);

  abstract protected boolean isAnalyzerEnabled(U preferences_);

  protected ILicenseService getLicenseService( ITestConfigurationServiceContext context_ )
  {
    return ServiceUtil.getLicenseService( context_ );
  }


  protected AbstractJtestAnalyzer( IAnalyzerInfo analyzerInfo_,
                                   IJtestApplicationContext context_,
                                   String sLicenseRequirament )
  {
    _analyzerInfo = analyzerInfo_;
    _sLicenseRequirement = sLicenseRequirament;
    _context = context_;
  }


  abstract protected void registerInAttacher(IJtestApplicationContext context_);


  /**
   * Reads the preferences directly, so it relies on them existing, which initialize arranges
   * through createPreferences.
   */
  protected boolean allowParallelProcessing()
  {
    return getPreferences().isParallelEnabled();
  }


  /**
   * Forces the next initialize call to run its checks again; _bEnabled keeps its current value
   * until then.
   */
  protected void clean()
  {
    _bInitialized = false;
  }


  @Override
  protected GroupingIterator<ITestableInput> getGroupingIterator( Iterator<ITestableInput> it_,
                                                                  IResultsServiceContext context_ )
  {
    // The grouping limit is taken from the preferences; the raw cast only drops the generic type
    // of the returned iterator.
    return (GroupingIterator) new AbstractAnalyzer.FileGroupingIterator( it_, getPreferences().getGroupProcessingLimit() );
  }


  abstract protected U getPreferences();

  protected PerformanceMeter getProfileMeter( String sMethodName )
  {
    return Profiler.getProfiler( "Analyzers Profiler" ).getMeter( getClass(), sMethodName );
  }

  /**
   * The fast path returns the cached result without locking. The second check inside the lock
   * means only one thread runs the license and preference checks per initialization.
   */
  protected boolean initialize( IConsole console_ )
  {
    if( _bInitialized ) {
      return _bEnabled;
    } else {
      synchronized( this ) {
        if( !_bInitialized ) {
          _bInitialized = true;
          if( !isLicensed(getContext(), console_ ) ) {
            _bEnabled = false;
          } else {
            // Preferences are created only once, and later initializations after clean reuse them.
            if( getPreferences() == null ) {
              createPreferences(getContext());
            }

            // registerInAttacher runs only when the analyzer is both licensed and enabled by its
            // preferences.
            if( isAnalyzerEnabled(getPreferences()) ) {
              _bEnabled = true;
              registerInAttacher( getContext() );
            }
          }
        }
      }
      return _bEnabled;
    }
  }

  protected boolean isInitialized()
  {
    return _bInitialized;
  }

  protected IJtestApplicationContext getContext() {
      return _context;
  }


  protected void postAnalyze()
  {
    clean();
  }


  protected List<IResult> process( List<ITestableInput> inputs_,
                                   IResultsServiceContext context_,
                                   IConsole console_,
                                   IProgressMonitor progressMonitor_ )
  {
    // The profiler token is closed in the finally block, so timing is recorded even if processUnit
    // throws.
    JProfiler.Token token_ = JProfiler.begin( "analyzer", getAnalyzerInfo().getId() + ":process" );

    try {
      List<IResult> results_ = new LinkedList<IResult>();
      // The results of all inputs are concatenated in input order.
      for( ITestableInput input : inputs_ ) {
        results_.addAll( processUnit( input ) );
      }
      return results_;
    } finally {
      token_.finished();
    }
  }


  abstract protected List<IResult> processUnit( ITestableInput source );


  protected boolean isLicensed( ITestConfigurationServiceContext context_, IConsole console_ )
  {
    ILicenseService licenseService = getLicenseService( context_ );
    // A missing license service counts as unlicensed, and that case also writes a high-severity
    // console message naming the analyzer.
    if( licenseService != null && licenseService.isEnabled( _sLicenseRequirement ) ) {
      return true;
    }

    console_.writeln( MessageFormat.format( Messages.IS_NOT_LICENSED, _analyzerInfo.getName() ),
                      MessageSeverity.HIGH );
    return false;
  }


  /**
   * These flags are read without locking on the fast path of initialize; _bEnabled starts as
   * false.
   */
  protected volatile boolean                _bInitialized  = false;
  protected volatile boolean                _bEnabled;

  private final IAnalyzerInfo               _analyzerInfo;
  private final String                      _sLicenseRequirement;
  private final IJtestApplicationContext    _context;
}
