/*
 * Groups JUnit test cases by their base method name, so that the parameter runs of one method are
 * built together. The base name comes from the id creator service when one is available, otherwise
 * from the test case name. Each group goes to a ParameterizedSuiteBuilder under the root suite,
 * and all groups' wrappers are concatenated. Groups live in a HashMap, so the output order of
 * groups does not follow the input order.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ParameterizedTestsProcessor implements ITestProcessor {

  private final TestSuiteDefinition _root;
  private final MethodResolver _resolver;
  private final ITestResult _xmlFile;
  private final UnitTestParserUtil _parserUtil;
  private final IIDCreatorService _service;

  public ParameterizedTestsProcessor(TestSuiteDefinition root, MethodResolver _resolver, ITestResult xmlFile, UnitTestParserUtil parserUtil) {
    this._root = root;
    this._resolver = _resolver;
    this._xmlFile = xmlFile;
    this._parserUtil = parserUtil;
    // The service lookup may yield null; toBaseMethodName then falls back to the raw test case
    // name.
    this._service = ServiceUtil.getService(IIDCreatorService.class, _parserUtil.getContext());
  }

  @Override
  public List<TestSuiteDefinitionFactory.SuiteWrapper> processTests(List<Testsuite.Testcase> tests) {
    Map<TestTestCaseKey, List<Testsuite.Testcase>> groups = groupByTest(tests);
    List<TestSuiteDefinitionFactory.SuiteWrapper> parameterizedSuites = new ArrayList<>();
    for (final Map.Entry<TestTestCaseKey, List<Testsuite.Testcase>> entry : groups.entrySet()) {
      parameterizedSuites.addAll(constructParameterized(entry.getKey(), entry.getValue()));
    }
    return parameterizedSuites;
  }

  protected Collection<TestSuiteDefinitionFactory.SuiteWrapper> constructParameterized(TestTestCaseKey test, List<Testsuite.Testcase> testcases) {
    return new ParameterizedSuiteBuilder(getTestName(test),
        getIdPartName(test),
        testcases,
        _root,
        _resolver,
        _xmlFile).build();
  }

  private Map<TestTestCaseKey, List<Testsuite.Testcase>> groupByTest(List<Testsuite.Testcase> tests) {
    Map<TestTestCaseKey, List<Testsuite.Testcase>> groups = new HashMap<>();
    for (final Testsuite.Testcase testcase : tests) {
      // Test cases with equal base names, including null names, end up in the same list, in input
      // order.
      String baseMethodName = toBaseMethodName(testcase);
      TestTestCaseKey key = new TestTestCaseKey(baseMethodName);
      List<Testsuite.Testcase> testcases = groups.get(key);
      if (testcases == null) {
        testcases = new ArrayList<>();
        groups.put(key, testcases);
      }
      testcases.add(testcase);
    }
    return groups;
  }

  protected String toBaseMethodName(Testsuite.Testcase testcase) {
    // Falls back to the raw test case name when there is no service, or when the service or the
    // TestType returns null.
    return Optional.ofNullable(_service)
            .map(s -> s.toBaseTestName(_xmlFile, testcase.getClassname(), testcase.getName()))
            .map(IIDCreatorService.TestType::getTestMethodName)
            .orElseGet(() -> testcase.getName());
  }

  String getTestName(TestTestCaseKey key) {
    // With no method name, the simple class name of the root suite is used; for example, root
    // "pkg.FooTest" gives "FooTest".
    if (key.isTestNameValid()) {
      return key.testName;
    } else {
      return extractClassName(_root.getName());
    }
  }

  String getIdPartName(TestTestCaseKey key) {
    if (key.isTestNameValid()) {
      return key.testName;
    } else {
      // Without a method name, the literal "test" is used as the id name part.
      return "test";
    }
  }

  private String extractClassName(String name) {
    int i = name.lastIndexOf('.');
    // A dot that is missing or comes last leaves the name as it is; "pkg.Foo." is returned whole.
    if (i >= 0 && i < name.length() - 1) {
      return name.substring(i + 1);
    }
    return name;
  }

  /**
   * Grouping key whose equality and hash use only the base test name and handle null, so a null
   * name is a valid key of its own.
   */
  static class TestTestCaseKey {
    private final String testName;

    TestTestCaseKey(String testName) {
      super();
      this.testName = testName;
    }

    String getTestName() {
      if (isTestNameValid()) {
        return testName;
      }

      // Null names are reported as the empty string.
      return ""; //$NON-NLS-1$
    }

    boolean isTestNameValid() {
      if (testName != null) {
        return true;
      }

      return false;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // A null name hashes to 31, the prime times the initial 1.
      result = prime * result + ((testName == null) ? 0 : testName.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      TestTestCaseKey other = (TestTestCaseKey) obj;
      if (testName == null) {
        if (other.testName != null) {
          return false;
        }
      } else if (!testName.equals(other.testName)) {
        return false;
      }
      return true;
    }
  }
}
