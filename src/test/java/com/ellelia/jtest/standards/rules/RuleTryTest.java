package com.ellelia.jtest.standards.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleImplementationProvider;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Java rules run by the Java rules analyzer on a small sample with the installed parameter defaults, behind the licence
 * check.
 */
class RuleTryTest {

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void enabledRulesReportTheirLinesAndARuleSwitchedOffReportsNothing() throws Exception {
    assertEquals( List.of( "CODSTA.DIMAO:12:" + dimao( "act" ), "CODSTA.TODOJAVA:20:" + todo( "TODO: wire the payment bean" ),
        "NAMING.NM:4:" + nm( "Compute" ), "PB.AECB:18:Rule PB.AECB - (Try-)catch block should not be empty", "PB.UOL:5:" + uol( "010" ) ),
        violations( null ) );
    assertEquals( List.of( "CODSTA.DIMAO:12:" + dimao( "act" ), "CODSTA.TODOJAVA:20:" + todo( "TODO: wire the payment bean" ),
        "NAMING.NM:4:" + nm( "Compute" ), "PB.AECB:18:Rule PB.AECB - (Try-)catch block should not be empty" ), violations( "PB.UOL" ) );
  }

  private static String dimao( String s ) {
    return "Reports methods that are not constructors whose access level differs from the method they override: method name " + s;
  }

  private static String nm( String s ) {
    // the second argument is the expression the name fails
    return "Rule NAMING.NM: name " + s + " does not match the pattern ^[a-z][a-zA-Z0-9]*$";
  }

  private static String todo( String s ) {
    return "Requires all tasks to be commented in code: rule tag TODO and java body " + s;
  }

  private static String uol( String s ) {
    return "Flags int and long literals written with a leading zero, which Java reads as octal: 010 is 8 and 017L is 15, not 10 and 17: number literal " + s;
  }

  private static List<String> violations( String sOff ) throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    Properties tc = new Properties();
    for( String sRule : new String[] { "NAMING.NM", "CODSTA.DIMAO", "PB.UOL", "PB.AECB", "CODSTA.TODOJAVA" } ) {
      tc.setProperty( sRule, "true" );
    }
    // the task-tag rule has no default tag: the configuration names TODO, as a plain tag
    tc.setProperty( "CODSTA.TODOJAVA.TABLE_HEADER", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><table version=\"1.0\"><row remove=\"true\">"
        + "<column type=\"1\" value=\"false\" edit=\"true\"/><column type=\"2\" value=\"TODO\" edit=\"true\"/></row></table>" );
    if( sOff != null ) {
      tc.setProperty( sOff, "false" );
    }
    ITestConfiguration config = new ITestConfiguration() {
      public String getName() { return "try"; }
      public String getConfigurationUrl() { return "builtin://try"; }
      public Properties getProperties() { return tc; }
    };
    JtestApplicationContext context = new JtestApplicationContext( prefs, new Properties(), config );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );
    services.putService( IRuleDescriptionProvider.class, new JavaRuleDescriptionProvider() );
    services.putService( IRuleImplementationProviderService.class, new JavaRuleImplementationProvider() );
    services.putService( IRulesService.class, new RulesService( context ) );
    services.putService( IRulesCoreService.class, new RulesCore( context ) );

    AbstractSingleTypeAnalyzer analyzer = (AbstractSingleTypeAnalyzer)new JavaRulesAnalyzerFactory().getService( context );
    // the licence stand-in refuses: the rules are loaded, the analyzer stays off
    assertFalse( analyzer.isEnabled( context, new StdoutConsoleService.StdoutConsole( "try" ) ) );

    File dir = new File( "src/test/resources/rules" ).getAbsoluteFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( dir.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    JavaFile file = new JavaFile( tree, project, project, new File( dir, "p/Sample.java" ), compilation );

    List<String> found = new ArrayList<String>();
    for( IResult result : analyzer.getUnitWorker().processUnit( parser.getNodeWrapper( file ) ) ) {
      assertTrue( result instanceof IRuleViolation, String.valueOf( result ) );
      IRuleViolation violation = (IRuleViolation)result;
      found.add( violation.getRuleId() + ":" + violation.getResultLocation().getSourceRange().getStartLine() + ":" + violation.getMessage() );
    }
    Collections.sort( found );
    return found;
  }
}
