/*
 * Runs the quick-fix post-processor the way the host does: first its enable check, then its
 * processing of a group of violations, using a JtestApplicationContext whose preferences point at
 * an install directory and a temporary workspace. A recommendation service and a logger factory
 * that keeps warnings are installed globally for each run and removed after each test.
 * Recommendations are read back from recommendations.pjson and checked for rule id, file, line
 * range, the quoted method code and the suggested repair. Further tests cover the switched-off
 * case, a stored scope that does not fit the file, and extraction from a last line that has no
 * line break.
 */
package com.ellelia.jtest.components.cli.quickfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.components.uicli.quickfix.ExtractCodeUtil;
import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.ai.recommendations.AIRecommendationServiceStandIn;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.common.api.ai.recommendations.IAIRecommendationService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.logging.api.ILoggerHandler;
import com.ellelia.xtest.logging.api.ILoggerHandlerFactory;
import com.ellelia.xtest.logging.api.ParasoftLevel;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AI quick fix behind the licence check: two Java rule violations of a sample go to the AI service (its stand-in)
 * with the code of their methods and the rule documentation of the installation, and their recommendations are
 * appended to the report of the workspace.
 */
class QuickFixTryTest {

  /**
   * The absolute path of the sample is what each report record must carry as filePath.
   */
  private static final File _SAMPLE = new File( "src/test/resources/ai/p/Prices.java" ).getAbsoluteFile(); //$NON-NLS-1$

  /**
   * JUnit gives each test a fresh directory to use as the workspace, so one test's report never
   * reaches another test.
   */
  @TempDir
  Path _workspace;

  /**
   * Collects warning messages from every logger the factory hands out; the list is synchronized so
   * adds from several threads do not interfere.
   */
  private final List<String> _warnings = Collections.synchronizedList( new ArrayList<String>() );

  /**
   * Both installs are static and global, so they are cleared after each test to keep later tests
   * from seeing this provider or the warning collector.
   */
  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
    ParasoftLogger.setLoggerHandlerFactory( null );
  }

  @Test
  void eachViolationGetsOneRecommendationWithItsRuleFileLinesAndCode() throws Exception {
    List<IResult> results = List.of( violation( "NAMING.NM", "Rule NAMING.NM: Total", 5 ), //$NON-NLS-1$ //$NON-NLS-2$
        violation( "PB.UOL", "Leading zero makes an octal literal: 014", 10 ) ); //$NON-NLS-1$ //$NON-NLS-2$

    // The processed list must equal the input; the recommendations are checked in the report, not
    // in the returned results.
    assertEquals( results, run( "true", results ) ); //$NON-NLS-1$

    JsonNode records = records();
    assertEquals( 2, records.size() );
    check( records.get( 0 ), "NAMING.NM", 5, //$NON-NLS-1$
        "  public int Total(int count) { // VIOLATION: Rule NAMING.NM: Total\n    return count * 2;\n  }", "Rename the method" ); //$NON-NLS-1$ //$NON-NLS-2$
    check( records.get( 1 ), "PB.UOL", 10, //$NON-NLS-1$
        "  public int dozen() {\n    return 014; // VIOLATION: Leading zero makes an octal literal: 014\n  }", "Drop the leading zero" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  void switchedOffWritesNothing() throws Exception {
    // Without the enable property the processor is expected to be refused, so no report folder may
    // appear.
    run( null, List.of( violation( "PB.UOL", "octal", 10 ) ) ); //$NON-NLS-1$ //$NON-NLS-2$

    assertFalse( Files.exists( _workspace.resolve( "ai_recommendations" ) ) ); //$NON-NLS-1$
  }

  @Test
  void aViolationWhoseCodeCannotBeExtractedIsSkippedWithTheCodesMessage() throws Exception {
    JtestCodingStandardsViolation stale = violation( "PB.UOL", "octal", 10 ); //$NON-NLS-1$ //$NON-NLS-2$
    // a scope stored for an older, longer version of the file
    stale.addAttribute( "ctx", "20:0:24:3" ); //$NON-NLS-1$ //$NON-NLS-2$

    // The stored ctx range is used instead of the method's scope, and because it is invalid,
    // nothing reaches the report except a warning that quotes the range.
    run( "true", List.of( stale ) ); //$NON-NLS-1$

    assertEquals( 0, records().size() );
    assertTrue( _warnings.stream().anyMatch( s -> s.contains( "The code range is invalid: 20:0:24:3" ) ), //$NON-NLS-1$
        String.valueOf( _warnings ) );
  }

  @Test
  void theCodeOfAFilesLastLineWithoutLineBreakIsExtracted() throws Exception {
    // A two-line file whose second line ends without a line break, the case the extractor must
    // still read.
    Path source = Files.write( _workspace.resolve( "Last.java" ), //$NON-NLS-1$
        "class Last {\n  int one() { return 1; } }".getBytes( StandardCharsets.UTF_8 ) ); //$NON-NLS-1$

    // Columns 0 to 25 cover the first 25 characters, up to the method's closing brace at index 24,
    // so the class's trailing " }" is cut off.
    assertEquals( List.of( "  int one() { return 1; }" ), //$NON-NLS-1$
        new ExtractCodeUtil( "UTF-8" ).extractCodeLines( source.toString(), new SourceRange( 2, 0, 2, 25 ) ) ); //$NON-NLS-1$
  }

  /**
   * Checks one report record: rule id, file, a one-line range at the violation's line, and a
   * recommendation that quotes the method code in a java code block and names the repair.
   */
  private static void check( JsonNode record, String sRuleId, int iLine, String sCode, String sRepair ) {
    assertEquals( sRuleId, record.get( "ruleId" ).asText() ); //$NON-NLS-1$
    assertEquals( _SAMPLE.getPath(), record.get( "filePath" ).asText() ); //$NON-NLS-1$
    assertEquals( iLine, record.get( "sourceRange" ).get( "startLine" ).asInt() ); //$NON-NLS-1$ //$NON-NLS-2$
    assertEquals( iLine, record.get( "sourceRange" ).get( "endLine" ).asInt() ); //$NON-NLS-1$ //$NON-NLS-2$
    String sRecommendation = record.get( "quickFixRecommendation" ).asText(); //$NON-NLS-1$
    assertTrue( sRecommendation.contains( "```java\n" + sCode + "\n```" ), sRecommendation ); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue( sRecommendation.contains( sRepair ), sRecommendation );
  }

  /**
   * What runs behind the licence check of the post-processor: its switch, then its processing of a file's group.
   */
  private List<IResult> run( String sEnabled, List<IResult> results ) {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() ); //$NON-NLS-1$ //$NON-NLS-2$
    prefs.setProperty( "jtest.workspace.dir", _workspace.toString() ); //$NON-NLS-1$
    // A null switch leaves the property unset, which is the switched-off case.
    if( sEnabled != null ) {
      prefs.setProperty( "jtest.ai.quickfix.postproc.enabled", sEnabled ); //$NON-NLS-1$
    }
    // The configuration supplies only a name, a URL and empty properties.
    ITestConfiguration config = new ITestConfiguration() {
      public String getName() { return "try"; } //$NON-NLS-1$
      public String getConfigurationUrl() { return "builtin://try"; } //$NON-NLS-1$
      public Properties getProperties() { return new Properties(); }
    };
    JtestApplicationContext context = new JtestApplicationContext( prefs, new Properties(), config );
    // The provider and logger factory are installed on every run, and uninstall clears them after
    // each test.
    TestServiceProvider.install().putService( IAIRecommendationService.class, new AIRecommendationServiceStandIn() );
    ParasoftLogger.setLoggerHandlerFactory( new WarningsFactory() );
    JtestQuickFixPostProcessor processor = new JtestQuickFixPostProcessor();
    // As in the host, process runs only when verifyProcessor accepts the context; otherwise the
    // input list comes back untouched.
    return processor.verifyProcessor( context ) ? processor.process( results, context ) : results;
  }

  /**
   * Turns the report into a JSON array by trimming it, dropping the final comma and wrapping it in
   * brackets, so "{a},{b}," becomes "[{a},{b}]".
   */
  private JsonNode records() throws Exception {
    String sReport = new String( Files.readAllBytes( _workspace.resolve( "ai_recommendations/recommendations.pjson" ) ), //$NON-NLS-1$
        StandardCharsets.UTF_8 ).trim();
    // records follow one another, each with a comma after it
    return new ObjectMapper().readTree( "[" + ( sReport.endsWith( "," ) ? sReport.substring( 0, sReport.length() - 1 ) : sReport ) + "]" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  private static JtestCodingStandardsViolation violation( String sRuleId, String sMessage, int iLine ) {
    // The directory above the sample's folder p serves as the project and source root, so package
    // p matches that folder.
    File dir = _SAMPLE.getParentFile().getParentFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null ); //$NON-NLS-1$ //$NON-NLS-2$
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( dir.getPath() ), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        none, none, none, none, none, none, none, none );
    JavaFile file = new JavaFile( tree, project, project, _SAMPLE, compilation );
    // The location covers columns 4 to 9 of a single line, which the record must report as the
    // same start and end line.
    return new JtestCodingStandardsViolation( sMessage, new ResultLocation( file, iLine, 4, iLine, 9 ), "java", //$NON-NLS-1$
        Collections.emptyMap(), sRuleId, "java", "com.ellelia.jtest.standards" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** Keeps the warnings of the loggers; writes nothing else. */
  private final class WarningsFactory implements ILoggerHandlerFactory {
    /**
     * Every handler adds to the outer _warnings list, so warnings from any named logger reach the
     * test.
     */
    public ILoggerHandler getHandler( String sName ) {
      return new ILoggerHandler() {
        public String getName() { return sName; }
        // Only WARN messages are kept, in their string form.
        public void log( String sWrapper, ParasoftLevel level, Object message, Throwable thr ) {
          if( level == ParasoftLevel.WARN ) {
            _warnings.add( String.valueOf( message ) );
          }
        }
        // A supplied message is evaluated at once and passes through the same level filter.
        public void log( String sWrapper, ParasoftLevel level, Supplier<Object> message, Throwable thr ) {
          log( sWrapper, level, message.get(), thr );
        }
      };
    }
    /**
     * The default handler is the one named "root"; initialization and the on/off switches do
     * nothing.
     */
    public ILoggerHandler getHandler() { return getHandler( "root" ); } //$NON-NLS-1$
    public String getDefaultName() { return "root"; } //$NON-NLS-1$
    public boolean isInitialized() { return true; }
    public void switchLoggingOff() {}
    public void switchLoggingOn() {}
  }
}
