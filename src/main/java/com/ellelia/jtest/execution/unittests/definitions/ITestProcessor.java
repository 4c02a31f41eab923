/*
 * Strategy that turns parsed JUnit test cases into suite wrappers ready for reporting.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;

import java.util.List;

public interface ITestProcessor {
  List<TestSuiteDefinitionFactory.SuiteWrapper> processTests(List<Testsuite.Testcase> tests);
}
