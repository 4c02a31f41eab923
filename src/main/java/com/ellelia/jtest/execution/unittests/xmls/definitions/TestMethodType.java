package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.common.unittests.ETestType;
import com.ellelia.jtest.common.unittests.TestMethodClassifier;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Represents the test method type based on information about given test execution results.
 */
public class TestMethodType {

  private static final String _INITIALIZATION_ERROR_TEST_CASE_NAME = "initializationError";
  final private ETestType _testType;
  final private IMethodChecker _iMethodChecker;
  private final Testcase _testCase;

  /**
   * TestMethodType constructor.
   *
   * @param iMethodChecker  method checker.
   * @param testCase        test case.
   */
  public TestMethodType(IMethodChecker iMethodChecker, Testcase testCase) {
    // The type is computed once from the name as reported. Renaming through fixTestCaseNames does
    // not reclassify.
    this._testType = TestMethodClassifier.getTestMethodType(testCase.getName(),
                                                            testCase.getClassname(),
                                                            iMethodChecker,
                                                            t -> ((ETestType) t).getTestMethodPostfixesForBuildSystems());
    this._iMethodChecker = iMethodChecker;
    this._testCase = testCase;
  }

  /**
   * Maps TestMethodType object list to Testcase object list.
   *
   * @param testMethodTypes list of TestMethodType.
   *
   * @return list of Testcase.
   */
  public static List<Testcase> toTestCase(List<TestMethodType> testMethodTypes) {
    return testMethodTypes.stream()
                          .map(TestMethodType::getTestCase)
                          .collect(Collectors.toList());
  }

  /**
   * Returns TestMethodType list with fixed test case names.
   *
   * @param testMethodTypes   list of TestMethodType.
   *
   * @return list of TestMethodType.
   */
  public static List<TestMethodType> fixTestCaseNames(List<TestMethodType> testMethodTypes) {
    // This mutates each Testcase in place and returns the same list, so the input list sees the
    // renamed cases too.
    testMethodTypes.stream()
                   .forEach(testMethodType -> {
                     Testcase testCase = testMethodType.getTestCase();
                     String sFixedTestCaseName = testMethodType.getTestType().fixName(testCase.getName());
                     testCase.setName(sFixedTestCaseName);
                   });
    return testMethodTypes;
  }

  /**
   * Classifies test methods from the Testcase list and maps to TestMethodType list.
   *
   * @param iMethodChecker  method checker.
   * @param testCases       test case list.
   *
   * @return TestMethodType object with evaluated test type and method checker.
   */
  static List<TestMethodType> classifyTestMethods(IMethodChecker iMethodChecker, List<Testcase> testCases) {
    return testCases.stream()
                    .map(testcase -> new TestMethodType(iMethodChecker, testcase))
                    .collect(Collectors.toList());
  }

  /**
   * Separates parameterized tests from all tests types.
   *
   * @param testMethodTypes  test method type list.
   *
   * @return TestMethodType list.
   */
  static List<TestMethodType> filterParameterized(List<TestMethodType> testMethodTypes) {
    // Incomplete and initializationError cases are removed before the parameterized check, so they
    // never reach the parameterized processor.
    return testMethodTypes.stream()
                          .filter(not(TestMethodType::isIncomplete))
                          .filter(not(TestMethodType::isInitializationError))
                          .filter(TestMethodType::isParameterizedTest)
                          .collect(Collectors.toList());
  }

  /**
   * Separates non-parameterized tests from all tests types.
   *
   * @param testMethodTypes  test method type list.
   *
   * @return TestMethodType list.
   */
  static List<TestMethodType> filterNonParameterized(List<TestMethodType> testMethodTypes) {
    // Only the parameterized type is checked here. Incomplete and initializationError cases of
    // other types stay in this list.
    return testMethodTypes.stream()
                          .filter(not(TestMethodType::isParameterizedTest))
                          .collect(Collectors.toList());
  }

  private boolean isParameterizedTestWithCustomName(TestMethodType testMethodType) {
    Testcase testcase = testMethodType.getTestCase();
    return !testMethodType.getMethodChecker().isMethodExistsInTestCaseClass(testcase.getClassname(), testcase.getName());
  }

  /**
   * Negates a predicate so it can be used in the stream filters above.
   */
  static <T> Predicate<T> not(Predicate<T> p) {
    return p.negate();
  }

  private static boolean isInitializationError(TestMethodType testMethodType) {
    Testcase testcase = testMethodType.getTestCase();
    // Both conditions are needed: the case must have an error, and its name must be exactly
    // "initializationError".
    if (testcase.getError() != null && _INITIALIZATION_ERROR_TEST_CASE_NAME.equals(testcase.getName())) {
      return true;
    }
    return false;
  }

  private static boolean isIncomplete(TestMethodType testCase) {
    return isIncomplete(testCase.getTestCase());
  }

  /**
   * A case is incomplete when it has an error and its class name equals its test name. A null
   * class name never qualifies.
   */
  static boolean isIncomplete(Testcase testcase) {
    if (testcase.getError() == null) {
      return false;
    }
    return testcase.getClassname() != null ? testcase.getClassname().equals(testcase.getName()) : false;
  }

  private static boolean isParameterizedTest(TestMethodType testCase) {
    return testCase.getTestType().isParametrizedTest();
  }

  /**
   * Returns test type.
   *
   * @return ETestType.
   */
  public ETestType getTestType() {
    return _testType;
  }

  /**
   * Returns test case.
   *
   * @return test case.
   */
  public Testcase getTestCase() {
    return _testCase;
  }

  /**
   * Returns method checker.
   *
   * @return method checker.
   */
  public IMethodChecker getMethodChecker() {
    return _iMethodChecker;
  }

}
