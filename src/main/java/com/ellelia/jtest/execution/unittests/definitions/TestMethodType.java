/*
 * Wraps one Testcase together with the test type that TestMethodClassifier assigns to it. The
 * static helpers form a stream pipeline: classifyTestMethods wraps every case, and the filter
 * methods split the wrappers into parameterized and non-parameterized groups. fixTestCaseNames
 * then rewrites names through the type, and toTestCase unwraps the cases again. Two predicates
 * mark class-level failures. An incomplete case has an error and a name equal to its class name.
 * An initialization error has an error and the name "initializationError".
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.common.unittests.ETestType;
import com.ellelia.jtest.common.unittests.TestMethodClassifier;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TestMethodType {

  private static final String _INITIALIZATION_ERROR_TEST_CASE_NAME = "initializationError";
  private final ETestType _testType;
  private final IMethodChecker _iMethodChecker;
  private final Testcase _testCase;

  /**
   * The classification runs once here, from the name and class name at construction time. Later
   * renames by fixTestCaseNames do not reclassify the case.
   */
  public TestMethodType(IMethodChecker methodChecker, Testcase testCase) {
    this._testType = TestMethodClassifier.getTestMethodType(testCase.getName(), testCase.getClassname(),
        methodChecker, ETestType::getTestMethodPostfixesForBuildSystems);
    this._iMethodChecker = methodChecker;
    _testCase = testCase;
  }

  public static List<Testcase> toTestCase(final List<TestMethodType> nonParameterizedTests) {
    return nonParameterizedTests.stream().map(TestMethodType::getTestCase).collect(Collectors.toList());
  }

  /**
   * Mutates each Testcase in place and returns the same list instance rather than a copy.
   */
  public static List<TestMethodType> fixTestCaseNames(List<TestMethodType> tests) {

    tests.stream().forEach(tmt -> {
      Testcase testcase = tmt.getTestCase();
      testcase.setName(tmt.getTestType().fixName(testcase.getName()));
    });

    return tests;
  }

  static List<TestMethodType> classifyTestMethods(final IMethodChecker methodChecker,
      List<Testcase> testcase) {
    return testcase.stream().map(testcase1 -> new TestMethodType(methodChecker, testcase1))
        .collect(Collectors.toList());
  }

  /**
   * Incomplete cases and initialization errors are removed before the parameterized check. A
   * parameterized case that is also incomplete or an initialization error therefore lands in
   * neither this list nor filterNonParameterized's list.
   */
  static List<TestMethodType> filterParameterized(List<TestMethodType> testMethodTypes) {
    return testMethodTypes.stream()
        .filter(not(TestMethodType::isIncomplete))
        .filter(not(TestMethodType::isInitializationError))
        .filter(TestMethodType::isParameterizedTest)
        .collect(Collectors.toList());
  }

  /**
   * Keeps every case whose type is not parameterized, including incomplete cases and
   * initialization errors.
   */
  static List<TestMethodType> filterNonParameterized(List<TestMethodType> testMethodTypes) {
    return testMethodTypes.stream()
        .filter(not(TestMethodType::isParameterizedTest))
        .collect(Collectors.toList());
  }

  private boolean isParameterizedTestWithCustomName(TestMethodType testMethodType) {
    Testcase testCase = testMethodType.getTestCase();
    return !testMethodType.getMethodChecker().isMethodExistsInTestCaseClass(testCase.getClassname(),
        testCase.getName());
  }

  static <T> Predicate<T> not(Predicate<T> t) {
    return t.negate();
  }

  private static boolean isInitializationError(TestMethodType testMethodType) {
    Testcase testCase = testMethodType.getTestCase();
    if(testCase.getError() != null && _INITIALIZATION_ERROR_TEST_CASE_NAME.equals(testCase.getName())) {
      return true;
    }
    return false;
  }

  private static boolean isIncomplete(TestMethodType rawTest) {
    return isIncomplete(rawTest.getTestCase());
  }



  /**
   * Example: class "a.B" with test name "a.B" and an error element is incomplete, while the same
   * names without an error are not. A null class name always yields false.
   */
  static boolean isIncomplete(Testcase testcase) {
    if (testcase.getError() == null) {
      return false;
    }
    return testcase.getClassname() != null ? testcase.getClassname().equals(testcase.getName()) : false;
  }

  private static boolean isParameterizedTest(TestMethodType testQualifier) {
    return testQualifier.getTestType().isParametrizedTest();
  }


  public ETestType getTestType() {
    return _testType;
  }

  public Testcase getTestCase() {
    return _testCase;
  }

  public IMethodChecker getMethodChecker() {
    return _iMethodChecker;
  }

}
