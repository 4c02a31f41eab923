/*
 * Sets up a Java rules analyzer with the parser, rule-description, rule-implementation, rules and
 * rules-core services. It runs the globals collector over sample files, has the analyzer's unit
 * worker process the parsed units, and turns each violation into a sorted "rule:line:message"
 * string. setUp must come before collect, javaFile or the parser field are used, since it fills
 * the context, parser, tree, project and compilation fields. Other tests query the shared
 * GlobalDataHandler for the widest access a member needs, run the IOC analyzer on a Spring XML
 * file, and load two Spring files that import each other.
 */
package com.ellelia.jtest.globals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.Directory;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.XmlFile;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.collector.GlobalDataCollector;
import com.ellelia.jtest.globals.collector.GlobalDataHandler;
import com.ellelia.jtest.globals.data.DSpringBean;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.globals.ioc.springxml.analyzer.IOCAnalyzer;
import com.ellelia.jtest.globals.ioc.springxml.analyzer.IOCAnalyzerFactory;
import com.ellelia.jtest.globals.ioc.springxml.util.SpringXmlUtil;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.standards.api.IIOCAnalyzerService;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleImplementationProvider;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactory;
import com.ellelia.jtest.standards.rules.RulesCore;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.api.ITestableInput;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GLOBAL rules run by the Java rules analyzer after the globals pre-analysis has collected the
 * sample, and a Spring XML bean collected by the IOC analyzer as a rule asking about injected
 * fields sees it; all behind the licence check.
 */
public class GlobalsAPITest {

  /**
   * Sample root; each sample path below it, such as p/Counter.java, begins with its package
   * folder.
   */
  private static final File DIR = new File("src/test/resources/globals").getAbsoluteFile();

  @TempDir
  static File _dir;

  /**
   * Preferences for the context and the parser; the parser's supplier returns this same object, so
   * a property set after setUp, as in the enum-constant test, is visible through it.
   */
  private final Properties _prefs = new Properties();

  /**
   * Test configuration properties; a test sets its rules here before setUp, whose configuration
   * returns this instance.
   */
  private final Properties _tc = new Properties();

  /**
   * The context, parser, provider, tree, project and compilation fields are filled by setUp and
   * read by collect, javaFile and the tests.
   */
  private JtestApplicationContext _context;

  private IParserService _parser;

  private TestServiceProvider _services;

  private ContextTree _tree;

  private ContextProject _project;

  private CompilationWrapper _compilation;

  @AfterEach
  void uninstall() {
    // Removes the provider installed by setUp, so no test sees another's services.
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void globalRulesReportThePrivateMethodTheTooVisibleMethodAndTheFieldThatCouldBeFinal() throws Exception {
    // Turns on each listed GLOBAL rule before setUp builds the analyzer from _tc.
    for (String sRule : new String[] { "GLOBAL.upxm.UPAM", "GLOBAL.upxm.UPPM", "GLOBAL.dpxm.DPAM", "GLOBAL.dpxm.DPPM",
        "GLOBAL.ASI", "GLOBAL.SF" }) {
      _tc.setProperty(sRule, "true");
    }
    // Options under the rule names: UPPM ignores main methods, and SF also covers package-private
    // fields.
    _tc.setProperty("GLOBAL.upxm.UPPM.IGNORE_MAIN", "true");
    _tc.setProperty("GLOBAL.SF.PACKAGE_FIELD", "true");
    AbstractSingleTypeAnalyzer analyzer = setUp();

    List<IParsedUnitWrapper<IParsedUnit>> units = collect("p/Counter.java", "q/Main.java");

    // UPAM and UPPM leave the unused private reset alone (they cover package-private and public or protected
    // methods); ASI asks whether it overrides or is overridden and reports it; the methods that q.Main calls
    // are used from another package and stay public
    assertEquals(List.of("GLOBAL.ASI:10:Declare method reset static: it uses no instance members",
        "GLOBAL.SF:4:Declare field _step final: it is assigned only where a final field may be assigned",
        "GLOBAL.dpxm.DPPM:17:Declare method add \"private\": nothing needs more access than that"), violations(analyzer, units));
  }

  @Test
  void theUnusedThrowsRuleLeavesTheTypesOfItsIgnoreList() throws Exception {
    _tc.setProperty("GLOBAL.AUT", "true");
    _tc.setProperty("GLOBAL.AUT.IGNORE_THROWS_LIST", "java.io.IOException");
    AbstractSingleTypeAnalyzer analyzer = setUp();

    // of the two types that nothing throws, the ignored one is not reported
    assertEquals(List.of("GLOBAL.AUT:6:Exception InterruptedException in the throws clause of method read is never thrown by its body"),
        violations(analyzer, collect("g12/Throws.java")));
  }

  @Test
  void aSpringXmlBeanCollectedByTheIocAnalyzerMakesItsPropertyFieldInjected() throws Exception {
    _tc.setProperty("INIT.DI", "true");
    AbstractSingleTypeAnalyzer analyzer = setUp();
    // The file is parsed only, not passed through collect.
    List<IParsedUnitWrapper<IParsedUnit>> units = List.of(_parser.<IParsedUnit>getNodeWrapper(javaFile("s/Greeter.java")));
    // the field has no initializer: assigned in the constructor, it is reported only once injected
    assertEquals(List.of(), violations(analyzer, units));

    // Makes the rules analyzer the IIOCAnalyzerService that the IOC analyzer works with.
    _services.putService(IIOCAnalyzerService.class, analyzer);
    IOCAnalyzer ioc = (IOCAnalyzer)new IOCAnalyzerFactory().getService(_context);
    // the Java analyzer, the IOC service, stays off behind the licence, so the IOC analyzer does too
    assertFalse(ioc.isEnabled(_context, new StdoutConsoleService.StdoutConsole("try")));
    List<ITestableInput> inputs = List.of(new XmlFile(_tree, _project, _project, new File(DIR, "s/beans.xml")),
        javaFile("s/Greeter.java"));
    List<IResult> results = new ArrayList<>();
    // attachAnalyzer returns no results of its own; its effect shows only when the analyzer runs
    // again below.
    ioc.attachAnalyzer(inputs, _context, null).forEach(results::add);
    assertEquals(List.of(), results);

    // (INIT.DI's message text is not this part's rule data: only where it reports is checked)
    List<String> found = violations(analyzer, units);
    // A Supplier message keeps the list's text out of the assertion unless it fails.
    assertEquals(1, found.size(), found::toString);
    assertTrue(found.get(0).startsWith("INIT.DI:7:"), found::toString);
  }

  @Test
  void aMethodCalledFromASubclassOfASubclassInAnotherPackageNeedsOnlyProtectedAccess() throws Exception {
    setUp();
    // Only the first unit, r/Base.java, is kept; t.Mid and t.Leaf are collected so that the chain
    // of subclasses is known.
    IXCompilationUnit base = (IXCompilationUnit)collect("r/Base.java", "t/Mid.java", "t/Leaf.java").get(0).getParsedUnit();

    // t.Leaf reaches r.Base.hook through t.Mid: protected is enough
    assertEquals(Optional.of(AccessModifier.PROTECTED),
        GlobalDataHandler.getInstance().getMaxAccessibility(base.types().get(0).getMethods()[0]));
  }

  @Test
  void aFieldReadThroughAFieldOfItsOwnTypeDeclaredInANestedTypeNeedsOnlyPrivateAccess() throws Exception {
    setUp();
    IXCompilationUnit cu = (IXCompilationUnit)collect("u/Cell.java").get(0).getParsedUnit();

    // Cell reads _value through ref._cell, a Cell: the instance is of the field's own type
    assertEquals(Optional.of(AccessModifier.PRIVATE),
        GlobalDataHandler.getInstance().getMaxAccessibility(cu.types().get(0).getFields()[0].fragments().get(0)));
  }

  @Test
  void anEnumConstantOfAnEnumWhoseBindingCannotBeResolvedGivesTheQualifiedNameException() throws Exception {
    setUp();
    // An empty collect still initializes the handler and runs postCollect, with no file collected,
    // before Twice is parsed.
    collect();
    // the second of two nested enums of one name has no binding: kept only while parse errors are ignored
    _prefs.setProperty("jtest.parser.ignoreParseErrors", "true");
    IXCompilationUnit cu = (IXCompilationUnit)_parser.getNodeWrapper(javaFile("g53/Twice.java")).getParsedUnit();
    List<IXEnumConstantDeclaration> constants = cu.findNodes(new int[] { IXASTNode.ENUM_CONSTANT_DECLARATION });

    // The first constant found resolves and is reported as unused; the second throws.
    assertFalse(GlobalDataHandler.getInstance().isUsed(constants.get(0)));
    assertThrows(UnrecognizedQNameException.class, () -> GlobalDataHandler.getInstance().isUsed(constants.get(1)));
  }

  @Test
  void twoSpringFilesThatImportEachOtherGiveTheBeansOfBoth() throws Exception {
    // Each file imports the other, so loadBeans must end despite the cycle.
    File a = new File(_dir, "a.xml");
    Files.writeString(a.toPath(), "<beans><import resource=\"b.xml\"/><bean id=\"one\" class=\"s.Greeter\"/></beans>");
    Files.writeString(new File(_dir, "b.xml").toPath(),
        "<beans><import resource=\"a.xml\"/><bean id=\"two\" class=\"s.Greeter\"/></beans>");

    List<DSpringBean> beans = SpringXmlUtil.loadBeans("p", a, new ArrayList<>());
    // Compared as a set, so neither the order of the beans nor repeats of one id affect the
    // result.
    assertEquals(Set.of("one", "two"), beans.stream().map(DSpringBean::getBeanId).collect(Collectors.toSet()));
  }

  private AbstractSingleTypeAnalyzer setUp() throws Exception {
    _prefs.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    _prefs.setProperty("jtest.parser.cache.mode", "disabled");
    // Enables the globals data collector that collect drives.
    _prefs.setProperty("jtest.global.data.collector.enabled", "true");
    // the collector is one for the JVM: its folder lasts for the test classes that come after
    _prefs.setProperty("jtest.global.data.dir", new File("target/globals-data").getAbsolutePath());
    // A configuration whose properties are the _tc object, so the rule flags set before this call
    // are the ones the rule services see.
    ITestConfiguration config = new ITestConfiguration() {
      public String getName() {
        return "try";
      }

      public String getConfigurationUrl() {
        return "builtin://try";
      }

      public Properties getProperties() {
        return _tc;
      }
    };
    // The context holds the preferences, an empty second Properties object and the configuration;
    // the services built below share it.
    JtestApplicationContext context = new JtestApplicationContext(_prefs, new Properties(), config);
    _context = context;
    _parser = new ParserServiceFactory().getService(() -> _prefs);
    // A fresh provider is installed on each setUp; services registered here are what the analyzer
    // factory finds.
    TestServiceProvider services = TestServiceProvider.install();
    _services = services;
    services.putService(IParserService.class, _parser);
    services.putService(IRuleDescriptionProvider.class, new JavaRuleDescriptionProvider());
    services.putService(IRuleImplementationProviderService.class, new JavaRuleImplementationProvider());
    // The rules service and rules core are both built on this same context.
    services.putService(IRulesService.class, new RulesService(context));
    services.putService(IRulesCoreService.class, new RulesCore(context));

    AbstractSingleTypeAnalyzer analyzer = (AbstractSingleTypeAnalyzer)new JavaRulesAnalyzerFactory().getService(context);
    // the licence stand-in refuses: the rules are loaded, the analyzer stays off
    assertFalse(analyzer.isEnabled(context, new StdoutConsoleService.StdoutConsole("try")));

    // The tree, project and compilation are rebuilt on each setUp and shared by every javaFile
    // call until the next one.
    _tree = new ContextTree();
    _project = new ContextProject(_tree, "p", DIR, path -> "UTF-8", null, null, null, null);
    List<String> none = Collections.emptyList();
    // UTF-8, source level 17, the sample root as the one source path, and the running JDK's
    // jrt-fs.jar as the other non-empty list.
    _compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(DIR.getPath()), none, none, none, none, none,
        List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, none, none);
    return analyzer;
  }

  // the pre-analysis: what GlobalsAnalyzer does once its isEnabled has passed the licence
  private List<IParsedUnitWrapper<IParsedUnit>> collect(String... asPaths) throws Exception {
    // Each call initializes the shared handler anew, and postCollect runs only after every file is
    // collected, so the files of one call are analysed together.
    GlobalDataCollector collector = GlobalDataHandler.getInstance().initialize(_context, null);
    List<IParsedUnitWrapper<IParsedUnit>> units = new ArrayList<>();
    for (String sPath : asPaths) {
      IParsedUnitWrapper<IParsedUnit> unit = _parser.getNodeWrapper(javaFile(sPath));
      // A file that fails to parse fails the test with its parse exception before the collector
      // sees it.
      assertTrue(unit.isParsedSuccesfully(), () -> String.valueOf(unit.getParseException()));
      collector.collect((IXCompilationUnit)unit.getParsedUnit());
      units.add(unit);
    }
    collector.postCollect();
    return units;
  }

  private JavaFile javaFile(String sPath) {
    // the package folder gives the file its namespace
    File file = new File(DIR, sPath);
    // The file's parent folder becomes a Directory under the project and is the file's parent in
    // the context tree.
    Directory folder = new Directory(_tree, _project, _project, file.getParentFile());
    return new JavaFile(_tree, _project, folder, file, _compilation);
  }

  private static List<String> violations(AbstractSingleTypeAnalyzer analyzer, List<IParsedUnitWrapper<IParsedUnit>> units)
      throws Exception {
    List<String> found = new ArrayList<String>();
    for (IParsedUnitWrapper<IParsedUnit> unit : units) {
      // Every result must be a rule violation; any other kind fails the test with its own text.
      for (IResult result : analyzer.getUnitWorker().processUnit(unit)) {
        assertTrue(result instanceof IRuleViolation, String.valueOf(result));
        IRuleViolation violation = (IRuleViolation)result;
        // Each violation becomes rule id, start line of its source range, and message, joined by
        // colons.
        found.add(violation.getRuleId() + ":" + violation.getResultLocation().getSourceRange().getStartLine() + ":"
            + violation.getMessage());
      }
    }
    // Sorting makes the list independent of unit order and of the order in which rules report.
    Collections.sort(found);
    return found;
  }
}
