package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.ControlFlowGraphFactory;
import com.ellelia.jtest.flowanalyzer.rules.IRulesNames;
import com.ellelia.jtest.flowanalyzer.rules.section.SECURITY.CanonicalizePathRule;
import com.ellelia.jtest.flowanalyzer.rules.section.SECURITY.RemoveTempFilesRule;
import com.ellelia.jtest.flowanalyzer.rules.section.SECURITY.ValidateDangerousDataSecurityRule;
import com.ellelia.jtest.flowanalyzer.rules.section.SECURITY.XmlValidationRule;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;
import com.ellelia.xtest.flowanalysis.analyser.AggregatedGraphsRepository;
import com.ellelia.xtest.flowanalysis.analyzer.FlowAnalysisAnalyzer;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.results.api.IFlowAnalysisViolation;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The security rules run by the analysis driver over the graphs of a sample file (what the
 * analyzer does once its licence check has passed): each violation comes with its path, and the
 * correct methods of the sample give none.
 */
class FlowRulesTryTest {

  private static final String _ANALYZER_ID = "com.ellelia.jtest.flowanalyzer";

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void securityViolationsAreReportedWithTheirPathsAndCorrectCodeGivesNone() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_CANPATH + ".validatingMethods", "p.Sec.check" );
    tc.setProperty( IRulesNames.SECURITY_VPPD + ".validatingMethods", "p.Sec.clean(0)" );
    tc.setProperty( IRulesNames.SECURITY_VPPD + ".taintingMethods", "java.lang.System.getenv(return)" );
    List<String> found = analyse( tc );
    assertEquals( List.of(
        "BD.SECURITY.CANPATH:34:The path \"p\" is validated before it is canonicalized [32!, 33, 34*]",
        "BD.SECURITY.REMTMP:21:The temporary file \"f\" is never deleted [19!, 20, 21*]",
        // deleted on one branch only: the path of the other branch
        "BD.SECURITY.REMTMP:59:The temporary file \"f\" is never deleted [55!, 56, 59*]",
        "BD.SECURITY.VPPD:45:Data from \"getenv()\" is used before it is validated [43, 44!, 45*]",
        // the factory and the builder made from it are the important points
        "BD.SECURITY.XMLVAL:64:An XML document is parsed by a parser that does not validate it [61!, 62+, 63+, 64*]" ), found );
  }

  private static List<String> analyse( Properties tc ) throws Exception {
    ITestConfiguration configuration = new ITestConfiguration() {
      public String getName() { return "try"; }
      public String getConfigurationUrl() { return "builtin://try"; }
      public Properties getProperties() { return tc; }
    };
    FAGlobalProperties.initialize( new ITestConfigurationServiceContext() {
      public ITestConfiguration getTestConfiguration() { return configuration; }
      public Properties getPreferences() { return new Properties(); }
    }, null );

    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );
    File dir = new File( "src/test/resources/flow2" ).getAbsoluteFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( dir.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    JavaFile file = new JavaFile( tree, project, project, new File( dir, "p/Sec.java" ), compilation );

    JavaModelFactory.INSTANCE.initialize();
    AggregatedGraphsRepository repository = new AggregatedGraphsRepository( List.of( file ) );
    List<IMethodCfg> graphs = new ArrayList<IMethodCfg>();
    for( IGraphCreationResult graph : new ControlFlowGraphFactory( () -> prefs ).create( file, null ) ) {
      assertTrue( graph.isSuccessful(), String.valueOf( graph.getMethod() ) );
      graphs.add( graph.getGraph() );
    }
    repository.store( file, graphs );

    Rule[] rules = { new RemoveTempFilesRule( _ANALYZER_ID, description( IRulesNames.SECURITY_REMTMP ) ),
                     new CanonicalizePathRule( _ANALYZER_ID, description( IRulesNames.SECURITY_CANPATH ) ),
                     new ValidateDangerousDataSecurityRule( _ANALYZER_ID, description( IRulesNames.SECURITY_VPPD ) ),
                     new XmlValidationRule( _ANALYZER_ID, description( IRulesNames.SECURITY_XMLVAL ) ) };
    FlowAnalysisAnalyzer analyzer = new FlowAnalysisAnalyzer( repository, null, rules, null, null, null, null, null, null, null, null,
        null, null, false, null, null );
    List<String> found = new ArrayList<String>();
    for( IResult result : analyzer.performFlowAnalysis( List.of( file ), FAGlobalProperties.INSTANCE ) ) {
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

  private static IRuleDescription description( String sRuleId ) {
    return new IRuleDescription() {
      public String getRuleId() { return sRuleId; }
      public String getCategoryId() { return "BD.SECURITY"; }
      public int getSeverity() { return 1; }
      public String getHeader() { return sRuleId; }
      public String getAnalyzerId() { return _ANALYZER_ID; }
      public String getProviderId() { return _ANALYZER_ID; }
      public Map<String, String> getAttributes() { return Collections.emptyMap(); }
      public IRuleDescriptionBody getBody() { return null; }
    };
  }
}
