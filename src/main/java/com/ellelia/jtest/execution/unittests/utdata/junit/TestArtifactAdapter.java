/*
 * Presents a TestDefinitionEvent as an ITest with attributes, forwarding id, name, author and
 * attributes to the event. Only the location and the parent suite are changed: the location is
 * turned into its source form and the parent suite is wrapped in a TestSuiteAdapter.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.execution.unittests.common.IAttributableTestArtifact;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.HashMap;
import java.util.Set;

public class TestArtifactAdapter implements ITest, IAttributableTestArtifact{

    private final TestDefinitionEvent _event;

    public TestArtifactAdapter(TestDefinitionEvent event){
        _event = event;
    }

    @Override
    public String getId() {
        return _event.getId();
    }

    @Override
    public String getName() {
        return _event.getName();
    }

    public String getAuthor() {
        return _event.getAuthor();
    }

    @Override
    public ITestLocation getTestLocation() {
        // Expects the event to have a location; it is converted again on every call.
        return _event.getTestLocation().asSourceLocation();
    }

    @Override
    public ITestSuite getParentSuite() {
        // The parent must be a TestSuite for the cast to succeed; a fresh adapter is made on each
        // call, and a missing parent gives null.
        return _event.getParentSuite() != null ? new TestSuiteAdapter((TestSuite) _event.getParentSuite()) : null;
    }

    @Override
    public HashMap<String, String> getAttributes() {
        return _event.getAttributes();
    }

    @Override
    public void addAttribute(String sName, String sValue) {
        _event.addAttribute(sName, sValue);
    }

    @Override
    public Set<String> getAttributeNames() {
        return _event.getAttributeNames();
    }

    @Override
    public String getAttribute(String sName) {
        return _event.getAttribute(sName);
    }
}
