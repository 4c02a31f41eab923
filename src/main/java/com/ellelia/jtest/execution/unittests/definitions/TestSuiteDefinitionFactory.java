/*
 * Builds suite definitions and their tests from one parsed JUnit result suite. process creates a
 * root suite located at the source file of the suite's class. It then parses that file into a
 * method resolver and hands the work to a TestDefinitionFactory. SuiteWrapper pairs a suite with
 * its tests. Its createSuiteWrapper regroups a flat list of tests into one child suite per test
 * class under the root. Tests whose class source cannot be found are dropped.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.definitions.TestDefinitionFactory.TestWrapper;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TestSuiteDefinitionFactory {

  private final ITestResult _xmlFile;

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger("com.ellelia.jtest.unittests.junit");


  private final UnitTestParserUtil _parserUtil;

  private TestSuiteDefinitionFactory(UnitTestParserUtil parserUtil, ITestResult importFile) {
    _parserUtil = parserUtil;
    _xmlFile = importFile;
  }

  public static TestSuiteDefinitionFactory newFactory(UnitTestParserUtil parserUtil,
      ITestResult importFile) {
    return new TestSuiteDefinitionFactory(parserUtil, importFile);
  }

  /**
   * The order matters: the root must exist before its location can be parsed into a compilation
   * unit for the resolver. Location failures propagate as CannotFoundSourceFilesException rather
   * than producing an empty result.
   */
  public Collection<SuiteWrapper> process(Testsuite suite) throws CannotFoundSourceFilesException {
    ArrayList<SuiteWrapper> suiteWrappers = new ArrayList<>();
    TestSuiteDefinition suiteDefinition = makeRoot(suite);
    if (suiteDefinition == null) {
      return suiteWrappers;
    }
    IXCompilationUnit suiteClass = _parserUtil.getSuiteClass(suiteDefinition.getTestLocation().getInput());
    MethodResolver resolver = MethodResolver.newResolver(_parserUtil, suiteClass);
    TestDefinitionFactory testDefinitionFactory = TestDefinitionFactory.newFactory(_parserUtil, suiteDefinition, suite, resolver, _xmlFile);
    return testDefinitionFactory.process();
  }

  /**
   * The root has no parent. Its location comes from the suite's name, which is resolved as a class
   * name, and its id is derived from that location.
   */
  private TestSuiteDefinition makeRoot(Testsuite suite) throws CannotFoundSourceFilesException {
    TestSuiteDefinition.Builder builder = TestSuiteDefinition.builder();
    builder.name(suite.getName());
    builder.parent(null);
    ITestLocation testSuiteLocation = createTestSuiteLocation(_xmlFile, suite.getName());
    if(testSuiteLocation == null) {
      return null;
    }
    builder.location(testSuiteLocation);

    builder.id(createTestSuiteUniqueId(testSuiteLocation, suite.getName()));
    return builder.build();
  }

  /**
   * Example: a location whose input is named "FooTest.java" with suite name "a.FooTest" gives
   * "FooTest.java#a.FooTest". With a null location the id is "#a.FooTest".
   */
  String createTestSuiteUniqueId(ITestLocation testFile, String suiteName) {
    StringBuilder builder = new StringBuilder();
    if (testFile != null) {
      builder.append(testFile.getInput().getName());
    }
    builder.append("#");
    builder.append(suiteName);
    return builder.toString();
  }

  public static ITestLocation createTestSuiteLocation(ITestResult xmlFile, String sNameFromXML) throws CannotFoundSourceFilesException {
    TestLocationUtil locationUtil = new TestLocationUtil();
    return locationUtil.getTestLocation(xmlFile, sNameFromXML);
  }


  public static class SuiteWrapper {

    /**
     * The tests collection is appended to by createSuiteWrapper, so it must be mutable. Both init
     * methods supply an ArrayList.
     */
    private final TestSuiteDefinition _suite;

    private final Collection<TestWrapper> _tests;

    SuiteWrapper(TestSuiteDefinition suite, Collection<TestWrapper> tests) {
      _suite = suite;
      _tests = tests;
    }

    public TestSuiteDefinition getSuite() {
      return _suite;
    }

    public Collection<TestWrapper> getTests() {
      return _tests;
    }

    @Override
    public String toString() {
      return new StringBuilder()
          .append("SuiteWrapper [_suite.name=")
          .append(_suite.getName())
          .append("]")
          .toString();
    }

    /**
     * Tests are keyed by class name, and the root is keyed by its own name, so a test whose class
     * name equals the root name joins the root wrapper. Each placed test has its parent suite
     * reset to the wrapper's suite. Because the result comes from HashMap values, its order is
     * unspecified. It always includes the root, even when no test landed there.
     */
    public static List<SuiteWrapper> createSuiteWrapper(List<TestWrapper> tests,
        TestSuiteDefinition root, ITestResult xmlResults) {
      Map<String,SuiteWrapper> suites = new HashMap<>();
      SuiteWrapper parent = initParentSuiteWrapper(root);
      suites.put(root.getName(), parent);

      for (TestWrapper test : tests) {
        String testSuite = test.getTest().getClassName();
        if (!suites.containsKey(testSuite)) {
          // A class whose source cannot be located yields an empty Optional and its test is
          // skipped. The failed lookup is not cached, so each later test of that class retries it.
          Optional<SuiteWrapper> suiteWrapper = initChildSuiteWrapper(root, testSuite, xmlResults);
          if (!suiteWrapper.isPresent()) {
            continue;
          } else {
            suites.put(testSuite, suiteWrapper.get());
          }
        }
        SuiteWrapper sw = suites.get(testSuite);
        sw.getTests().add(test);
        test.getTest().setParentSuite(sw.getSuite());
      }

      return new ArrayList<>(suites.values());
    }

    private static Optional<SuiteWrapper> initChildSuiteWrapper(TestSuiteDefinition root, String testSuite, ITestResult xmlResults) {
      try {
         ITestLocation testSuiteLocation = createTestSuiteLocation(xmlResults, testSuite);
        return Optional.of(new SuiteWrapper(TestSuiteDefinition.builder()
                .id(root.getTestLocation().getInput().getName() + "#" + testSuite)
                .name(testSuite)
                .parent(root)
                .location(testSuiteLocation)
                .build(), new ArrayList<>()));

      } catch (CannotFoundSourceFilesException e) {
        return Optional.empty();
      }
    }

    private static SuiteWrapper initParentSuiteWrapper(TestSuiteDefinition root) {
      return new SuiteWrapper(root, new ArrayList<>());
    }


  }

}
