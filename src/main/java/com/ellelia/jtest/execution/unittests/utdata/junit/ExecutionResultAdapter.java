/*
 * Wraps an execution result and forwards every call to it unchanged, except that a test held as a
 * TestDefinitionEvent is handed out wrapped in a TestArtifactAdapter. Callers thus see an ITest
 * view of definition events, including their parent suites as TestSuiteAdapter objects. Status,
 * timings, details and attributes come straight from the wrapped result. Two adapters are equal
 * when their wrapped results are equal.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;

import java.util.Objects;
import java.util.Set;

public class ExecutionResultAdapter implements IExecutionResult{

    private final IExecutionResult _result;

    public ExecutionResultAdapter(IExecutionResult result){
        _result = result;
    }

    @Override
    public String getAnalyzerId() {
        return _result.getAnalyzerId();
    }

    @Override
    public ITestArtifact getTest() {
        // A new adapter is built on each call, so repeated calls return distinct objects around
        // the same event; other artifact types, and null, pass through as they are.
        ITestArtifact test = _result.getTest();
        if (test instanceof TestDefinitionEvent) {
            return new TestArtifactAdapter((TestDefinitionEvent) test);
        }
        return test;
    }

    @Override
    public String getTestCaseId() {
        return _result.getTestCaseId();
    }

    @Override
    public String getTestCaseName() {
        return _result.getTestCaseName();
    }

    @Override
    public ITestCaseDetail[] getDetails() {
        return _result.getDetails();
    }

    @Override
    public Set<String> getProperties() {
        return _result.getProperties();
    }

    @Override
    public Status getStatus() {
        return _result.getStatus();
    }

    @Override
    public Long getStartTime() {
        return _result.getStartTime();
    }

    @Override
    public Long getExecutionTime() {
        return _result.getExecutionTime();
    }

    @Override
    public void addAttribute(String sName, String sValue) {
        _result.addAttribute(sName, sValue);
    }

    @Override
    public Set<String> getAttributeNames() {
        return _result.getAttributeNames();
    }

    @Override
    public String getAttribute(String sName) {
        return _result.getAttribute(sName);
    }

    @Override
    public String getMessage() {
        return _result.getMessage();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExecutionResultAdapter that = (ExecutionResultAdapter) o;
        // Equality and the hash rest only on the wrapped result, so two adapters over equal
        // results collapse into one entry in a hash set.
        return Objects.equals(_result, that._result);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_result);
    }
}
