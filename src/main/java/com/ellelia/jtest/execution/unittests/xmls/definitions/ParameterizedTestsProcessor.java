/*
 * Groups parameterized test cases from a unit test report by their base method name and builds the
 * suite wrappers for each group. The base name comes from an IIDCreatorService looked up once from
 * the parser util's context. When that service is absent, or yields no test type or method name,
 * the case's own name is used instead. Each group goes to a ParameterizedSuiteBuilder with a
 * display name and an id part. A group whose key name is null takes the simple name of the root
 * suite for display and "test" for the id.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestSuiteDefinitionFactory.SuiteWrapper;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Processor for parameterized tests.
 */
public class ParameterizedTestsProcessor implements ITestProcessor {
  private final TestSuiteDefinition _root;
  private final MethodResolver _resolver;
  private final ITestResult _xmlFile;
  private final UnitTestParserUtil _parserUtil;
  private final IIDCreatorService _service;

  /**
   * @param root        root suite
   * @param resolver    resolver
   * @param xmlFile     xml file with test
   * @param parserUtil  parser util
   */
  public ParameterizedTestsProcessor(TestSuiteDefinition root,
                                     MethodResolver resolver,
                                     ITestResult xmlFile,
                                     UnitTestParserUtil parserUtil) {
    _root = root;
    _resolver = resolver;
    _xmlFile = xmlFile;
    _parserUtil = parserUtil;
    // May be null; toBaseMethodName falls back to the raw case name in that case, so construction
    // does not fail when no service is registered.
    _service = ServiceUtil.getService(IIDCreatorService.class, _parserUtil.getContext());
  }

  @Override
  public List<SuiteWrapper> processTests(List<Testcase> testcases) {
    // Groups are held in a HashMap, so the order of the returned suites does not follow the order
    // of the input cases.
    Map<TestTestCaseKey, List<Testcase>> mapping = groupByTest(testcases);
    List<SuiteWrapper> suites = new ArrayList<>();
    for (Map.Entry<TestTestCaseKey, List<Testcase>> suite : mapping.entrySet()) {
      // One group can produce several wrappers; all of them are flattened into a single list.
      suites.addAll(constructParameterized(suite.getKey(), suite.getValue()));
    }
    return suites;
  }

  protected Collection<SuiteWrapper> constructParameterized(TestTestCaseKey key,
                                                            List<Testcase> testCases) {
    return new ParameterizedSuiteBuilder(getTestName(key),
                                         getIdPartName(key),
                                         testCases,
                                         _root,
                                         _resolver,
                                         _xmlFile).build();
  }

  private Map<TestTestCaseKey, List<Testcase>> groupByTest(List<Testcase> parameterized) {
    Map<TestTestCaseKey, List<Testcase>> mappings = new HashMap<>();
    for (Testcase test : parameterized) {
      String sBaseName = toBaseMethodName(test);
      // Keys compare only by name, so every case whose base name resolves to, say, "testAdd" lands
      // in the same list. A null base name forms its own group.
      TestTestCaseKey key = new TestTestCaseKey(sBaseName);
      List<Testcase> list = mappings.get(key);
      if (list == null) {
        list = new ArrayList<>();
        mappings.put(key, list);
      }
      list.add(test);
    }
    return mappings;
  }

  /**
   * created base method name with extracting param part of parametrized method
   *
   * @param testcase test case
   * @return base name (without param part)
   */
  protected String toBaseMethodName(Testcase testcase) {
    // Each step of the Optional chain can end it early: no service, a null TestType or a null
    // method name all lead to testcase.getName().
    return Optional.ofNullable(_service)
                   .map(service -> service.toBaseTestName(_xmlFile, testcase.getClassname(), testcase.getName()))
                   .map(IIDCreatorService.TestType::getTestMethodName)
                   .orElseGet(testcase::getName);
  }

  String getTestName(TestTestCaseKey key) {
    // Example: a null key with root name "com.acme.FooTest" gives "FooTest".
    return !key.isTestNameValid() ? extractClassName(_root.getName()) : key.testName;
  }

  String getIdPartName(TestTestCaseKey key) {
    return key.isTestNameValid() ? key.testName : "test";
  }

  private String extractClassName(String sFQName) {
    int lastIndexOf = sFQName.lastIndexOf('.');
    // The second check keeps a trailing dot from producing an empty name. "a.b." and a name with
    // no dot are both returned unchanged.
    if (lastIndexOf >= 0 && lastIndexOf < sFQName.length() - 1) {
      return sFQName.substring(lastIndexOf + 1);
    }
    return sFQName;
  }

  /**
   * Map key around a possibly null base name; equals and hashCode treat null as a regular value so
   * null-named cases still group together.
   */
  static class TestTestCaseKey {
    private final String testName;

    TestTestCaseKey(String testName) {
      this.testName = testName;
    }

    String getTestName() {
      // Returns "" rather than null when no name is set.
      return isTestNameValid() ? testName : "";
    }

    boolean isTestNameValid() {
      if (testName != null) {
        return true;
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // A null name hashes to 31 (31 * 1 + 0); otherwise the result is 31 plus the name's hash.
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
