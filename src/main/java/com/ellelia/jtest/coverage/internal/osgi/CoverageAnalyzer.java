/*
 * Decides whether coverage analysis runs, builds a coverage reporter before analysis, turns
 * accepted file inputs into coverage results and drops the reporter afterwards. isEnabled reads
 * the enabled preference once, checks the license, and on success attaches this analyzer to the
 * filtered project-files scope. initializeAnalyzer creates the reporter and reports setup problems
 * when no coverage data exists. process relies on the reporter that initializeAnalyzer set, and
 * postAnalyze clears it.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.common.StateHolder;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IJtestPluginInfo;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IProjectExtras;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.reporter.CoverageReporter;
import com.ellelia.jtest.util.problems.OtherSetupProblem;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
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
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Analyzer for coverage processing.
 */
public class CoverageAnalyzer extends AbstractAnalyzer implements IJtestLogger {

  /**
   * Compared against the whole input name, so only a file named exactly this is excluded.
   */
  private static final String _PACKAGE_INFO_JAVA = "package-info.java";

  /**
   * Volatile so the unsynchronized first check in init sees a write made by another thread inside
   * the lock.
   */
  private volatile boolean _bInitialized = false;

  private final IJtestApplicationContext _context;

  private final ICoveragePreferences _preferences;
  private final CoverageReporterBuilder _reporterBuilder;

  /**
   * Created in {@link #initializeAnalyzer}
   * Released in {@link #postAnalyze}
   */
  private CoverageReporter _reporter = null;

  /**
   * Built per analyzer instance; the same object is handed out by every getAnalyzerInfo call.
   */
  final IAnalyzerInfo _ANALYZER_INFO = CoverageAnalyzerInfoFactory.initAnalyzerInfo();

  /**
   * Starts unset; the first isEnabled call fixes its value, and later calls just return it.
   */
  private StateHolder<Boolean> _enabled = new StateHolder<>( false );

  public CoverageAnalyzer(
    IJtestApplicationContext context,
    ICoveragePreferences preferences,
    CoverageReporterBuilder reporterBuilder ) {
    _context = context;
    _reporterBuilder = reporterBuilder;
    _preferences = preferences;
  }

  public IAnalyzerInfo getAnalyzerInfo() {
    return _ANALYZER_INFO;
  }

  public boolean isEnabled( ITestConfigurationServiceContext context, IConsole console ) {
    // The license check runs only on the first call, and only when the value stored from the
    // preference makes set return true.
    if( _enabled.isNotSet() && _enabled.set( _preferences.isCoverageAnalyzerEnabled() ) ) {
      final ILicenseService licenseService = ServiceUtil.getLicenseService( context );
      if( (licenseService != null) && licenseService.isEnabled( "Coverage" ) ) {
        // Assumes the configuration context is also an application context; any other type fails
        // with a ClassCastException.
        init( (IJtestApplicationContext)context );
      }
      else {
        console.writeln(
          MessageFormat.format( Messages.ANALYSIS_NOT_LICENSED, getAnalyzerInfo().getName() ), MessageSeverity.HIGH );
        // Storing false makes every later call return false without writing the message again.
        return _enabled.set( false );
      }
    }
    return _enabled.value();
  }

  protected PerformanceMeter getProfileMeter( String sMethodName ) {
    return Profiler.getProfiler( "Analyzers Profiler" ).getMeter( getClass(), sMethodName );
  }

  @Override
  protected boolean initializeAnalyzer( IResultsServiceContext context, IProgressMonitor monitor ) {
    // Reads the preference directly rather than the cached enabled state, so a disabled preference
    // skips reporter creation even if isEnabled was never called.
    if( !_preferences.isCoverageAnalyzerEnabled() ) {
      debug( "Coverage analyzer is not enabled, initialization skipped." );
      return false;
    }

    try {
      _reporter = _reporterBuilder.buildReporter();
    }
    catch( CoverageReporterBuilder.NoCoverageDataException e ) {
      warn( e.getMessage() );
      // A missing-data setup problem is reported to the context as well as logged.
      _context.reportSetupResult( MissingCoverageFilesProblem.newInstance() );
      if( _preferences.isCoverageAnalyzerEnabled() ) {
        checkAgentInfo(); // check agent info if coverage option is declared, but no coverage data are found
      }
      return false;
    }
    catch( CoverageReporterBuilder.CoverageReaderBuilderException e ) {
      warn( e.getMessage() );
      return false;
    }
    return super.initializeAnalyzer( context, monitor );
  }

  protected void checkAgentInfo() {
    // Agent checks only apply when the recorded build system is one of these two names.
    final List<String> lGeneratorsToCheck = Arrays.asList( "Gradle", "Maven" );
    String sGeneratorName =
      _context.getJtestTelemetryContext().getConfigRunData().getProps()
        .getOrDefault( "jtest.build.system.type", "" );
    if( !lGeneratorsToCheck.contains( sGeneratorName ) ) {
      return;
    }

    boolean bAnyCompiledClassFound = false;
    for( IJtestProject project : _context.getTestingContext().getProjects() ) {
      final IProjectExtras projectExtras = project.getExtras();
      if( projectExtras != null ) {
        // Sums visible classes over all plugin infos of the project; for example, counts of 0 and
        // 3 give 3, which counts as compiled classes found.
        int visibleClassesCount =
          projectExtras.getPluginInfo().stream().mapToInt( IJtestPluginInfo::getVisibleClassCount ).sum();
        if( visibleClassesCount == 0 ) {
          _context.getConsole().writeln(
            String.format( Messages.NO_COMPILED_CLASSES_FOUND_FOR_SUBPROJECT, project.getName() ),
            MessageSeverity.LOW );
        }
        else {
          bAnyCompiledClassFound = true;
        }
      }
    }
    // Projects with no extras neither count as found nor print a message, so if every project
    // lacks extras the setup problem is still reported.
    if( !bAnyCompiledClassFound ) {
      OtherSetupProblem setupProblem =
        new OtherSetupProblem( Collections.singletonList( Messages.NO_COMPILED_CLASSES_FOUND ),
          2 );
      _context.reportSetupResult( setupProblem );
    }
  }

  @Override
  protected boolean isTestableAccepted( ITestableInput testable ) {
    // Package-info files are rejected before the type and base-class checks run.
    if( isPackageInfo( testable ) ) {
      return false;
    }
    if( !(testable instanceof IBaseJvmFile) || !super.isTestableAccepted( testable ) ) {
      return false;
    }

    return true;
  }

  @SuppressWarnings( { "unused", "boxing" } )
  protected List<IResult> process(
    List<ITestableInput> inputs,
    IResultsServiceContext context,
    IConsole console,
    IProgressMonitor monitor ) {
    // The profiling token is closed in the finally block, so timing ends whether reporting returns
    // or throws.
    final JProfiler.Token token = JProfiler.begin( "analyzer", getAnalyzerInfo().getId() + ":process" );

    try {
      return _reporter.report( inputs );
    }
    catch( Throwable e ) {
      error( e );
    }
    finally {
      token.finished();
    }
    return Collections.<IResult>emptyList();
  }

  /**
   * Double-checked locking makes the attach happen once per analyzer, however many threads call
   * isEnabled.
   */
  private void init( IJtestApplicationContext context ) {
    if( !_bInitialized ) {
      synchronized( this ) {
        if( !_bInitialized ) {
          _bInitialized = true;
          IAnalyzerAttacherService attacherService = ServiceUtil.getService( IAnalyzerAttacherService.class, context );
          attacherService.getAttacherFor( IAnalyzerAttacherService.ScopeType.PROJECT_FILES_FILTERED )
            .addAnalyzer( this );
        }
      }
    }
  }

  static boolean isPackageInfo( ITestableInput input ) {
    return _PACKAGE_INFO_JAVA.equals( input.getName() );
  }

  @Override
  protected void postAnalyze() {
    // Releasing the reporter lets its coverage data be collected once analysis is over.
    _reporter = null;

    super.postAnalyze();
  }

}
