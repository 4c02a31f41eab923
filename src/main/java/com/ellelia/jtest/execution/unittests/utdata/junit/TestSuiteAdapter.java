/*
 * Presents a TestSuite as an ITestSuite, passing id, name, author and attributes straight through.
 * Its tests are exposed as TestArtifactAdapter objects and its parent as another TestSuiteAdapter.
 * Walking up or down the tree from here therefore yields adapted objects, built fresh on each
 * call.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public class TestSuiteAdapter implements ITestSuite {

    private final TestSuite _testSuite;

    public TestSuiteAdapter(TestSuite testSuite){
        _testSuite = testSuite;
    }

    @Override
    public ITestArtifact[] getTests() {
        // Null entries are dropped, so the result can be shorter than the suite's own test array.
        return Arrays.stream(_testSuite.getTests())
                     .filter(Objects::nonNull)
                     .map(TestArtifactAdapter::new)
                     .toArray(ITestArtifact[]::new);
    }

    @Override
    public String getId() {
        return _testSuite.getId();
    }

    @Override
    public String getName() {
        return _testSuite.getName();
    }

    public String getAuthor() {
        return _testSuite.getAuthor();
    }

    @Override
    public ITestLocation getTestLocation() {
        ITestLocation testLocation = _testSuite.getTestLocation();
        // Only TestLocation values are converted to their source form; any other implementation,
        // or null, is returned unchanged.
        if (testLocation instanceof TestLocation) {
            return ((TestLocation) testLocation).asSourceLocation();
        }
        return testLocation;
    }

    @Override
    public ITestSuite getParentSuite() {
        // The parent must be a TestSuite for the cast to succeed; a root suite yields null.
        return _testSuite.getParentSuite() != null ? new TestSuiteAdapter((TestSuite) _testSuite.getParentSuite()) : null;
    }

    public void addAttribute(String sName, String sValue) {
        _testSuite.addAttribute(sName, sValue);
    }

    public Set<String> getAttributeNames() {
        return _testSuite.getAttributeNames();
    }

    public String getAttribute(String sName) {
        return _testSuite.getAttribute(sName);
    }
}
