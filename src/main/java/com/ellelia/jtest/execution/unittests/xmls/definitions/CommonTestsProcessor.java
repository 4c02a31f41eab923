/*
 * Turns a list of parsed testcases into suite wrappers. TestsBuilder first creates the test
 * wrappers, then createSuiteWrapper groups them under the fixed root suite and XML file given at
 * construction.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;

import java.util.List;

class CommonTestsProcessor implements ITestProcessor
{
    private final TestsBuilder _testsBuilder;
    private final TestSuiteDefinition _root;
    private final ITestResult _xmlFile;

    public CommonTestsProcessor(TestsBuilder testsBuilder, TestSuiteDefinition root, ITestResult xmlFile)
    {
        super();
        this._testsBuilder = testsBuilder;
        this._root = root;
        this._xmlFile = xmlFile;
    }

    @Override
    public List<TestSuiteDefinitionFactory.SuiteWrapper> processTests(List<Testsuite.Testcase> testcases)
    {
        List<TestDefinitionFactory.TestWrapper> testWrappers = _testsBuilder.build(testcases);
        return TestSuiteDefinitionFactory.SuiteWrapper.createSuiteWrapper(testWrappers, _root, _xmlFile);
    }

}
