package com.ellelia.jtest.controller.internal.osgi;

import static com.ellelia.jtest.util.tests.NonPublic.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.components.cli.ViolationsScopeDecorator;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.internal.preanalyser.PreAnalysisHandler;
import com.ellelia.jtest.controller.internal.simple.impl.SimpleResultReporter;
import com.ellelia.jtest.duplremover.DuplRemover;
import com.ellelia.jtest.duplremover.indexer.IResultIndexer;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.reporter.text.TextReporter;
import com.ellelia.jtest.scope.authorship.AuthorshipDecorator;
import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactory;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.ProgressMonitorUtil;
import com.ellelia.xtest.common.progress.MainTestablesProgressManager;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultPostProcessorService;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.IUnitTestViolation;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * The reports and result post-processors as the start registers them (the services of {@link JtestServices} in the
 * embedded framework), and a run of the two samples (a Java source whose authors its Javadoc names, and a test
 * project whose data JSON names a Surefire report and a folder of test events) with <code>-report</code>, the text
 * report and <code>-fail</code>, from just behind the licence check: the controller's own steps after
 * <code>validateLicense</code> (testing context and scopes, pre-analysis, the analyzers' processing behind their
 * licence gates, the post-processors, the console summary and the configured reporters, the exit code).
 */
class ReportsWiringTest {

  private static final String _TEXT_FORMAT = "{filename}|{startline}|{ruleid}|{message}|{author}{eol}"; //$NON-NLS-1$

  private static Framework _framework;

  @TempDir
  Path _reportDir;

  @TempDir
  Path _dataDir;

  private Controller _controller;

  private SimpleResultReporter _summary;

  private final List<IResult> _reported = new ArrayList<IResult>();

  @BeforeAll
  static void start() throws Exception {
    _framework = TestFramework.start( true );
    // the sample's rule map: a clone of NAMING.NM, as a rules file of the installation would give it
    _framework.getBundleContext().registerService( IRuleDescriptionProvider.class,
        clones( new File( "src/test/resources/reports/clones.xml" ).toURI().toURL() ), null ); //$NON-NLS-1$
  }

  @AfterAll
  static void stop() throws Exception {
    TestFramework.stop( _framework );
  }

  @Test
  void theReporterAndThePostProcessorsAreRegistered() {
    Properties prefs = new Properties();
    List<IResultPostProcessorService> processors = ServiceUtil.getServices(IResultPostProcessorService.class);
    assertTrue(processors.stream().anyMatch(DuplRemover.class::isInstance), processors.toString());
    assertTrue(processors.stream().anyMatch(ViolationsScopeDecorator.class::isInstance), processors.toString());
    assertTrue(processors.stream().anyMatch(AuthorshipDecorator.class::isInstance), processors.toString());
    assertNotNull(ServiceUtil.getService(IResultIndexer.class));
    List<IResultReporterService> reporters = ServiceUtil.getServices(IResultReporterService.class, () -> prefs);
    assertTrue(reporters.stream().anyMatch(TextReporter.class::isInstance), reporters.toString());
  }

  @Test
  void theTextReportHoldsEachViolationOnceUnderEachEquivalentIdWithAuthorScopeAndTheSummaryTotals() throws Exception {
    List<String> lines = run( "true", true ); //$NON-NLS-1$

    // NAMING.NM (and its clone NAMING.NM-1) on add() and size(): their authors are the method's and the class's
    List<String> entries = new ArrayList<String>();
    for( String sLine : lines ) {
      String[] asFields = sLine.split( "\\|" ); //$NON-NLS-1$
      if( asFields.length == 5 && asFields[0].equals( "Ledger.java" ) ) { //$NON-NLS-1$
        // the rule's message names the method
        String sMethod = asFields[1].equals( "15" ) ? "add" : "size"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue( asFields[3].contains( sMethod ), sLine );
        entries.add( asFields[0] + '|' + asFields[1] + '|' + asFields[2] + '|' + asFields[4] );
      }
    }
    Collections.sort( entries );
    assertEquals( List.of( "Ledger.java|15|NAMING.NM-1|John Doe", "Ledger.java|15|NAMING.NM|John Doe", //$NON-NLS-1$ //$NON-NLS-2$
        "Ledger.java|21|NAMING.NM-1|Jane Roe", "Ledger.java|21|NAMING.NM|Jane Roe" ), entries ); //$NON-NLS-1$ //$NON-NLS-2$
    for( IResult result : _reported ) {
      if( result instanceof IRuleViolation ) {
        assertNotNull( ( (IRuleViolation)result ).getAttribute( "ctx" ), String.valueOf( result ) ); //$NON-NLS-1$
      }
    }
    // the totals at the end are those of the console summary: every method name of the two sources fails the
    // expression (CalcTest's five, Ledger's two), each under both ids
    assertEquals( 14, lines.stream().filter( s -> s.contains( "|NAMING.NM" ) ).count(), lines.toString() ); //$NON-NLS-1$
    assertEquals( 14, _summary.getStaticViolationAmount() );
    assertTotalsOfTheSummary( lines );
  }

  @Test
  void theSurefireReportGivesEachTestItsStatusEachFailureAViolationItsIssueLinkAndExitBit4() throws Exception {
    run( "true", true ); //$NON-NLS-1$

    Map<String, IExecutionResult> tests = executed();
    assertEquals( IExecutionResult.Status.Passed, tests.get( "testAdd" ).getStatus(), tests.toString() ); //$NON-NLS-1$
    assertEquals( IExecutionResult.Status.Failed, tests.get( "testSub" ).getStatus(), tests.toString() ); //$NON-NLS-1$
    assertNotNull( tests.get( "testDiv" ), tests.toString() ); //$NON-NLS-1$
    // a disabled test did not run: the report's skip without a type is no executed test
    assertNull( tests.get( "testSkip" ), tests.toString() ); //$NON-NLS-1$
    // the issue-tracker tag of the settings, from the method name and from the Javadoc
    assertEquals( "7,42", tests.get( "testTracked___bug_7" ).getAttribute( "assoc.bug" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    assertFailuresWithStackTracePath( 2 );
    assertEquals( 2, _summary.getUnitTestFailures() );
    // static violations (2) and test failures (4)
    assertEquals( 6, _controller.getExitCode() );
  }

  @Test
  void theTestEventsGiveEachTestItsStatusAndEachFailureAViolation() throws Exception {
    assertTotalsOfTheSummary( run( "false", true ) ); //$NON-NLS-1$

    Map<String, IExecutionResult> tests = executed();
    assertEquals( IExecutionResult.Status.Passed, tests.get( "testAdd" ).getStatus(), tests.toString() ); //$NON-NLS-1$
    assertEquals( IExecutionResult.Status.Failed, tests.get( "testSub" ).getStatus(), tests.toString() ); //$NON-NLS-1$
    assertNotNull( tests.get( "testDiv" ), tests.toString() ); //$NON-NLS-1$
    assertFailuresWithStackTracePath( 2 );
    assertEquals( 2, _summary.getUnitTestFailures() );
    assertEquals( 4, _controller.getExitCode() & 4 );
  }

  @Test
  void aRunWithNoAnalyzersEndsInTheSummaryWithExitCodeZero() throws Exception {
    List<String> lines = run( "false", false ); //$NON-NLS-1$
    assertTrue( lines.contains( "Static analysis violations: 0" ), lines.toString() ); //$NON-NLS-1$
    assertTrue( lines.get( lines.size() - 1 ).startsWith( "Total violations: 0." ), lines.toString() ); //$NON-NLS-1$
    assertEquals( 0, _controller.getExitCode() );
  }

  /**
   * A sample's data JSON with the JDK of this build as its boot path and the JUnit API on its class path, as the
   * build plugins write them.
   */
  private String data( String sSample ) throws Exception {
    String sJson = new String( Files.readAllBytes( new File( "src/test/resources", sSample ).toPath() ), StandardCharsets.UTF_8 ); //$NON-NLS-1$
    String sJdk = new File( System.getProperty( "java.home" ), "lib/jrt-fs.jar" ).getPath(); //$NON-NLS-1$ //$NON-NLS-2$
    String sJUnit = new File( Test.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
    sJson = sJson.replace( "\"bootpath\": []", "\"bootpath\": [ \"" + sJdk + "\" ]" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        .replace( "\"classpath\": []", "\"classpath\": [ \"" + sJUnit + "\" ]" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    Path data = _dataDir.resolve( new File( sSample ).getName() );
    Files.write( data, sJson.getBytes( StandardCharsets.UTF_8 ) );
    return data.toString();
  }

  private void assertTotalsOfTheSummary( List<String> lines ) {
    assertTrue( lines.contains( "Static analysis violations: " + _summary.getStaticViolationAmount() ), lines.toString() ); //$NON-NLS-1$
    assertTrue( lines.contains( "Unit test violations: " + _summary.getUnitTestFailures() ), lines.toString() ); //$NON-NLS-1$
    assertTrue( lines.contains( "Executed test cases: " + _summary.getExecutedTestCases() ), lines.toString() ); //$NON-NLS-1$
    assertTrue( lines.contains( "  Passed: " + _summary.getExecutionPassed() ), lines.toString() ); //$NON-NLS-1$
    assertTrue( lines.contains( "  Failed: " + _summary.getExecutionFailed() ), lines.toString() ); //$NON-NLS-1$
    assertTrue( lines.get( lines.size() - 1 ).startsWith( "Total violations: " //$NON-NLS-1$
        + ( _summary.getStaticViolationAmount() + _summary.getUnitTestFailures() ) + "." ), lines.toString() ); //$NON-NLS-1$
  }

  private Map<String, IExecutionResult> executed() {
    Map<String, IExecutionResult> tests = new HashMap<String, IExecutionResult>();
    for( IResult result : _reported ) {
      if( result instanceof IExecutionResult && ( (IExecutionResult)result ).getTest() != null ) {
        tests.put( ( (IExecutionResult)result ).getTest().getName(), (IExecutionResult)result );
      }
    }
    return tests;
  }

  private void assertFailuresWithStackTracePath( int iExpected ) throws Exception {
    List<IUnitTestViolation> failures = new ArrayList<IUnitTestViolation>();
    for( IResult result : _reported ) {
      if( result instanceof IUnitTestViolation ) {
        failures.add( (IUnitTestViolation)result );
      }
    }
    assertEquals( iExpected, failures.size(), failures.toString() );
    TreeSet<String> lastFrames = new TreeSet<String>();
    for( IUnitTestViolation failure : failures ) {
      IPathElement[] path = (IPathElement[])call( call( failure, "getThrowable" ), "getElements" ); //$NON-NLS-1$ //$NON-NLS-2$
      lastFrames.add( path[path.length - 1].getDescription() );
    }
    assertTrue( lastFrames.stream().anyMatch( s -> s.contains( "testSub" ) ), lastFrames.toString() ); //$NON-NLS-1$
  }

  /**
   * The run, from the step after the licence check to the exit code.
   *
   * @return the lines of <code>report.txt</code>
   */
  @SuppressWarnings("unchecked")
  private List<String> run( String sXmlResults, boolean bAnalyzers ) throws Exception {
    Properties settings = new Properties();
    settings.setProperty( "jtest.configuration", "builtin://Recommended Rules" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "jtest.data", data( "reports/ledger.json" ) + "," + data( "unittests/calc.json" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    settings.setProperty( "jtest.supported.javaversion", "17" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "jtest.parser.cache.mode", "disabled" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "report.location", _reportDir.toString() ); //$NON-NLS-1$
    settings.setProperty( "jtest.fail", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "jtest.report.text.enabled", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "jtest.report.text.format", _TEXT_FORMAT ); //$NON-NLS-1$
    settings.setProperty( "jtest.unittest.xml.results.processing.enabled", sXmlResults ); //$NON-NLS-1$
    settings.setProperty( "issue.tracking.tags", "bug" ); //$NON-NLS-1$ //$NON-NLS-2$
    Properties rules = new Properties();
    rules.setProperty( "NAMING.NM", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    rules.setProperty( "NAMING.NM.REGULAR_EXPRESSION", "^[a-z]{5,}$" ); //$NON-NLS-1$ //$NON-NLS-2$
    rules.setProperty( "NAMING.NM-1", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    rules.setProperty( "NAMING.NM-1.REGULAR_EXPRESSION", "^[a-z]{5,}$" ); //$NON-NLS-1$ //$NON-NLS-2$
    rules.setProperty( "jtest.execution.unittest.enabled", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    _controller = new Controller( new Properties() );
    IJtestApplicationContext context = TestFramework.context( _controller, settings, rules );
    assertTrue( (Boolean)call( _controller, "initTestingContext", context ) ); //$NON-NLS-1$
    Collection<ITestableInput> inputs = (Collection<ITestableInput>)call( _controller, "getInputScope", context ); //$NON-NLS-1$
    Collection<ITestableInput> outcomes = (Collection<ITestableInput>)call( _controller, "getExecutionScope", context ); //$NON-NLS-1$
    new PreAnalysisHandler( context ).process( inputs, ProgressMonitorUtil.nonNull( null ) );
    _summary = new SimpleResultReporter( context, Stopwatch.createStarted(), false );
    // the scope filters, with the console summary counting the files that pass them
    Iterable<ITestableInput> scoped = (Iterable<ITestableInput>)call( null, Controller.class, "attachScope", inputs, context, //$NON-NLS-1$
        context.getConsole(), ProgressMonitorUtil.nonNull( null ),
        new MainTestablesProgressManager( "", 10000, ProgressMonitorUtil.nonNull( null ), System.currentTimeMillis() ), _summary ); //$NON-NLS-1$
    List<ITestableInput> files = new ArrayList<ITestableInput>();
    scoped.forEach( files::add );

    // the analyzers, each past its licence gate: what they do with the inputs of their scope
    List<IResult> results = new ArrayList<IResult>();
    IParserService parser = ServiceUtil.getService( IParserService.class, context );
    for( IAnalyzerService.Factory factory : bAnalyzers ? ServiceUtil.getServices( IAnalyzerService.Factory.class )
        : Collections.<IAnalyzerService.Factory>emptyList() ) {
      IAnalyzerService analyzer = factory.getService( context );
      if( factory instanceof JavaRulesAnalyzerFactory ) {
        // loads the rules that the configuration enables; the licence stand-in then keeps it off
        analyzer.isEnabled( context, context.getConsole() );
        // the source twice, as two compilations that share it give it: each violation is found twice
        for( int i = 0; i < 2; i++ ) {
          for( ITestableInput input : files ) {
            if( input instanceof IJavaFile ) {
              results.addAll( ( (AbstractSingleTypeAnalyzer)analyzer ).getUnitWorker().processUnit( parser.getNodeWrapper( (IJavaFile)input ) ) );
            }
          }
        }
      } else if( isUnitTestAnalyzer( analyzer, Boolean.parseBoolean( sXmlResults ) ) ) {
        List<ITestableInput> accepted = new ArrayList<ITestableInput>();
        for( ITestableInput outcome : outcomes ) {
          if( (Boolean)call( analyzer, "isTestableAccepted", outcome ) ) { //$NON-NLS-1$
            accepted.add( outcome );
          }
        }
        results.addAll( (List<IResult>)call( analyzer, "process", accepted, context, context.getConsole(), null ) ); //$NON-NLS-1$
      }
    }

    // the post-processors in the order of the service list, past their licence gate
    for( IResultPostProcessorService processor : ServiceUtil.getServices( IResultPostProcessorService.class ) ) {
      if( !(processor instanceof JtestResultPostProcessor) || !(Boolean)call( processor, "verifyProcessor", context ) ) { //$NON-NLS-1$
        continue;
      }
      List<IResult> processed = new ArrayList<IResult>();
      Iterator<List<IResult>> groups = (Iterator<List<IResult>>)call( processor, "getGroupingIterator", results.iterator(), context ); //$NON-NLS-1$
      while( groups.hasNext() ) {
        List<IResult> group = groups.next();
        processed.addAll( (Boolean)call( processor, "isPostProcessRequired", group.get( 0 ) ) //$NON-NLS-1$
            ? (List<IResult>)call( processor, "process", group, context ) : group ); //$NON-NLS-1$
      }
      call( processor, "notifyEndReached", context ); //$NON-NLS-1$
      results = processed;
    }

    // the console summary first, then the configured reporters; then the exit code
    List<IResultReporterService> reporters = (List<IResultReporterService>)call( null, Controller.class, "initializeReporters", //$NON-NLS-1$
        context, Collections.<String>emptySet() );
    reporters.add( 0, _summary );
    for( IResult result : results ) {
      for( IResultReporterService reporter : reporters ) {
        reporter.reportResult( result, null );
      }
    }
    _reported.addAll( results );
    call( null, Controller.class, "finalizeReporters", reporters, context, ProgressMonitorUtil.nonNull( null ) ); //$NON-NLS-1$
    call( _controller, "exitCodeUpdate", context, _summary ); //$NON-NLS-1$

    return Files.readAllLines( _reportDir.resolve( "report.txt" ), StandardCharsets.UTF_8 ); //$NON-NLS-1$
  }

  private static boolean isUnitTestAnalyzer( IAnalyzerService analyzer, boolean bXmlResults ) {
    String sName = analyzer != null ? analyzer.getClass().getName() : ""; //$NON-NLS-1$
    // the switch of the two readers (their isEnabled, before its licence check)
    return bXmlResults ? sName.endsWith( ".xmls.analyzers.JUnitAnalyzer" ) : sName.endsWith( ".utdata.analyzers.UTDataAnalyzer" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static IRuleDescriptionProvider clones( URL rules ) {
    return new BuiltinRuleDescriptionProvider( "com.ellelia.jtest.standards.checkers.java", rules ) { //$NON-NLS-1$
    };
  }
}
