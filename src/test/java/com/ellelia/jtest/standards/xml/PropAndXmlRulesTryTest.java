/*
 * Runs properties, manifest and XML rules over sample files under src/test/resources/xmlrules and
 * compares the violations with expected sorted "ruleId:line:message" strings; two more tests check
 * parser results directly (node positions in a properties file, conditional comments in an XHTML
 * page). violations is the shared path: it points the preferences at a temporary installation
 * directory filled once by copyInstall, switches on only the named rules (optionally with
 * parameters) in an in-memory test configuration, installs the parser, rule and rules-core
 * services, and feeds each parsed file to the analyzer's unit worker. The constructor test first
 * collects two Java classes into the global data collector and calls postCollect before the XML
 * rule runs. The installed service provider is cleared after each test.
 */
package com.ellelia.jtest.standards.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.Directory;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.ManifestFile;
import com.ellelia.jtest.context.implementations.PropertyFile;
import com.ellelia.jtest.context.implementations.XmlFile;
import com.ellelia.jtest.globals.collector.GlobalDataCollector;
import com.ellelia.jtest.globals.collector.GlobalDataHandler;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.prop.internal.osgi.PropRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.prop.internal.osgi.PropsRulesAnalyzerFactory;
import com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRulesAnalyzerFactory;
import com.ellelia.jtest.standards.rules.RulesCore;
import com.ellelia.jtest.standards.rules.prop.PropRuleImplementationProvider;
import com.ellelia.jtest.standards.rules.xml.XmlRuleImplementationProvider;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Properties, manifest and XML rules run by their analyzers on a small sample, behind the licence check. The
 * installation directory is a copy of install/'s rule defaults and spelling dictionaries (the spell checker writes
 * its word index beside them).
 */
class PropAndXmlRulesTryTest {

  /**
   * A static TempDir is created once for the whole class, before the BeforeAll method, so every
   * test shares the same copied installation.
   */
  @TempDir
  static Path _home;

  /**
   * Made absolute once, so the project root and every sample file built from it are absolute
   * paths.
   */
  private static final File _SAMPLE = new File( "src/test/resources/xmlrules" ).getAbsoluteFile();

  @BeforeAll
  static void copyInstall() throws Exception {
    for( String sPath : new String[] { "rules/default_configuration.properties", "etc/spelldict/eng.dict", "etc/spelldict/code.dict" } ) {
      Path target = _home.resolve( sPath );
      Files.createDirectories( target.getParent() );
      // Files.copy throws if the target already exists; this runs once per class into a fresh
      // directory, so each file is copied exactly once.
      Files.copy( Paths.get( "install", sPath ), target );
    }
  }

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void propertiesAndManifestRulesReportTheirLinesAndCorrectFilesNothing() throws Exception {
    // The manifest yields the ECLIPSE.PCMF entry and the properties file yields the two PROPS
    // entries; the list is in sorted order because violations sorts what it finds.
    assertEquals( List.of( "ECLIPSE.PCMF:3:Export-Package is present but Provide-Package is missing",
                           "PROPS.DUPN:4:Property greeting is already defined at line 2",
                           "PROPS.SPELL:5:Misspelled word: recieve" ),
                  propViolations( "bad" ) );
    // The "ok" folder holds the same two file names, so an empty list shows the three rules stay
    // quiet on correct input.
    assertEquals( List.of(), propViolations( "ok" ) );
  }

  @Test
  void aSearchOfTwoTypesGivesAnEntryAndItsValueThatEndAtOnePlace() throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    ContextTree tree = new ContextTree();
    // The project is rooted at the sample folder; every file is read as UTF-8, and the remaining
    // project arguments are left null.
    ContextProject project = new ContextProject( tree, "p", _SAMPLE, path -> "UTF-8", null, null, null, null );
    IXPropFile file = (IXPropFile)new ParserServiceFactory().getService( () -> prefs )
        .getNodeWrapper( new PropertyFile( tree, project, project, new File( _SAMPLE, "g53/one.properties" ) ) ).getParsedUnit();

    // greeting=Hello: the entry and its value end at the line's end
    List<String> found = new ArrayList<String>();
    // One search asks for two node types at once; the expected list requires the entry node before
    // its value node.
    for( Object node : file.findNodes( new int[] { IXPropNodeType.ENTRY, IXPropNodeType.ENTRY_VALUE } ) ) {
      IXPropNode prop = (IXPropNode)node;
      found.add( prop.getNodeType() + ":" + prop.getStartLine() + "." + prop.getStartColumn() + "-" + prop.getEndLine() + "."
          + prop.getEndColumn() );
    }
    // For "greeting=Hello", "greeting" fills columns 1 to 8, "=" is column 9 and "Hello" is
    // columns 10 to 14, so both nodes end at column 14, which is the last character, counted
    // inclusively.
    assertEquals( List.of( IXPropNodeType.ENTRY + ":1.1-1.14", IXPropNodeType.ENTRY_VALUE + ":1.10-1.14" ), found );
  }

  @Test
  void duplicateValueNamesTheFirstLineOfItsOwnGroup() throws Exception {
    // login.header repeats login.title of line 2, not home.title of line 3
    assertEquals( List.of( "PROPS.DUPV:4:Value Welcome is also used at line 2" ),
        violations( new String[] { "PROPS.DUPV", "PROPS.DUPV.CLASS_GROUP_REG_EXP=^(\\w+)\\." }, new PropRuleDescriptionProvider(),
            new PropRuleImplementationProvider(), new PropsRulesAnalyzerFactory(),
            ( tree, project ) -> List.of( new PropertyFile( tree, project, project, new File( _SAMPLE, "groups/app.properties" ) ) ) ) );
  }

  @Test
  void xmlRuleReportsItsLineAndACorrectFileNothing() throws Exception {
    // Only SERVLET.DSN is switched on, so the single expected entry also shows that no other XML
    // rule ran.
    assertEquals( List.of( "SERVLET.DSN:8:Duplicate servlet name hello" ), xmlViolations( "bad" ) );
    assertEquals( List.of(), xmlViolations( "ok" ) );
  }

  @Test
  void aRevealedCommentEndsAtItsOwnCloserThoughALaterCommentHasTheOtherOne() throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", _SAMPLE, path -> "UTF-8", null, null, null, null );
    IXMLDocument doc = (IXMLDocument)new ParserServiceFactory().getService( () -> prefs )
        .getNodeWrapper( new XmlFile( tree, project, project, new File( _SAMPLE, "g53/page.xhtml" ) ) ).getParsedUnit();

    // each "<![endif]-->" closes its own block; the title between the blocks stays an element
    List<String> found = new ArrayList<String>();
    // Each match's toString gives the comment marker text, so the list records which opener and
    // closer the parser paired into each comment node.
    for( Object node : doc.findNodes( new int[] { IXMLNodeType.COMMENT } ) ) {
      found.add( node.toString() );
    }
    // Four markers, two per block, in document order: if a closer were matched to a later block,
    // the pairs and their order would differ.
    assertEquals( List.of( "<!--[if IE]>", "<![endif]-->", "<!--[if lt IE 9]>", "<![endif]-->" ), found );
    // Exactly one title element shows the text between the two blocks was not swallowed into a
    // comment.
    assertEquals( 1, doc.findElementsByTagNames( "title" ).size() );
  }

  /**
   * The properties file and the manifest from the same folder are checked in one run with the same
   * three rules.
   */
  private static List<String> propViolations( String sDir ) throws Exception {
    return violations( new String[] { "PROPS.DUPN", "PROPS.SPELL", "ECLIPSE.PCMF" }, new PropRuleDescriptionProvider(),
        new PropRuleImplementationProvider(), new PropsRulesAnalyzerFactory(),
        ( tree, project ) -> List.of( new PropertyFile( tree, project, project, new File( _SAMPLE, sDir + "/app.properties" ) ),
                                      new ManifestFile( tree, project, project, new File( _SAMPLE, sDir + "/META-INF/MANIFEST.MF" ) ) ) );
  }

  private static List<String> xmlViolations( String sDir ) throws Exception {
    return violations( new String[] { "SERVLET.DSN" }, new XmlRuleDescriptionProvider(), new XmlRuleImplementationProvider(),
        new XmlRulesAnalyzerFactory(),
        ( tree, project ) -> List.of( new XmlFile( tree, project, project, new File( _SAMPLE, sDir + "/WEB-INF/web.xml" ) ) ) );
  }

  /**
   * Builds a fresh analyzer context for each call, runs it over the files that the files function
   * creates on a new tree and project, and returns the violations as sorted strings; any result
   * that is not a rule violation fails the test.
   */
  private static List<String> violations( String[] rules, IRuleDescriptionProvider descriptions,
                                          IRuleImplementationProviderService implementations, IAnalyzerService.Factory factory,
                                          BiFunction<ContextTree, ContextProject, List<IFile>> files ) throws Exception {
    Properties prefs = new Properties();
    // Rule defaults and dictionaries are read from, and the spell index written into, the
    // temporary copy rather than the install folder.
    prefs.setProperty( "jtest.installdir", _home.toString() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    // as install/etc/jtestcli.properties sets it: the global rules are on
    prefs.setProperty( "jtest.global.data.collector.enabled", "true" );
    Properties tc = new Properties();
    for( String sRule : rules ) {
      // Appending "=true" turns a bare rule id into a switch, so "PROPS.DUPN" gives as[1] =
      // "true". A parameter entry already holds "=", so for
      // "PROPS.DUPV.CLASS_GROUP_REG_EXP=^(\w+)\." as[1] is the regex and the trailing "true" is
      // ignored.
      String[] as = ( sRule + "=true" ).split( "=" );
      tc.setProperty( as[0], as[1] );
    }
    // The anonymous configuration has a fixed name and URL; its only real content is the switches
    // and parameters gathered in tc.
    ITestConfiguration config = new ITestConfiguration() {
      public String getName() { return "try"; }
      public String getConfigurationUrl() { return "builtin://try"; }
      public Properties getProperties() { return tc; }
    };
    JtestApplicationContext context = new JtestApplicationContext( prefs, new Properties(), config );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );
    services.putService( IRuleDescriptionProvider.class, descriptions );
    services.putService( IRuleImplementationProviderService.class, implementations );
    // RulesService and RulesCore share the context that holds tc, so they see only the rules
    // switched on above.
    services.putService( IRulesService.class, new RulesService( context ) );
    services.putService( IRulesCoreService.class, new RulesCore( context ) );

    // The cast requires the factory to build an AbstractSingleTypeAnalyzer, the type that offers
    // isEnabled and getUnitWorker.
    AbstractSingleTypeAnalyzer analyzer = (AbstractSingleTypeAnalyzer)factory.getService( context );
    // the licence stand-in refuses: the rules are loaded, the analyzer stays off
    assertFalse( analyzer.isEnabled( context, new StdoutConsoleService.StdoutConsole( "try" ) ) );

    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", _SAMPLE, path -> "UTF-8", null, null, null, null );
    List<String> found = new ArrayList<String>();
    for( IFile file : files.apply( tree, project ) ) {
      // The unit worker is called directly on each parsed file, so the rules run even though
      // isEnabled returned false.
      for( IResult result : analyzer.getUnitWorker().processUnit( parser.getNodeWrapper( file ) ) ) {
        // Passing the result's text as the message shows which unexpected result appeared when the
        // check fails.
        assertTrue( result instanceof IRuleViolation, String.valueOf( result ) );
        IRuleViolation violation = (IRuleViolation)result;
        found.add( violation.getRuleId() + ":" + violation.getResultLocation().getSourceRange().getStartLine() + ":" + violation.getMessage() );
      }
    }
    // Sorting makes the list independent of file order and of the order in which rules report,
    // which is why every expected list is alphabetical.
    Collections.sort( found );
    return found;
  }

  /**
   * Three XML files go through one analyzer run with three rules, each of which reports exactly
   * one violation.
   */
  @Test
  void xmlRulesReportOpenJspPagesPrefixedDuplicateActionsAndShortPeriodsAfterAReference() throws Exception {
    // the constraint on *.jsp has no auth-constraint; the struts tags carry a prefix; the first widget's period is
    // a resource reference, the second's is too short
    assertEquals( List.of( "MOBILE.ANDROID.WUP:4:Widget update period is shorter than the configured minimum",
                           "SECURITY.UEC.RAJ:3:Security constraint on JSP resources names no role",
                           "STRUTS.S2DVF:6:Duplicate action name login" ),
        violations( new String[] { "SECURITY.UEC.RAJ", "STRUTS.S2DVF", "MOBILE.ANDROID.WUP" }, new XmlRuleDescriptionProvider(),
            new XmlRuleImplementationProvider(), new XmlRulesAnalyzerFactory(),
            ( tree, project ) -> List.of( new XmlFile( tree, project, project, new File( _SAMPLE, "mends/WEB-INF/web.xml" ) ),
                                          new XmlFile( tree, project, project, new File( _SAMPLE, "mends/struts.xml" ) ),
                                          new XmlFile( tree, project, project, new File( _SAMPLE, "mends/widgets.xml" ) ) ) ) );
  }

  @Test
  void aClassNamedInXmlWhosePublicConstructorsAllTakeArgumentsIsReported() throws Exception {
    // the globals pre-analysis collects the classes first: Named's one public constructor takes a name, Plain
    // has a public one without arguments beside it
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    prefs.setProperty( "jtest.global.data.collector.enabled", "true" );
    // the collector is one for the JVM and keeps the folder of the test that made it first, GlobalsAPITest's too
    prefs.setProperty( "jtest.global.data.dir", new File( "target/globals-data" ).getAbsolutePath() );
    // The application context passes no test configuration; only the preferences are needed to set
    // up the collector.
    GlobalDataCollector collector = GlobalDataHandler.getInstance().initialize( new JtestApplicationContext( prefs, new Properties(), null ), null );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider.install().putService( IParserService.class, parser );
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "g53", _SAMPLE, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    // Apart from the sample folder and the running JDK's jrt-fs.jar, every path list handed to the
    // compilation is empty.
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( _SAMPLE.getPath() ), none, none, none, none, none,
        List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    for( String sName : new String[] { "Named", "Plain" } ) {
      File file = new File( _SAMPLE, "g53/" + sName + ".java" );
      IParsedUnitWrapper<IParsedUnit> unit = parser.getNodeWrapper(
          new JavaFile( tree, project, new Directory( tree, project, project, file.getParentFile() ), file, compilation ) );
      // The message is a supplier, so getParseException is only called when parsing failed.
      assertTrue( unit.isParsedSuccesfully(), () -> String.valueOf( unit.getParseException() ) );
      // The cast requires the Java parser to return an IXCompilationUnit for a .java file.
      collector.collect( (IXCompilationUnit)unit.getParsedUnit() );
    }
    // postCollect runs only after both classes are collected, before the XML rule that looks up
    // their constructors.
    collector.postCollect();

    // The parameter value contains no "=", so the split in violations keeps it whole; beans.xml is
    // the only file checked.
    assertEquals( List.of( "XML.IVCC:3:Class Named has no constructor without arguments" ),
        violations( new String[] { "XML.IVCC", "XML.IVCC.XML_LISTTABLE=*.xml<#>beans/bean[attr%3Dclass]<#>;" }, new XmlRuleDescriptionProvider(),
            new XmlRuleImplementationProvider(), new XmlRulesAnalyzerFactory(),
            ( xmlTree, xmlProject ) -> List.of( new XmlFile( xmlTree, xmlProject, xmlProject, new File( _SAMPLE, "g53/beans.xml" ) ) ) ) );
  }
}
