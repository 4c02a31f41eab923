package com.ellelia.jtest.dupcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.dupcode.DupCodeRuleDescriptionProvider;
import com.ellelia.jtest.standards.dupcode.DupCodeRuleImplementationProvider;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeService;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeServiceFactory;
import com.ellelia.jtest.standards.rules.RulesCore;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.dupcode.analyzer.DupCodeAnalyzerFactory;
import com.ellelia.xtest.dupcode.analyzer.DupCodeEngine;
import com.ellelia.xtest.dupcode.api.IDupCodeService;
import com.ellelia.xtest.results.api.IDupCodeViolation;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The duplicate-code rules run by the duplicate-code engine on a small sample, behind the licence
 * check: a method copied into two classes and a string literal written twice.
 */
class DupCodeTryTest {

  private static final File _DIR = new File( "src/test/resources/dupcode" ).getAbsoluteFile();

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void copiedMethodAndRepeatedLiteralAreReportedWithBothLocations() throws Exception {
    assertEquals( List.of(
        "CDD.DUPC Duplicated code: int result = value;     if (result < low) ..."
            + " | First.java:7-15 Duplicated code at line 7 of First.java | Second.java:11-19 Duplicated code at line 11 of Second.java",
        "CDD.DUPM Duplicated method body: public int clamp(int value, int low, int  ..."
            + " | First.java:6-16 Duplicated method body at line 6 of First.java"
            + " | Second.java:10-20 Duplicated method body at line 10 of Second.java",
        "CDD.DUPS Duplicated string literal: \"shared greeting text\""
            + " | First.java:19-19 String literal at line 19 of First.java | Second.java:7-7 String literal at line 7 of Second.java" ),
        violations( null, "First.java", "Second.java", "Unique.java" ) );
    // a rule switched off reports nothing
    assertEquals( List.of( "CDD.DUPC", "CDD.DUPS" ), rules( violations( "CDD.DUPM", "First.java", "Second.java" ) ) );
  }

  @Test
  void uniqueCodeGivesNothing() throws Exception {
    assertEquals( List.of(), violations( null, "Unique.java" ) );
  }

  @Test
  void aMethodCopiedWithinOneFileIsReportedOnce() throws Exception {
    // the statements within the copy are part of it, not duplicates of their own
    assertEquals( List.of(
        "CDD.DUPC Duplicated code: int sum = 0;     for (int i = 0; i < valu ..."
            + " | Twice.java:5-11 Duplicated code at line 5 of Twice.java | Twice.java:15-21 Duplicated code at line 15 of Twice.java",
        "CDD.DUPM Duplicated method body: public int first(int[] values) {     int  ..."
            + " | Twice.java:4-12 Duplicated method body at line 4 of Twice.java"
            + " | Twice.java:14-22 Duplicated method body at line 14 of Twice.java" ),
        violations( null, "Twice.java" ) );
  }

  private static List<String> rules( List<String> violations ) {
    List<String> ids = new ArrayList<String>();
    for( String sViolation : violations ) {
      ids.add( sViolation.substring( 0, sViolation.indexOf( ' ' ) ) );
    }
    return ids;
  }

  private static List<String> violations( String sOff, String... asFiles ) throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    Properties tc = new Properties();
    for( String sRule : new String[] { "CDD.DUPC", "CDD.DUPM", "CDD.DUPS" } ) {
      tc.setProperty( sRule, "true" );
    }
    tc.setProperty( "CDD.DUPC.CHUNK_DATA", "30" );
    tc.setProperty( "CDD.DUPM.CHUNK_DATA", "30" );
    tc.setProperty( "CDD.DUPS.MIN_NUM_STR_LITERAL_DUP", "2" );
    if( sOff != null ) {
      tc.setProperty( sOff, "false" );
    }
    ITestConfiguration config = new ITestConfiguration() {
      public String getName() { return "try"; }
      public String getConfigurationUrl() { return "builtin://try"; }
      public Properties getProperties() { return tc; }
    };
    JtestApplicationContext context = new JtestApplicationContext( prefs, new Properties(), config );
    context.postInit( new StdoutConsoleService.StdoutConsole( "try" ) );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );
    services.putService( IRuleDescriptionProvider.class, new DupCodeRuleDescriptionProvider() );
    services.putService( IRuleImplementationProviderService.class, new DupCodeRuleImplementationProvider() );
    services.putService( IRulesService.class, new RulesService( context ) );
    services.putService( IRulesCoreService.class, new RulesCore( context ) );
    services.putService( IDupCodeService.Factory.class, new JtestDupCodeServiceFactory() );

    IAnalyzerService analyzer = new DupCodeAnalyzerFactory().getService( context );
    // the licence stand-in refuses: no parser provider is given, the analyzer stays off
    assertFalse( analyzer.isEnabled( context, context.getConsole() ) );

    // behind the check: the provider that the service gives once the licence allows it
    Constructor<?> ctor = Class.forName( JtestDupCodeService.class.getName() + "$ParserProvider" )
        .getDeclaredConstructor( IParasoftServiceContext.class );
    ctor.setAccessible( true );
    IDupCodeService.IParserProvider provider = (IDupCodeService.IParserProvider)ctor.newInstance( context );

    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", _DIR, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( _DIR.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    List<ITestableInput> inputs = new ArrayList<ITestableInput>();
    for( String sFile : asFiles ) {
      inputs.add( new JavaFile( tree, project, project, new File( _DIR, "p/" + sFile ), compilation ) );
    }

    List<String> found = new ArrayList<String>();
    for( IResult result : new DupCodeEngine( context, JtestDupCodeService.DUPCODE_ANALYZER_ID ).analyze( provider, inputs ) ) {
      IDupCodeViolation violation = (IDupCodeViolation)result;
      StringBuilder sb = new StringBuilder( violation.getRuleId() ).append( ' ' ).append( violation.getMessage() );
      for( IPathElement element : violation.getPathElements() ) {
        sb.append( " | " ).append( where( element.getLocation() ) ).append( ' ' ).append( element.getDescription() );
      }
      found.add( sb.toString() );
    }
    Collections.sort( found );
    return found;
  }

  private static String where( IResultLocation location ) {
    return location.getFile().getName() + ":" + location.getSourceRange().getStartLine() + "-" + location.getSourceRange().getEndLine();
  }
}
