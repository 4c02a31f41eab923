/*
 * Builds the suite wrappers for one parameterized test. It gives the test name and ID part to
 * TestsBuilder.buildParametrized, places the resulting tests directly under the parent suite, and
 * groups them with createSuiteWrapper for the XML file.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;

import java.util.Collection;
import java.util.List;

class ParameterizedSuiteBuilder
{
    private final String _sTestName;
    private final String _idTestPartName;
    private final List<Testsuite.Testcase> _tests;
    private final TestSuiteDefinition _parent;
    private final MethodResolver _resolver;
    private final ITestResult _xmlFile;

    ParameterizedSuiteBuilder(String testName, String idTestPartName, List<Testsuite.Testcase> testCases, TestSuiteDefinition parent, MethodResolver resolver, ITestResult xmlFile)
    {
        this._sTestName = testName;
        this._idTestPartName = idTestPartName;
        this._tests = testCases;
        this._parent = parent;
        this._resolver = resolver;
        this._xmlFile = xmlFile;
    }

    Collection<TestSuiteDefinitionFactory.SuiteWrapper> build()
    {
        // No new suite is created; the parameterized tests are attached to the parent itself.
        TestSuiteDefinition suite = _parent;
        List<TestDefinitionFactory.TestWrapper> tests = buildTests(suite);

        return TestSuiteDefinitionFactory.SuiteWrapper.createSuiteWrapper(tests, suite, _xmlFile);
    }

    private List<TestDefinitionFactory.TestWrapper> buildTests(TestSuiteDefinition suite)
    {
        // Each call creates a fresh TestsBuilder, bound to the same suite, resolver and XML file.
        return new TestsBuilder(suite, _resolver, _xmlFile).buildParametrized(_tests, _sTestName, _idTestPartName);
    }
}
