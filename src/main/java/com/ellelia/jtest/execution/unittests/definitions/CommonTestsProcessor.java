/*
 * Handles test cases that need no grouping: all of them go through the shared TestsBuilder, and
 * the definitions it returns are wrapped as suites under the root suite of the given result file.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;

import java.util.List;

class CommonTestsProcessor implements ITestProcessor {
  private final TestsBuilder _testsBuilder;
  private final TestSuiteDefinition _root;
  private final ITestResult _xmlFile;

  public CommonTestsProcessor(TestsBuilder testsBuilder, TestSuiteDefinition root, ITestResult xmlFile) {
    this._testsBuilder = testsBuilder;
    this._root = root;
    this._xmlFile = xmlFile;
  }

  @Override
  public List<TestSuiteDefinitionFactory.SuiteWrapper> processTests(List<Testsuite.Testcase> tests) {
    List<TestDefinitionFactory.TestWrapper> testDefinitions = _testsBuilder.build(tests);
    return TestSuiteDefinitionFactory.SuiteWrapper.createSuiteWrapper(testDefinitions, _root, _xmlFile);
  }
}
