/*
 * Turns the test cases of one parsed JUnit result suite into suite wrappers for a root suite
 * definition. process classifies each Testcase through TestMethodType and normalises its name. It
 * then sends non-parameterized cases to one ITestProcessor and parameterized ones to another, and
 * merges both result collections. The static helpers derive ResultDetails from a Testcase's error,
 * failure or skipped element. They also build hash-separated unique ids from project, file, class
 * and test names.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.context.api.IResource;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.definitions.ResultDetails.Status;
import com.ellelia.jtest.execution.unittests.definitions.TestSuiteDefinitionFactory.SuiteWrapper;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase.Error;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase.Failure;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase.Skipped;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

public class TestDefinitionFactory {

  private static final String _ERRID = "_errid_";

  private final TestSuiteDefinition _root;

  private final Testsuite _suite;

  private final MethodResolver _resolver;

  private final ITestResult _xmlFile;

  private final ITestProcessor _parameterizedTestsProcessor;

  private final ITestProcessor _commonTestsProcessor;

  private final IMethodChecker _methodChecker;

  private TestDefinitionFactory(ITestProcessor commonTestsProcessor,
      ITestProcessor parameterizedTestsProcessor, IMethodChecker methodChecker,
      TestSuiteDefinition root, Testsuite suite, MethodResolver resolver, ITestResult xmlFile) {
    _commonTestsProcessor = commonTestsProcessor;
    _parameterizedTestsProcessor = parameterizedTestsProcessor;
    _methodChecker = methodChecker;
    _root = root;
    _suite = suite;
    _resolver = resolver;
    _xmlFile = xmlFile;
  }

  /**
   * The common processor runs first, and its returned collection must accept addAll, because the
   * parameterized results are appended to it and the merged collection is returned.
   */
  Collection<SuiteWrapper> process() {

    List<TestMethodType> testTypes = TestMethodType.classifyTestMethods(_methodChecker, _suite.getTestcase());

    List<TestMethodType> nonParameterizedTests = TestMethodType.filterNonParameterized(testTypes);
    // fixTestCaseNames renames the underlying Testcase objects in place, so the processors see the
    // corrected names.
    List<TestMethodType> fixedNonParameterizedTests = TestMethodType.fixTestCaseNames(nonParameterizedTests);
    List<Testcase> commonTests = TestMethodType.toTestCase(fixedNonParameterizedTests);

    Collection<SuiteWrapper> wrappers = _commonTestsProcessor.processTests(commonTests);

    List<TestMethodType> parameterizedTests = TestMethodType.filterParameterized(testTypes);
    List<TestMethodType> fixedParameterizedTests = TestMethodType.fixTestCaseNames(parameterizedTests);
    List<Testcase> parametrisedTests = TestMethodType.toTestCase(fixedParameterizedTests);
    wrappers.addAll(_parameterizedTestsProcessor.processTests(parametrisedTests));

    return wrappers;
  }

  /**
   * Every collaborator is created here from the same suite definition, resolver and result file,
   * so both processors and the method checker work on one shared context.
   */
  static TestDefinitionFactory newFactory(UnitTestParserUtil parserUtil,
      TestSuiteDefinition testSuite, Testsuite suite, MethodResolver resolver, ITestResult xmlFile) {
    TestsBuilder builder = new TestsBuilder(testSuite, resolver, xmlFile);
    IMethodChecker methodChecker = new MethodChecker(parserUtil, new TestLocationUtil(), xmlFile);
    ITestProcessor parameterizedTestsProcessor = new ParameterizedTestsProcessor(testSuite, resolver, xmlFile, parserUtil);
    ITestProcessor commonTestsProcessor = new CommonTestsProcessor(builder, testSuite, xmlFile);
    return new TestDefinitionFactory(commonTestsProcessor, parameterizedTestsProcessor, methodChecker, testSuite, suite, resolver, xmlFile);
  }

  private static BigDecimal convertTimeToBigDecimal(String timeAsText) {
    // Commas are stripped before parsing, so "1,234.5" becomes 1234.5. Any other non-numeric text
    // makes the BigDecimal constructor throw NumberFormatException.
    String temp = timeAsText.replace(",", "");
    return new BigDecimal(temp);
  }

  /**
   * The first present element wins, in the order error, then failure, then skipped. A test case
   * carrying both an error and a failure is reported as ERROR with the error's details.
   */
  public static ResultDetails createDetails(Testcase testcase) {
    ResultDetails.Builder resultBuilder = ResultDetails.builder();
    Error error = testcase.getError();
    Failure failure = testcase.getFailure();
    Skipped skipped = testcase.getSkipped();
    if (error != null) {
      resultBuilder.status(Status.ERROR);
      resultBuilder.details(new Details(error.getValue(), error.getMessage(), error.getType()));
    } else if (failure != null) {
      resultBuilder.status(Status.FAILURE);
      resultBuilder.details(new Details(failure.getValue(),failure.getMessage(), failure.getType()));
    } else if(skipped != null) {
        resultBuilder.status(Status.SKIPPED);
        resultBuilder.details(new Details(skipped.getValue(), skipped.getMessage(), skipped.getType()));
    } else {
      resultBuilder.status(Status.PASSED);

    }
    // The time is parsed for every status, including PASSED, so a malformed time attribute fails
    // the whole conversion.
    resultBuilder.time(convertTimeToBigDecimal(testcase.getTime()));
    return resultBuilder.build();
  }

  public static String createUniqueId(Testcase testcase, TestLocation testFile) {
    return createUniqueId(testcase.getClassname(), getTestName(testcase), testFile);
  }

  /**
   * For an incomplete test case that has error text, the hash of that text is appended after the
   * _errid_ marker. This keeps ids distinct when several class-level errors share one name.
   * Example: name "a.B" with error text whose hashCode is 42 becomes "a.B_errid_42". The hash is
   * an int widened to long, so it may be negative.
   */
  private static String getTestName(Testcase testcase) {
    final String compositeName;
    if (TestMethodType.isIncomplete(testcase)) {
      String errorMessage = testcase.getError().getValue();
      if(errorMessage != null) {
        long errid = errorMessage.hashCode();
        compositeName = testcase.getName() + _ERRID + errid;
      } else {
        compositeName = testcase.getName();
      }
    } else {
      compositeName = testcase.getName();
    }
    return compositeName;
  }

  /**
   * Produces "project#file#class#test". With a null location the id starts with "#class". The
   * trailing test part is dropped when testName is empty or only whitespace. The input is cast to
   * IResource to reach its project, so an input of another type throws ClassCastException.
   */
  public static String createUniqueId(String testClassName, String testName, TestLocation testFile) {
    StringBuilder builder = new StringBuilder();
    if (testFile != null) {
      builder.append(((IResource) testFile.getInput()).getProject().getProjectName());
      builder.append("#");
      builder.append(testFile.getInput().getName());
    }
    builder.append("#");
    builder.append(testClassName);
    if (testName.trim().length() > 0) {
      builder.append("#");
      builder.append(testName);
    }

    return builder.toString();
  }

  /**
   * Pairs a test definition with its computed result, so the two travel together into suite
   * wrappers.
   */
  public static class TestWrapper {

    private final TestDefinition _test;

    private final ResultDetails _details;


    TestWrapper(TestDefinition test, ResultDetails details) {
      _test = test;
      _details = details;
    }

    public ResultDetails getDetails() {
      return _details;
    }

    public TestDefinition getTest() {
      return _test;
    }

    public static TestWrapper wrap(TestDefinition test, ResultDetails resultDetails) {
      return new TestWrapper(test, resultDetails);
    }

  }

}
