/*
 * Converts one parsed testsuite from a unit test XML report into suite wrappers. process
 * classifies every testcase once, then splits the cases into non-parameterized and parameterized
 * lists. It rewrites each case's name in place through its test type and passes each list to its
 * own processor. Wrappers from the common processor come first and the parameterized ones are
 * appended to them. newFactory wires both processors and the method checker around a shared root
 * suite, resolver and result file. The static helpers turn a single testcase into ResultDetails or
 * a unique id, and TestWrapper pairs a definition with its details.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.common.IDSupplier;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase.Error;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase.Failure;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase.Skipped;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.ResultDetails.Status;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestSuiteDefinitionFactory.SuiteWrapper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * Factory that converts unit test xml report to internal definitions.
 */
public class TestDefinitionFactory {

  /**
   * Placed between a class-level error case's name and the hash of its error text to build that
   * case's test name.
   */
  private static final String _ERRID = "_errid_";
  private final TestSuiteDefinition _root;
  private final Testsuite _suite;
  private final MethodResolver _resolver;
  private final ITestResult _xmlFile;
  private final ITestProcessor _parameterizedTestsProcessor;
  private final ITestProcessor _commonTestsProcessor;
  private final IMethodChecker _methodChecker;

  private TestDefinitionFactory(ITestProcessor commonTestsProcessor,
                                ITestProcessor parameterizedTestsProcessor,
                                IMethodChecker methodChecker,
                                TestSuiteDefinition root,
                                Testsuite suite,
                                MethodResolver resolver,
                                ITestResult xmlFile) {
    _commonTestsProcessor = commonTestsProcessor;
    _parameterizedTestsProcessor = parameterizedTestsProcessor;
    _methodChecker = methodChecker;
    _root = root;
    _suite = suite;
    _resolver = resolver;
    _xmlFile = xmlFile;
  }

  /**
   * convert xml report to internal definitions.
   *
   * @return collection of internal test definitions
   */
  Collection<SuiteWrapper> process() {
    // Each TestMethodType wraps the report's own Testcase object, so later name fixes change those
    // objects directly.
    List<TestMethodType> testMethodTypes = TestMethodType.classifyTestMethods(_methodChecker, _suite.getTestcase());

    // process non parameterized tests
    List<TestMethodType> nonParameterizedTestMethods = TestMethodType.filterNonParameterized(testMethodTypes);
    // fixTestCaseNames calls setName on the shared Testcase objects, so the processors and any
    // later id creation see only the fixed names.
    List<Testcase> nonParameterizedTestCases = TestMethodType.toTestCase(TestMethodType.fixTestCaseNames(nonParameterizedTestMethods));
    // Parameterized wrappers are added into this returned collection, so the common processor must
    // return a modifiable collection.
    Collection<SuiteWrapper> suiteWrapper = _commonTestsProcessor.processTests(nonParameterizedTestCases);

    // process parameterized tests
    List<TestMethodType> parameterizedTestMethods = TestMethodType.filterParameterized(testMethodTypes);
    List<Testcase> testCasesWithFixedNames = TestMethodType.toTestCase(TestMethodType.fixTestCaseNames(parameterizedTestMethods));
    suiteWrapper.addAll(_parameterizedTestsProcessor.processTests(testCasesWithFixedNames));

    return suiteWrapper;
  }

  static TestDefinitionFactory newFactory(UnitTestParserUtil parserUtil,
                                          TestSuiteDefinition root,
                                          Testsuite suite,
                                          MethodResolver resolver,
                                          ITestResult xmlFile) {
    // The TestsBuilder goes only to the common processor. The parameterized processor gets the
    // root, resolver and file directly.
    TestsBuilder testsBuilder = new TestsBuilder(root, resolver, xmlFile);
    // The checker is what TestMethodType uses to classify each case as parameterized or not.
    IMethodChecker methodChecker = new MethodChecker(parserUtil, new TestLocationUtil(), xmlFile);
    ITestProcessor parameterizedTestsProcessor = new ParameterizedTestsProcessor(root,
                                                                                 resolver,
                                                                                 xmlFile,
                                                                                 parserUtil);
    ITestProcessor commonTestsProcessor = new CommonTestsProcessor(testsBuilder,
                                                                   root,
                                                                   xmlFile);
    return new TestDefinitionFactory(commonTestsProcessor,
                                     parameterizedTestsProcessor,
                                     methodChecker,
                                     root,
                                     suite,
                                     resolver,
                                     xmlFile);
  }

  /**
   * Throws NullPointerException on a null time and NumberFormatException on text that is not a
   * decimal number.
   */
  private static BigDecimal convertTimeToBigDecimal(String sValue) {
    // commas are dropped before parsing
    sValue = sValue.replace(",", "");
    return new BigDecimal(sValue);
  }

  /**
   * created details from test case
   *
   * @param testcase test case
   * @return result details of test case
   */
  public static ResultDetails createDetails(Testcase testcase) {
    ResultDetails.Builder detailsBuilder = ResultDetails.builder();
    Error error = testcase.getError();
    Failure failure = testcase.getFailure();
    Skipped skipped = testcase.getSkipped();
    // Only the first non-null element counts, in the order error, failure, skipped. PASSED gets no
    // details, which ResultDetails requires, while ERROR and FAILURE must carry them.
    if (error != null) {
      detailsBuilder.status(Status.ERROR);
      detailsBuilder.details(new Details(error.getValue(), error.getMessage(), error.getType()));
    } else if (failure != null) {
      detailsBuilder.status(Status.FAILURE);
      detailsBuilder.details(new Details(failure.getValue(), failure.getMessage(), failure.getType()));
    } else if (skipped != null) {
      detailsBuilder.status(Status.SKIPPED);
      detailsBuilder.details(new Details(skipped.getValue(), skipped.getMessage(), skipped.getType()));
    } else {
      detailsBuilder.status(Status.PASSED);
    }
    // Time is parsed for every status, so a missing or malformed time makes this method throw even
    // for passed tests.
    detailsBuilder.time(convertTimeToBigDecimal(testcase.getTime()));
    return detailsBuilder.build();
  }

  /**
   * create test id
   *
   * @param testcase  test case
   * @param location  test location
   * @return test id
   */
  public static String createUniqueId(Testcase testcase, TestLocation location) {
    // The id combines the class name, the name from getTestName (possibly suffixed), and the
    // location.
    return IDSupplier.createUniqueId(testcase.getClassname(), getTestName(testcase), location);
  }


  private static String getTestName(Testcase testcase) {
    // An incomplete case is one with an error whose class name equals its name. Example: class and
    // name "a.FooTest" with error text "boom" give "a.FooTest_errid_" followed by the hash of
    // "boom". Different error texts from the same class therefore usually get different ids.
    if (TestMethodType.isIncomplete(testcase)) {
      String value = testcase.getError().getValue();
      if (value != null) {
        // The int hash is only widened to long, so the printed digits, including a minus sign for
        // negative hashes, stay the same.
        long errHash = value.hashCode();
        // String.valueOf writes "null" here if the case has no name.
        return new StringBuilder(String.valueOf(testcase.getName())).append(_ERRID).append(String.valueOf(errHash)).toString();
      }
    }
    return testcase.getName();
  }


  /**
   * Wrapper for tests. Holds test result.
   */
  public static class TestWrapper {

    /**
     * Definition and result are fixed at construction and never replaced.
     */
    private final TestDefinition _test;
    private final ResultDetails _details;

    TestWrapper(TestDefinition test,
                ResultDetails details) {
      _test = test;
      _details = details;
    }

    /**
     * Getter for details.
     *
     * @return details
     */
    public ResultDetails getDetails() {
      return _details;
    }

    /**
     * Getter for test definition.
     *
     * @return test definition
     */
    public TestDefinition getTest() {
      return _test;
    }

    public static TestWrapper wrap(TestDefinition test, ResultDetails details) {
      return new TestWrapper(test, details);
    }

  }
}
