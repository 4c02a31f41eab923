/*
 * A node in a suite tree: it holds its test definitions, an optional parent suite, a name, an own
 * id, a location and string attributes. The public id is the chain of ancestor ids joined with
 * "|+|". Equality and hashing use the raw own id plus the name and the parent, so two suites are
 * equal only if their parent chains are equal as well.
 */
package com.ellelia.jtest.execution.unittests.utdata.definitions;

import com.ellelia.jtest.execution.unittests.common.IAttributableTestArtifact;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

public class TestSuite implements ITestSuite, IAttributableTestArtifact  {

    private Collection<TestDefinitionEvent> _tests = new ArrayList<>();
    private ITestSuite _parent;
    private String _sName;
    private String       _sId;
    private ITestLocation _location;
    private final HashMap<String, String> _hAttributes =
            new HashMap<String, String>();


    @Override
    public TestDefinitionEvent[] getTests() {
        // Copies the tests into a new array, so changes to the array do not reach the suite.
        return _tests.toArray(new TestDefinitionEvent[0]);
    }


    @Override
    public String getId() {
        ITestSuite parentSuite = getParentSuite();
        if(parentSuite != null) {
            // For example, a parent with qualified id "A" and an own id "B" give "A|+|B"; a root
            // suite yields its own id alone.
            return String.join("|+|", getParentSuite().getId(), _sId);
        } else {
            return String.join("|+|",_sId);
        }

    }


    @Override
    public String getName() {
        return  _sName;
    }


    public String getAuthor() {
        return null;
    }


    @Override
    public ITestLocation getTestLocation() {
        return _location;
    }


    @Override
    public ITestSuite getParentSuite() {
        return  _parent;
    }


    @Override
    public HashMap<String, String> getAttributes() {
        return _hAttributes;
    }


    /**
     * Keeps the given collection by reference, so a later addTest adds to the caller's collection.
     */
    public void setTests(Collection<TestDefinitionEvent> tests) {
        _tests = tests;
    }

    public void setParent(ITestSuite parent) {
        _parent = parent;
    }

    public void setName(String sName) {
        _sName = sName;
    }

    public void setId(String sId) {
        _sId = sId;
    }

    public void setLocation(ITestLocation location) {
        _location = location;
    }

    public void addTest(TestDefinitionEvent test) {
        _tests.add(test);
    }

    public int numberOfParents() {
        ITestSuite parentSuite = getParentSuite();
        int counter = 0;
        while (parentSuite != null) {
            counter++;
            parentSuite = parentSuite.getParentSuite();
        }
        return counter;
    }

    /**
     * Compares only the unqualified own ids, so suites under different parents can match; this
     * suite's id must be non-null.
     */
    public boolean isIdEqualTo(TestSuite suite) {
        return this._sId.equals(suite._sId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TestSuite testSuite = (TestSuite) o;
        // Name and id are dereferenced directly, so both must be non-null on this side.
        return Objects.equals(_location, testSuite._location) &&
                _sName.equals(testSuite._sName) &&
                _sId.equals(testSuite._sId) &&
                Objects.equals(_parent, testSuite._parent);

    }

    @Override
    public int hashCode() {
        // Leaves out the location that equals also checks; equal suites still hash alike.
        return Objects.hash( _parent, _sName, _sId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TestSuite{");
        // Prints the qualified id from getId, not the raw _sId.
        sb.append("_sId='").append(getId()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
