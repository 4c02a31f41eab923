/*
 * Strategy that turns the testcases of a parsed suite into suite wrappers.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;

import java.util.List;

public interface ITestProcessor
{
    List<TestSuiteDefinitionFactory.SuiteWrapper> processTests(List<Testsuite.Testcase> testcases);
}
