package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.flowanalyzer.configuration.JtestFlowAnalyzerPreferences;
import com.ellelia.jtest.flowanalyzer.internal.osgi.FlowAnalysisService;
import com.ellelia.jtest.flowanalyzer.internal.osgi.FlowAnalysisServiceFactory;
import com.ellelia.jtest.flowanalyzer.rules.IRulesNames;
import com.ellelia.jtest.flowanalyzer.rules.JavaFARuleDescriptionProvider;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.EmptyProgressMonitor;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.results.api.IFlowAnalysisViolation;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The flow-analysis service on a sample file, behind its licence check: the rules come from the
 * rule descriptions, the licence check refuses them, and what runs after the check (graph building
 * and the analysis of the service's process) reports each violation with its path; the correct
 * methods of the sample give none.
 */
class FlowRulesTryTest {

  @Test
  void securityViolationsAreReportedWithTheirPathsAndCorrectCodeGivesNone() throws Exception {
    Properties tc = new Properties();
    for( String sRule : new String[] { IRulesNames.SECURITY_CANPATH, IRulesNames.SECURITY_REMTMP, IRulesNames.SECURITY_VPPD,
                                       IRulesNames.SECURITY_XMLVAL } ) {
      tc.setProperty( sRule, "true" );
    }
    tc.setProperty( IRulesNames.SECURITY_CANPATH + ".validatingMethods", "p.Sec.check" );
    tc.setProperty( IRulesNames.SECURITY_VPPD + ".validatingMethods", "p.Sec.clean(0)" );
    tc.setProperty( IRulesNames.SECURITY_VPPD + ".taintingMethods", "java.lang.System.getenv(return)" );
    List<String> found = analyse( tc, "p/Sec.java" );
    assertEquals( List.of(
        "BD.SECURITY.CANPATH:34:The path \"p\" is validated before it is canonicalized [32!, 33, 34*]",
        "BD.SECURITY.REMTMP:21:The temporary file \"f\" is never deleted [19!, 20, 21*]",
        // deleted on one branch only: the path of the other branch
        "BD.SECURITY.REMTMP:59:The temporary file \"f\" is never deleted [55!, 56, 59*]",
        "BD.SECURITY.VPPD:45:Data from \"getenv()\" is used before it is validated [43, 44!, 45*]",
        // the factory and the builder made from it are the important points
        "BD.SECURITY.XMLVAL:64:An XML document is parsed by a parser that does not validate it [61!, 62+, 63+, 64*]" ), found );
  }

  /**
   * The violations found in the files (paths under src/test/resources/flow2) with the rules the test configuration enables (the
   * services it installs are removed again).
   */
  static List<String> analyse( Properties tc, String... files ) throws Exception {
    try {
      return violations( tc, files );
    } finally {
      ServiceUtil.setServicesProvider( null );
    }
  }

  @SuppressWarnings( "unchecked" )
  private static List<String> violations( Properties tc, String... files ) throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    prefs.setProperty( "local.storage.dir", Files.createTempDirectory( "fa-try" ).toString() );
    ITestConfiguration configuration = new ITestConfiguration() {
      public String getName() { return "try"; }
      public String getConfigurationUrl() { return "builtin://try"; }
      public Properties getProperties() { return tc; }
    };
    JtestApplicationContext context = new JtestApplicationContext( prefs, new Properties(), configuration );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );
    services.putService( IRuleDescriptionProvider.class, new JavaFARuleDescriptionProvider(
        "install/rules/flowanalysis/rules.xml" ) );
    services.putService( IRulesService.class, new RulesService( context ) );

    FlowAnalysisService service = (FlowAnalysisService)new FlowAnalysisServiceFactory().getService( context );
    IConsole console = new StdoutConsoleService.StdoutConsole( "try" );
    // the rules are loaded from their descriptions, and the licence check refuses them
    assertFalse( service.isEnabled( context, console ) );
    assertFalse( service.initializeAnalyzer( context, EmptyProgressMonitor.getInstance() ) );

    // what initializeAnalyzer does once the check has passed, then the analysis itself
    set( service, "_preferences", new JtestFlowAnalyzerPreferences( context ) );
    set( service, "_testablesMap", new HashMap<File, ITestableInput>() );
    File dir = new File( "src/test/resources/flow2" ).getAbsoluteFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( dir.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    List<ITestableInput> inputs = new ArrayList<ITestableInput>();
    for( String sFile : files ) {
      inputs.add( new JavaFile( tree, project, project, new File( dir, sFile ), compilation ) );
    }
    Method process = FlowAnalysisService.class.getDeclaredMethod( "process", List.class, IResultsServiceContext.class, IConsole.class,
                                                                   IProgressMonitor.class );
    process.setAccessible( true );
    List<IResult> results = (List<IResult>)process.invoke( service, inputs, context, console, EmptyProgressMonitor.getInstance() );

    List<String> found = new ArrayList<String>();
    for( IResult result : results ) {
      if( !( result instanceof IFlowAnalysisViolation ) ) {
        continue;
      }
      IFlowAnalysisViolation violation = (IFlowAnalysisViolation)result;
      List<String> path = new ArrayList<String>();
      for( IPathElement element : violation.getPathElements() ) {
        path.add( element.getLocation().getSourceRange().getStartLine() + ( element.getAttribute( "cause" ) != null ? "!" : "" )
            + ( element.getAttribute( "important" ) != null ? "+" : "" ) + ( element.getAttribute( "point" ) != null ? "*" : "" ) );
      }
      found.add( violation.getRuleId() + ":" + violation.getResultLocation().getSourceRange().getStartLine() + ":"
          + violation.getMessage() + " " + path );
    }
    Collections.sort( found );
    return found;
  }

  private static void set( Object object, String sField, Object value ) throws Exception {
    Field field = object.getClass().getDeclaredField( sField );
    field.setAccessible( true );
    field.set( object, value );
  }
}
