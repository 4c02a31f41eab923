package com.ellelia.jtest.coverage;

import static com.ellelia.jtest.util.tests.NonPublic.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.ICoverageConsts;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.context.IContextService;
import com.ellelia.jtest.controller.internal.simple.impl.SimpleResultReporter;
import com.ellelia.jtest.coverage.internal.osgi.CoverageAnalyzerFactory;
import com.ellelia.jtest.coverage.internal.osgi.CoverageMergerFactory;
import com.ellelia.jtest.coverage.internal.osgi.MissingCoverageFilesProblem;
import com.ellelia.jtest.execution.instrumentator.JacocoReader;
import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfigurationBuilder;
import com.ellelia.jtest.instrumentation.data.api.IWriter;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.CoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.ManualTestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.TestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.implementation.TestEndMarker;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.jtest.tiacmd.core.CBTContext;
import com.ellelia.jtest.tiacmd.core.CBTController;
import com.ellelia.jtest.tiacmd.core.io.FileHash;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.ProgressMonitorUtil;
import com.ellelia.xtest.common.progress.MainTestablesProgressManager;
import com.ellelia.xtest.coverage.api.results.ICoverableElement;
import com.ellelia.xtest.coverage.api.results.IDynamicCoverageInfo;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.google.common.base.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.UnaryOperator;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.ExecutionDataWriter;
import org.jacoco.core.data.SessionInfoStore;
import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.LoggerRuntime;
import org.jacoco.core.runtime.RuntimeData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A run over the coverage sample (<code>src/test/resources/coverage</code>) from just behind the licence check: its
 * classes scanned for coverage metadata by the instrumentation core, a runtime data file of the lines that the
 * sample run hit, the coverage analyzer's processing, the console summary, <code>report.txt</code> and
 * <code>coverage.xml</code> (in monitor mode, and with per-test coverage under CBT); the merge of a monitor run's
 * <code>coverage.xml</code> with runtime data (<code>-staticcoverage</code>, <code>-runtimecoverage</code>); and the
 * JaCoCo execution data of the same sample run read through {@link JacocoReader}.
 */
class CoverageRunTest {

  /** The lines of Gauge.java that level(20) runs. */
  private static final Set<Integer> _HIT = Set.of( 6, 7 );

  private static Framework _framework;

  @TempDir
  Path _out;

  private final List<IResult> _setup = new ArrayList<IResult>();

  @BeforeAll
  static void start() throws Exception {
    _framework = TestFramework.start( true );
  }

  @AfterAll
  static void stop() throws Exception {
    TestFramework.stop( _framework );
  }

  @Test
  void theRunReportsCoveredAndUncoveredLinesAndTheFigureThatJacocoConfirms() throws Exception {
    byte[] bytes = sample( _out );
    long classId = org.jacoco.core.internal.data.CRC64.classId( bytes );

    List<IResult> results = new ArrayList<IResult>();
    String sConsole = run( results, UnaryOperator.identity(), null );

    // each file's coverable lines (static infos) and the lines covered (dynamic infos)
    Set<Integer> coverable = new TreeSet<Integer>();
    List<IDynamicCoverageInfo> dynamic = new ArrayList<IDynamicCoverageInfo>();
    for( IResult result : results ) {
      if( result instanceof IStaticCoverageInfo ) {
        assertEquals( "Gauge.java", ( (IStaticCoverageInfo)result ).getInput().getName() ); //$NON-NLS-1$
        for( ICoverableElement element : ( (IStaticCoverageInfo)result ).getCoverableElements() ) {
          for( ISourceRange range : element.getSourceRanges() ) {
            coverable.add( range.getStartLine() );
          }
        }
      } else if( result instanceof IDynamicCoverageInfo ) {
        dynamic.add( (IDynamicCoverageInfo)result );
      }
    }
    // the default constructor (line 4), level (6, 7, 9) and twice (13)
    assertEquals( Set.of( 4, 6, 7, 9, 13 ), coverable, _setup.toString() );
    assertEquals( 1, dynamic.size(), dynamic.toString() );
    String sCovered = dynamic.get( 0 ).getMessage();
    assertTrue( sCovered.contains( "covered lines [6, 7]" ), sCovered ); //$NON-NLS-1$
    Set<Integer> uncovered = new TreeSet<Integer>( coverable );
    uncovered.removeAll( _HIT );
    assertEquals( Set.of( 4, 9, 13 ), uncovered );

    // the figure of report.txt: 2 of the 5 coverable lines
    List<String> report = Files.readAllLines( _out.resolve( "report" ).resolve( "report.txt" ), StandardCharsets.UTF_8 ); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue( report.contains( "Line coverage: 2/5 lines (40%)" ), report.toString() ); //$NON-NLS-1$

    // the JaCoCo execution data of the same sample run, with the class dumped as the agent does
    File exec = _out.resolve( "jacoco.exec" ).toFile(); //$NON-NLS-1$
    Files.write( exec.toPath(), runUnderJacoco( bytes ) );
    File dumped = _out.resolve( "__dumped_classes__/com/example/Gauge." + String.format( "%016x", classId ) + ".class" ).toFile(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    dumped.getParentFile().mkdirs();
    Files.write( dumped.toPath(), bytes );
    Set<Integer> jacocoLines = new TreeSet<Integer>();
    for( ICoveredLine line : JacocoReader.readJacocoCoverage( Files.readAllBytes( exec.toPath() ),
        dumped.getParentFile().getParentFile().getParentFile().getPath() ) ) {
      assertEquals( classId, line.getClassId() );
      jacocoLines.add( line.getLine() );
    }
    assertEquals( _HIT, jacocoLines );

    // the console summary's figure
    assertTrue( sConsole.contains( "Line coverage: 2 of 5 lines (40%)" ), sConsole ); //$NON-NLS-1$
  }

  @Test
  void aJacocoDumpAppendedToAnEarlierOneReportsEachCoveredLineOnce() throws Exception {
    byte[] bytes = Files.readAllBytes( new File( compile(), "com/example/Gauge.class" ).toPath() ); //$NON-NLS-1$
    File dumped = _out.resolve( "__dumped_classes__/com/example/Gauge." //$NON-NLS-1$
        + String.format( "%016x", org.jacoco.core.internal.data.CRC64.classId( bytes ) ) + ".class" ).toFile(); //$NON-NLS-1$ //$NON-NLS-2$
    dumped.getParentFile().mkdirs();
    Files.write( dumped.toPath(), bytes );
    // two sessions of the same class, as the agent appends the dump of a second run
    ByteArrayOutputStream exec = new ByteArrayOutputStream();
    exec.write( runUnderJacoco( bytes ) );
    exec.write( runUnderJacoco( bytes ) );

    List<ICoveredLine> lines = JacocoReader.readJacocoCoverage( exec.toByteArray(), _out.resolve( "__dumped_classes__" ).toString() ); //$NON-NLS-1$
    assertEquals( _HIT.size(), lines.size(), lines.toString() );
  }

  @Test
  void theRuntimeCoverageSwitchNamesAFolderOfRuntimeDataFiles() throws Exception {
    sample( Files.createDirectories( _out.resolve( "rt" ) ) ); //$NON-NLS-1$
    // -runtimecoverage <folder>, the data JSON naming the metadata only
    run( new ArrayList<IResult>(), s -> s.replaceAll( "(?s),\\s*\\{ \"type\": \"coverage.runtime\".*?\\}", "" ), //$NON-NLS-1$ //$NON-NLS-2$
        _out.resolve( "rt" ).toString() ); //$NON-NLS-1$

    List<String> report = Files.readAllLines( _out.resolve( "report" ).resolve( "report.txt" ), StandardCharsets.UTF_8 ); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue( report.contains( "Line coverage: 2/5 lines (40%)" ), report.toString() ); //$NON-NLS-1$
  }

  @Test
  void aRunWithoutCoverageDataReportsTheMissingFilesAsASetupProblem() throws Exception {
    compile();
    List<IResult> results = new ArrayList<IResult>();
    // the data JSON of a build whose tests ran without the agent
    run( results, s -> s.replaceAll( "(?s)\"testoutcomes\": \\[.*?\\],", "\"testoutcomes\": []," ), null ); //$NON-NLS-1$ //$NON-NLS-2$

    assertEquals( List.of(), results );
    assertTrue( _setup.stream().anyMatch( MissingCoverageFilesProblem.class::isInstance ), _setup.toString() );
    List<String> report = Files.readAllLines( _out.resolve( "report" ).resolve( "report.txt" ), StandardCharsets.UTF_8 ); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue( report.contains( "Line coverage: no coverable lines" ), report.toString() ); //$NON-NLS-1$
  }

  @Test
  void theMonitorRunWritesCoverageXmlWithTheClassIdsAndCoverableLinesAndNoCoveredLine() throws Exception {
    File xml = monitorRun( _out );

    long classId = org.jacoco.core.internal.data.CRC64.classId(
        Files.readAllBytes( _out.resolve( "classes/com/example/Gauge.class" ) ) ); //$NON-NLS-1$
    Document coverage = parse( xml );
    NodeList locs = coverage.getElementsByTagName( "Loc" ); //$NON-NLS-1$
    assertEquals( 1, locs.getLength() );
    Element loc = (Element)locs.item( 0 );
    File gauge = new File( "src/test/resources/coverage/project/src/main/java/com/example/Gauge.java" ).getAbsoluteFile(); //$NON-NLS-1$
    assertEquals( gauge.toURI().toString(), loc.getAttribute( "uri" ) ); //$NON-NLS-1$
    assertEquals( String.valueOf( FileHash.hashFile( gauge ) ), loc.getAttribute( "hash" ) ); //$NON-NLS-1$
    assertEquals( String.valueOf( classId ), loc.getAttribute( "covId" ) ); //$NON-NLS-1$
    // the items of the default constructor (line 4), level (6, 7, 9), twice (13) and the class (no line of its own),
    // in the location's CvgData
    Element data = (Element)coverage.getElementsByTagName( "CvgData" ).item( 0 ); //$NON-NLS-1$
    assertEquals( loc.getAttribute( "locRef" ), data.getAttribute( "locRef" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    List<String> items = new ArrayList<String>();
    NodeList itemNodes = data.getElementsByTagName( "Item" ); //$NON-NLS-1$
    for( int i = 0; i < itemNodes.getLength(); i++ ) {
      items.add( ( (Element)itemNodes.item( i ) ).getAttribute( "lines" ) ); //$NON-NLS-1$
    }
    assertEquals( List.of( "", "13", "4", "6 7 9" ), items.stream().sorted().toList() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    // the runtime data of the sample's run was there; monitor mode drops it
    assertEquals( 0, coverage.getElementsByTagName( "CtxCvg" ).getLength() ); //$NON-NLS-1$
    assertEquals( 0, coverage.getElementsByTagName( "Test" ).getLength() ); //$NON-NLS-1$
  }

  @Test
  void cbtNamesTheTestsThatCoveredAChangedSourceFromTheCoverageXmlOfARun() throws Exception {
    long classId = org.jacoco.core.internal.data.CRC64.classId( sample( _out ) );
    // in place of the sample run's data, a run of its tests: each test's lines between its markers, as the agent writes them
    IWriter writer = DataFactoryProvider.createAutoEndWriter( _out.resolve( "runtime_coverage_1.data" ).toFile(), //$NON-NLS-1$
        RuntimeDataFactory.RUNTIME_DATA_ID, RuntimeDataFactory.RUNTIME_DATA_VERSION );
    writer.save( new CoveredLine( classId, 4 ) );   // outside any test: NO_TEST, which CBT does not run
    for( Object[] test : new Object[][] { { "testLevel", List.of( 6, 7 ) }, { "testTwice", List.of( 13 ) } } ) { //$NON-NLS-1$ //$NON-NLS-2$
      String sTestId = TestIdEncDecUtil.encode( null, null, "com.example.GaugeTest", (String)test[0] ); //$NON-NLS-1$
      writer.save( new TestBeginMarker( sTestId, ETestingFrameworkID.JUNIT5 ) );
      for( Object line : (List<?>)test[1] ) {
        writer.save( new CoveredLine( classId, (Integer)line ) );
      }
      writer.save( new TestEndMarker( sTestId ) );
    }
    writer.finish();
    // the run over the sources and the tests
    String sMain = "\"src/test/resources/coverage/project/src/main/java\""; //$NON-NLS-1$
    run( new ArrayList<IResult>(), s -> s.replace( sMain, sMain + ", \"src/test/resources/coverage/project/src/test/java\"" ), null ); //$NON-NLS-1$

    // the sources as the run took them, and an (empty) test report of it
    File root = _out.resolve( "root" ).toFile(); //$NON-NLS-1$
    FileUtils.copyDirectory( new File( "src/test/resources/coverage/project" ), root ); //$NON-NLS-1$
    Files.writeString( root.toPath().resolve( "report.xml" ), "<TestReport/>" ); //$NON-NLS-1$ //$NON-NLS-2$
    String sCoverage = _out.resolve( "report" ).resolve( ICoverageConsts.COVERAGE_XML ).toString(); //$NON-NLS-1$
    CBTContext unchanged = new CBTContext( sCoverage, root.getPath(), "report.xml", false, true ); //$NON-NLS-1$
    new CBTController( unchanged ).runAnalysis();
    assertEquals( List.of(), unchanged.getTestsToInclude().stream().map( com.ellelia.jtest.tiacmd.core.test.Test::getTestId ).toList() );

    Files.writeString( root.toPath().resolve( "src/main/java/com/example/Gauge.java" ), "// changed\n", StandardOpenOption.APPEND ); //$NON-NLS-1$ //$NON-NLS-2$
    CBTContext changed = new CBTContext( sCoverage, root.getPath(), "report.xml", false, true ); //$NON-NLS-1$
    new CBTController( changed ).runAnalysis();
    assertEquals( List.of( "gauge#GaugeTest.java#com.example.GaugeTest#testLevel", "gauge#GaugeTest.java#com.example.GaugeTest#testTwice" ), //$NON-NLS-1$ //$NON-NLS-2$
        changed.getTestsToInclude().stream().map( com.ellelia.jtest.tiacmd.core.test.Test::getTestId ).sorted().toList() );
  }

  @Test
  void theMergeOfTheMonitorRunsCoverageXmlWithRuntimeDataGivesTheCoveredLines() throws Exception {
    // the monitor run's file, in the report folder of the merge as where both runs are given one -report
    Path xml = Files.copy( monitorRun( _out.resolve( "monitor" ) ).toPath(), //$NON-NLS-1$
        Files.createDirectories( _out.resolve( "report" ) ).resolve( ICoverageConsts.COVERAGE_XML ) ); //$NON-NLS-1$
    byte[] staticCoverage = Files.readAllBytes( xml );
    // the application's runtime data of a test that ran level(20); lines without a test id would add the setup
    // problem that the data have no information about tests
    runtimeData( _out.resolve( "runtime_coverage_1.data" ).toFile(), org.jacoco.core.internal.data.CRC64.classId( //$NON-NLS-1$
        Files.readAllBytes( _out.resolve( "monitor/classes/com/example/Gauge.class" ) ) ), new ManualTestBeginMarker( "manual-1" ) ); //$NON-NLS-1$ //$NON-NLS-2$

    List<IResult> results = new ArrayList<IResult>();
    Properties merge = new Properties();
    merge.setProperty( "jtest.configuration", "builtin://Calculate Application Coverage" ); //$NON-NLS-1$ //$NON-NLS-2$
    merge.setProperty( "jtest.staticcoverage", xml.toString() ); //$NON-NLS-1$
    String sConsole = run( results, UnaryOperator.identity(), _out.toString(), merge );

    assertEquals( List.of(), _setup );
    // the import summary first, the lines that the test covered, the merger's info last
    assertTrue( results.get( 0 ).getMessage().startsWith( "Static coverage: 1 location imported" ), results.toString() ); //$NON-NLS-1$
    List<String> covered = results.stream().filter( IDynamicCoverageInfo.class::isInstance ).map( IResult::getMessage ).toList();
    assertEquals( 1, covered.size(), covered.toString() );
    assertTrue( covered.get( 0 ).startsWith( "manual-1 covered lines [6, 7] of " ), covered.toString() ); //$NON-NLS-1$
    assertTrue( results.get( results.size() - 1 ) instanceof IAnalyzerInfo, results.toString() );
    assertTrue( sConsole.contains( "Line coverage: 2 of 5 lines (40%)" ), sConsole ); //$NON-NLS-1$
    List<String> report = Files.readAllLines( _out.resolve( "report" ).resolve( "report.txt" ), StandardCharsets.UTF_8 ); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue( report.contains( "Line coverage: 2/5 lines (40%)" ), report.toString() ); //$NON-NLS-1$
    // the merge writes no coverage.xml of its own over the static coverage
    assertArrayEquals( staticCoverage, Files.readAllBytes( xml ) );
  }

  /**
   * The run of the Ant monitor task behind the licence check (<code>-monitor</code>, <code>builtin://Calculate
   * Application Coverage</code>) over the sample, its coverage metadata and the runtime data file of its run, all
   * in <code>out</code>. The framework must be started ({@link TestFramework#start}).
   *
   * @return the <code>coverage.xml</code> that the run wrote in <code>out/report</code>
   */
  static File monitorRun( Path out ) throws Exception {
    CoverageRunTest test = new CoverageRunTest();
    test._out = out;
    test.sample( out );
    Properties monitor = new Properties();
    monitor.setProperty( "jtest.configuration", "builtin://Calculate Application Coverage" ); //$NON-NLS-1$ //$NON-NLS-2$
    monitor.setProperty( "jtest.monitor", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    test.run( new ArrayList<IResult>(), UnaryOperator.identity(), null, monitor );
    return out.resolve( "report" ).resolve( ICoverageConsts.COVERAGE_XML ).toFile(); //$NON-NLS-1$
  }

  private String run( List<IResult> results, UnaryOperator<String> edit, String sRuntimeCoverage ) throws Exception {
    return run( results, edit, sRuntimeCoverage, new Properties() );
  }

  /**
   * The run, from the step after the licence check to the reporters' end: testing context and scopes, the coverage
   * analyzer's processing (its licence gate in isEnabled passed by), the console summary and the text report. With
   * <code>jtest.staticcoverage</code> among the switches it is a merge: no data JSON, and the merger's processing.
   *
   * @param switches set over the run's settings
   * @return what the run wrote to the console
   */
  @SuppressWarnings("unchecked")
  private String run( List<IResult> results, UnaryOperator<String> edit, String sRuntimeCoverage, Properties switches ) throws Exception {
    String sJson = edit.apply( new String( Files.readAllBytes( new File( "src/test/resources/coverage/gauge.json" ).toPath() ), //$NON-NLS-1$
        StandardCharsets.UTF_8 ) ).replace( "@OUT@", _out.toString().replace( '\\', '/' ) ); //$NON-NLS-1$
    Path data = _out.resolve( "gauge.json" ); //$NON-NLS-1$
    Files.write( data, sJson.getBytes( StandardCharsets.UTF_8 ) );
    Properties settings = new Properties();
    settings.setProperty( "jtest.configuration", "builtin://Unit Tests" ); //$NON-NLS-1$ //$NON-NLS-2$
    boolean bMerge = switches.containsKey( "jtest.staticcoverage" ); //$NON-NLS-1$
    if( !bMerge ) {
      settings.setProperty( "jtest.data", data.toString() ); //$NON-NLS-1$
    }
    settings.setProperty( "jtest.supported.javaversion", "17" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "jtest.parser.cache.mode", "disabled" ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "report.location", Files.createDirectories( _out.resolve( "report" ) ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
    settings.setProperty( "jtest.report.text.enabled", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    if( sRuntimeCoverage != null ) {
      settings.setProperty( "jtest.runtimecoverage", sRuntimeCoverage ); //$NON-NLS-1$
    }
    settings.putAll( switches );
    Controller controller = new Controller( new Properties() );
    IJtestApplicationContext context = TestFramework.context( controller, settings, new Properties() );
    assertTrue( (Boolean)call( controller, controller.getClass(), "initTestingContext", context ) ); //$NON-NLS-1$
    Collection<ITestableInput> inputs = (Collection<ITestableInput>)call( controller, controller.getClass(), "getInputScope", context ); //$NON-NLS-1$
    SimpleResultReporter summary = new SimpleResultReporter( context, Stopwatch.createStarted(), false );
    Iterable<ITestableInput> scoped = (Iterable<ITestableInput>)call( null, Controller.class, "attachScope", inputs, context, //$NON-NLS-1$
        context.getConsole(), ProgressMonitorUtil.nonNull( null ),
        new MainTestablesProgressManager( "", 10000, ProgressMonitorUtil.nonNull( null ), System.currentTimeMillis() ), summary ); //$NON-NLS-1$

    // the coverage analyzer (or the merger) as the attacher runs it once isEnabled has attached it
    IAnalyzerService analyzer = null;
    for( IAnalyzerService.Factory factory : ServiceUtil.getServices( IAnalyzerService.Factory.class ) ) {
      if( ( bMerge ? CoverageMergerFactory.class : CoverageAnalyzerFactory.class ).isInstance( factory ) ) {
        analyzer = factory.getService( context );
      }
    }
    assertNotNull( analyzer );
    analyzer.attachAnalyzer( scoped, context, ProgressMonitorUtil.nonNull( null ) ).forEach( results::add );
    context.getSetupResults().forEach( _setup::add );

    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setOut( new PrintStream( console, true, StandardCharsets.UTF_8 ) );
    try {
      List<IResultReporterService> reporters = (List<IResultReporterService>)call( null, Controller.class, "initializeReporters", //$NON-NLS-1$
          context, Collections.<String>emptySet() );
      reporters.add( 0, summary );
      for( IResult result : results ) {
        for( IResultReporterService reporter : reporters ) {
          reporter.reportResult( result, null );
        }
      }
      call( null, Controller.class, "finalizeReporters", reporters, context, ProgressMonitorUtil.nonNull( null ) ); //$NON-NLS-1$
      // the run's end: its coverage session and testing context let go (the framework serves the next run)
      call( controller, Controller.class, "cleanCoverageData", context ); //$NON-NLS-1$
      ServiceUtil.getService( IContextService.class ).cleanup();
    } finally {
      System.setOut( out );
    }
    return console.toString( StandardCharsets.UTF_8 );
  }

  /**
   * The sample compiled, its coverage metadata (as the agent goal collects it) and the runtime data file of its run
   * (as the agent writes it) in the given folder.
   *
   * @return the sample's class
   */
  private byte[] sample( Path runtimeDir ) throws Exception {
    File classes = compile();
    byte[] bytes = Files.readAllBytes( new File( classes, "com/example/Gauge.class" ).toPath() ); //$NON-NLS-1$
    assertEquals( 1, new ClassInstrumentator( InstrumentationConfigurationBuilder.newBuilder()
        .inputs( Collections.singletonList( classes ) ).metadata( _out.resolve( "metadata.kryo" ).toFile() ) //$NON-NLS-1$
        .classpathContainer( ClasspathContainer.newBuilder().add( classes ).build() ).doMetadata().enableJacoco( true )
        .build(), ClassInstrumentator.Scope.Code ).doWork() );
    runtimeData( runtimeDir.resolve( "runtime_coverage_1.data" ).toFile(), org.jacoco.core.internal.data.CRC64.classId( bytes ) ); //$NON-NLS-1$
    return bytes;
  }

  /**
   * The runtime data file of the sample run, as the agent writes it: the given markers, then the lines hit.
   */
  private static void runtimeData( File file, long lClassId, IRuntimeEvent... markers ) {
    IWriter writer = DataFactoryProvider.createAutoEndWriter( file, RuntimeDataFactory.RUNTIME_DATA_ID,
        RuntimeDataFactory.RUNTIME_DATA_VERSION );
    for( IRuntimeEvent marker : markers ) {
      writer.save( marker );
    }
    for( int iLine : _HIT ) {
      writer.save( new CoveredLine( lClassId, iLine ) );
    }
    writer.finish();
  }

  private static Document parse( File xml ) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true ); //$NON-NLS-1$
    return factory.newDocumentBuilder().parse( xml );
  }

  private File compile() {
    File classes = _out.resolve( "classes" ).toFile(); //$NON-NLS-1$
    classes.mkdirs();
    assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-g", "--release", "17", "-d", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        classes.getPath(), "src/test/resources/coverage/project/src/main/java/com/example/Gauge.java" ) ); //$NON-NLS-1$
    return classes;
  }

  /** The sample run under JaCoCo: level(20). */
  private static byte[] runUnderJacoco( byte[] classBytes ) throws Exception {
    LoggerRuntime runtime = new LoggerRuntime();
    RuntimeData data = new RuntimeData();
    runtime.startup( data );
    byte[] instrumented = new Instrumenter( runtime ).instrument( classBytes, "com.example.Gauge" ); //$NON-NLS-1$
    ClassLoader loader = new ClassLoader( CoverageRunTest.class.getClassLoader() ) {
      @Override
      protected Class<?> loadClass( String sName, boolean bResolve ) throws ClassNotFoundException {
        if( "com.example.Gauge".equals( sName ) ) { //$NON-NLS-1$
          return defineClass( sName, instrumented, 0, instrumented.length );
        }
        return super.loadClass( sName, bResolve );
      }
    };
    loader.loadClass( "com.example.Gauge" ).getMethod( "level", int.class ).invoke( null, 20 ); //$NON-NLS-1$ //$NON-NLS-2$
    ExecutionDataStore store = new ExecutionDataStore();
    data.collect( store, new SessionInfoStore(), false );
    runtime.shutdown();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    store.accept( new ExecutionDataWriter( out ) );
    return out.toByteArray();
  }
}
