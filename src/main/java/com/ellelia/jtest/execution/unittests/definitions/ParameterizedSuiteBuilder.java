/*
 * Builds the tests of one parameterized method group. They are attached directly to the parent
 * suite, with no nested suite per method, and then wrapped for reporting with the result file. The
 * display name and the id name part are passed on to TestsBuilder.buildParametrized, together with
 * every test case of the group.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;

import java.util.Collection;
import java.util.List;

class ParameterizedSuiteBuilder {
  private final String _sTestName;
  private final List<Testsuite.Testcase> _tests;
  private final TestSuiteDefinition _parent;
  private final MethodResolver _resolver;
  private final ITestResult _xmlFile;
  private final String _idTestPartName;

  ParameterizedSuiteBuilder(String testName, String idTestPartName, List<Testsuite.Testcase> tests, TestSuiteDefinition parent, MethodResolver resolver, ITestResult xmlFile) {
    super();
    this._sTestName = testName;
    this._idTestPartName = idTestPartName;
    this._tests = tests;
    this._parent = parent;
    this._resolver = resolver;
    this._xmlFile = xmlFile;
  }

  Collection<TestSuiteDefinitionFactory.SuiteWrapper> build() {
    // The parent itself is used as the suite, so grouped tests appear as siblings of tests from
    // other groups.
    TestSuiteDefinition testSuite = _parent;
    List<TestDefinitionFactory.TestWrapper> testDefinitions = buildTests(testSuite);
    return TestSuiteDefinitionFactory.SuiteWrapper.createSuiteWrapper(testDefinitions, testSuite, _xmlFile);
  }

  private List<TestDefinitionFactory.TestWrapper> buildTests(TestSuiteDefinition testSuite) {
    // A new builder is made for each build, bound to the parent suite, the resolver and the result
    // file.
    TestsBuilder testsBuilder = new TestsBuilder(testSuite, _resolver, _xmlFile);
    return testsBuilder.buildParametrized(_tests, _sTestName, _idTestPartName);
  }
}
