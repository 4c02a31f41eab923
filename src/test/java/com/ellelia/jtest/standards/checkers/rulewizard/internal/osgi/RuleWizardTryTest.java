package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.app.App;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.PropertyFile;
import com.ellelia.jtest.context.implementations.XmlFile;
import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardApp;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardAppLogger;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardCommonExecutionStore;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardExecutionStore;
import com.ellelia.jtest.util.tests.NonPublic;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.util.AppLogger;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * Rule files of the user rule folder run by the rule wizard analyzer on a small sample, behind the licence check.
 */
class RuleWizardTryTest {

  private static final File _DIR = new File( "src/test/resources/wizard" ).getAbsoluteFile();

  private final List<String> _logged = new ArrayList<String>();

  private Framework _framework;

  private IJtestApplicationContext _context;

  @TempDir
  Path _tmp;

  @AfterEach
  void uninstall() throws Exception {
    TestFramework.stop( _framework );
    AppLogger.setLogger( null );
    App.setApp( null );
    RuleWizardExecutionStore.invalidate();
    RuleWizardCommonExecutionStore.invalidate();
  }

  @Test
  void enabledRuleFilesReportTheirViolationsAndADamagedRuleIsRefused() throws Exception {
    RuleWizardAnalyzerService analyzer = analyzer( "user", "USER.PARAMS", "USER.KEYS", "USER.DAMAGED" );

    assertEquals( List.of( "USER.PARAMS:13:Method Sample has more than 3 parameters",
        "USER.PARAMS:9:Method many has more than 3 parameters" ), violations( analyzer, "p/Sample.java" ) );
    assertEquals( List.of( "USER.KEYS:4:Key Button.Cancel is not lower case and dot separated",
        "USER.KEYS:6:Key menu_Save is not lower case and dot separated" ), violations( analyzer, "p/messages.properties" ) );

    String sDamaged = new File( _DIR, "rules/user/damaged.rule" ).getAbsolutePath();
    assertEquals( List.of( "Cannot read rule: " + sDamaged + ". Line 2: unknown entry: numbr" ), _logged );
  }

  @Test
  void aRuleFileSwitchedOffReportsNothing() throws Exception {
    RuleWizardAnalyzerService analyzer = analyzer( "user", "USER.KEYS" );

    assertEquals( List.of(), violations( analyzer, "p/Sample.java" ) );
    assertEquals( 2, violations( analyzer, "p/messages.properties" ).size() );
    assertEquals( List.of(), _logged );
  }

  @Test
  void scriptCollectorAndAbsentNodeConditions() throws Exception {
    RuleWizardAnalyzerService analyzer = analyzer( "engine", "ENGINE.SCRIPT", "ENGINE.COUNT", "ENGINE.NORETURN", "ENGINE.BEANID" );

    // four methods (the constructor among them); only the constructor has no return inside its body
    assertEquals( List.of( "ENGINE.COUNT:5:The file has 4 methods", "ENGINE.NORETURN:13:Method Sample returns nothing",
        "ENGINE.SCRIPT:16:Method three starts with t" ), violations( analyzer, "p/Sample.java" ) );
    // an XML rule: the bean without an id attribute
    assertEquals( List.of( "ENGINE.BEANID:4:Element bean has no id" ), violations( analyzer, "p/beans.xml" ) );
    assertEquals( List.of(), _logged );
  }

  @Test
  void varargsAndArrayTypeLookups() throws Exception {
    RuleWizardAnalyzerService analyzer = analyzer( "engine", "LOOKUP.VARARGS", "LOOKUP.ARRAY" );

    assertEquals( List.of( "LOOKUP.ARRAY:5:An array type", "LOOKUP.VARARGS:7:Method sum takes a variable number of arguments" ),
        violations( analyzer, "p/Shapes.java" ) );
    assertEquals( List.of(), _logged );
  }

  @Test
  void javadocCoverageCountsEnumsEnumConstantsAndAnnotationMembersAsDeclarations() throws Exception {
    RuleWizardAnalyzerService analyzer = analyzer( "engine", "LOOKUP.JAVADOC" );

    // six of the eight declarations carry Javadoc: the enum, its constants, the annotation and its member count too
    assertEquals( List.of( "LOOKUP.JAVADOC:4:Class Documented has 70 to 80 percent Javadoc" ), violations( analyzer, "p/Documented.java" ) );
    assertEquals( List.of(), _logged );
  }

  @Test
  void theFirstStatementOfACaseIsFirstInItsBody() throws Exception {
    RuleWizardAnalyzerService analyzer = analyzer( "engine", "TEXT.FIRST0", "TEXT.FIRST1", "TEXT.FIRST2" );

    // the three FirstInBody lookups (all tokens, ignoring white space, and ignoring comments too)
    assertEquals( List.of( "TEXT.FIRST0:8:first first 0", "TEXT.FIRST1:8:first first 1", "TEXT.FIRST2:8:first first 2" ),
        violations( analyzer, "p/Cases.java" ) );
    assertEquals( List.of(), _logged );
  }

  private RuleWizardAnalyzerService analyzer( String sFolder, String... asEnabled ) throws Exception {
    Properties tc = new Properties();
    tc.setProperty( "jtest.standards.rulewizard.enabled", "true" );
    for( String sRule : asEnabled ) {
      tc.setProperty( sRule, "true" );
    }
    File config = _tmp.resolve( "try.properties" ).toFile();
    try( FileOutputStream out = new FileOutputStream( config ) ) {
      tc.store( out, null );
    }
    // the switches as the launcher reads them (the run asks for a data file; the files are given below): the rule
    // folder is one -property setting
    Properties switches = (Properties)NonPublic.call( null, Class.forName( "com.ellelia.jtest.controller.internal.osgi.JtestcliLauncher" ),
        "parseArgs", (Object)new String[] { "-config", config.getPath(), "-data", "src/test/resources/sample/sample.json",
            "-property", "jtest.parser.cache.mode=disabled",
            "-property", "rules.provider_rulewizard_user.dir=" + new File( _DIR, "rules/" + sFolder ).getPath() } );
    switches.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    // the services as the launcher registers them; the configuration's steps up to its licence check (which refuses),
    // then those after it, of which one gives the run's settings to the rule list
    _framework = TestFramework.start( false );
    IJtestApplicationContext context = _context = TestFramework.context( new Controller( new Properties() ), switches, new Properties() );

    RuleWizardAnalyzerService analyzer = (RuleWizardAnalyzerService)new RuleWizardAnalyzerFactory().getService( context );
    // the licence stand-in refuses: the analyzer stays off
    assertFalse( analyzer.isEnabled( context, new StdoutConsoleService.StdoutConsole( "try" ) ) );
    // what runs after the check: the preferences, then the engine's host (dictionaries, application, logger)
    analyzer.createPreferences( context );
    RuleWizardApp.setDictionaryDirectories( context.getPreferences().getProperty( "jtest.rulewizard.dictionaries.dir" ) );
    App.setApp( new RuleWizardApp() );
    AppLogger.setLogger( new RuleWizardAppLogger() {
      @Override
      public void firewall( String sMessage ) {
        _logged.add( sMessage );
      }
    } );
    return analyzer;
  }

  private List<String> violations( RuleWizardAnalyzerService analyzer, String sPath ) throws Exception {
    IParserService parser = ServiceUtil.getService( IParserService.class, _context );
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", _DIR, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    File file = new File( _DIR, sPath );
    IFile input;
    if( sPath.endsWith( ".java" ) ) {
      CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( _DIR.getPath() ), none, none, none,
          none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
      input = new JavaFile( tree, project, project, file, compilation );
    }
    else if( sPath.endsWith( ".xml" ) ) {
      input = new XmlFile( tree, project, project, file );
    }
    else {
      input = new PropertyFile( tree, project, project, file );
    }
    List<String> found = new ArrayList<String>();
    for( IResult result : analyzer.processUnit( parser.getNodeWrapper( input ) ) ) {
      assertTrue( result instanceof IRuleViolation, String.valueOf( result ) );
      IRuleViolation violation = (IRuleViolation)result;
      found.add( violation.getRuleId() + ":" + violation.getResultLocation().getSourceRange().getStartLine() + ":" + violation.getMessage() );
    }
    Collections.sort( found );
    return found;
  }
}
