/*
 * Holds the shared state of a test event: id, name, class name, parent suite, location, start and
 * end times, result status, string attributes and details. The id is qualified by every enclosing
 * suite's id, joined with "|+|". The lifecycle checks (canBeSetAsFinished, canBeUpdated,
 * getStatus(TestEvent)) read this object's own times and attributes when the event is not a
 * test-case event. For a test-case event they read the matching TestCaseDefinition, found with
 * UTResultsSupplier.findTestCase, and they do so only when this object is a TestDefinitionEvent.
 * Subclasses supply the child definitions.
 */
package com.ellelia.jtest.execution.unittests.utdata.definitions;

import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.execution.unittests.common.IAttributableTestArtifact;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.utdata.results.UTResultsSupplier;
import com.ellelia.jtest.execution.unittests.utils.TENUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractEvent implements ITest, IAttributableTestArtifact {


    protected String           _sId;
    protected String           _sName;
    protected ITestSuite       _parentSuite;
    protected TestLocation     _testLocation;
    protected String           _sAuthor;
    protected String           _sClassName;
    /**
     * A value of 0 means "not started"; canBeRemoved and the time checks test for exactly 0.
     */
    private long         _startTime;

    private long _endTime;
    private Long _uniqueId;
    private IExecutionResult.Status _status;

    /**
     * Returned as is by getAttributes, so callers change this map in place; the open and closed
     * markers are stored here under EVENT_STATUS.
     */
    private final HashMap<String, String> _hAttributes = new HashMap<String, String>();
    public static final String EVENT_STATUS = "EVENT_STATUS";
    public static final String OPEN_STATUS = "OPEN_STATUS";
    public static final String CLOSED_STATUS = "CLOSED_STATUS";
    /**
     * Used as the id of the TestCaseDefinition.ALREADY_PROCESSED marker.
     */
    public static final String ALREADY_PROCESSED_ID = "ALREADY_PROCESSED";

    private List<ITestCaseDetail> _details = new ArrayList<>();

    @Override
    public String getId() {
       // Builds the id recursively through each parent's getId; for example, a parent with
       // qualified id "P" and an own id "m" give "P|+|m".
       if(getParentSuite() != null) {
           return getParentSuite().getId() + "|+|" + _sId;
       } else {
           return _sId;
       }
    }

    @Override
    public String getName() {
        return _sName;
    }

    private String methodParameterTypes = "";

    public String getMethodParameterTypes() {
        return methodParameterTypes;
    }

    public String getAuthor() {
        return null;
    }


    @Override
    public TestLocation getTestLocation() {
        return _testLocation;
    }

    @Override
    public ITestSuite getParentSuite() {
        return _parentSuite;
    }

    @Override
    public HashMap<String, String> getAttributes() {
        return _hAttributes;
    }

    public Long getUniqueId() {
        return _uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        _uniqueId = uniqueId;
    }

    public IExecutionResult.Status getStatus() { return _status; }

    public void setStatus(IExecutionResult.Status status) { _status = status; }

    public void setId(String sId) {
        _sId = sId;
    }

    public String getClassName() {
        return _sClassName;
    }

    public long getStartTime() {
        return _startTime;
    }


    public long getEndTime() {
        return _endTime;
    }

    public void setClassName(String sClassName) {
        _sClassName = sClassName;
    }

    public void setName(String sName) {
        _sName = sName;
    }

    public void setMethodParameterTypes(String methodParameterTypes) {
        this.methodParameterTypes = methodParameterTypes;
    }

    public void setAuthor(String sAuthor) {
        _sAuthor = sAuthor;
    }

    public void setParentSuite(ITestSuite parentSuite) {
        _parentSuite = parentSuite;
    }

    public void setTestLocation(TestLocation testLocation) {
        _testLocation = testLocation;
    }

    public void setStartTime(long startTime) {
        _startTime = startTime;
    }



    public void setEndTime(long endTime) {
        _endTime = endTime;
    }

    /**
     * Walks parent links to the root: 0 with no parent, 2 for a suite inside a suite.
     */
    public int countParentSuites() {
        ITestSuite parentSuite = getParentSuite();
        int counter = 0;
        while (parentSuite != null) {
            counter++;
            parentSuite = parentSuite.getParentSuite();
        }
        return counter;
    }

    /**
     * Started but not yet finished.
     */
    public boolean canBeSetAsFinished(TestEvent event) {
        // True only when a start time is set and no end time is set. For a test-case event whose
        // test case is not found, the start check passes but the end check reports "already set",
        // so the result is false.
        if(isStartTimeNotSet(event).get() == true) return false;

        if(isEndTimeNotSet(event).get() == false) return false;

        return true;
    }

    /**
     * With no children, the event can be removed only if it never started. With children, one
     * child whose start time is 0 is enough, whatever the other children hold.
     */
    public boolean canBeRemoved() {
        List<? extends AbstractEvent> testCaseDefinitions = getTestCaseDefinitions();
        if(testCaseDefinitions.isEmpty()) {
            if(getStartTime() == 0) {
                return true;
            } else {
                return false;
            }
        }
        for (AbstractEvent testCaseDefinition : testCaseDefinitions) {
            if(testCaseDefinition.getStartTime() == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * For a test-case event on a TestDefinitionEvent, a false start flag means either the test
     * case is already started or it is absent. The update is then allowed only if the test case is
     * absent.
     */
    public boolean canBeUpdated(TestEvent event) {
        AtomicReference<Boolean> toUpdate = isStartTimeNotSet(event);
        if(toUpdate.get() == false && TENUtil.isTestCaseEvent(event) && this instanceof TestDefinitionEvent) {
            Optional<TestCaseDefinition> testCase = UTResultsSupplier.findTestCase((TestDefinitionEvent) this, event);
            if(testCase.isPresent() == false) {
                return true;
            } else {
                return false;
            }
        } else {
            // On the other path, a status that is already set blocks the update even when no start
            // time is recorded.
            if(getStatus() != null) {
                toUpdate.set(false);
            }
            return toUpdate.get();
        }
    }

    /**
     * The AtomicReference is only a mutable Boolean holder. It stays false when this is not a
     * TestDefinitionEvent or no matching test case exists.
     */
    private AtomicReference<Boolean> isStartTimeNotSet(TestEvent event) {
        AtomicReference<Boolean> result = new AtomicReference<>(false);
        if(TENUtil.isTestCaseEvent(event)) {
            if(this instanceof TestDefinitionEvent) {
                Optional<TestCaseDefinition> testCase = UTResultsSupplier.findTestCase((TestDefinitionEvent) this, event);
                if(testCase.isPresent() && testCase.get().getStartTime() == 0) {
                    result.set(true);
                }
            }
        } else {
            if(getStartTime() == 0) {
                result.set(true);
            }
        }
        return result;
    }

    /**
     * Mirrors isStartTimeNotSet but tests the end time, so an absent test case also yields false
     * here.
     */
    private AtomicReference<Boolean> isEndTimeNotSet(TestEvent event) {
        AtomicReference<Boolean> result = new AtomicReference<>(false);
        if(TENUtil.isTestCaseEvent(event)) {
            if(this instanceof TestDefinitionEvent) {
                Optional<TestCaseDefinition> testCase = UTResultsSupplier.findTestCase((TestDefinitionEvent) this, event);
                if(testCase.isPresent() && (testCase.get().getEndTime() == 0)) {
                    result.set(true);
                }
            }
        } else {
            if(getEndTime() == 0) {
                result.set(true);
            }
        }
        return result;
    }

    /**
     * Overwrites any earlier EVENT_STATUS value; setClosed does the same with CLOSED_STATUS.
     */
    public void setOpen() {
        addAttribute(EVENT_STATUS, OPEN_STATUS);
    }

    public void setClosed() {
        addAttribute(EVENT_STATUS, CLOSED_STATUS);
    }

    /**
     * Returns null for anything other than a TestDefinitionEvent, and also when a test-case event
     * has no matching test case.
     */
    public String getStatus(TestEvent event) {
        if(this instanceof TestDefinitionEvent) {
            if(TENUtil.isTestCaseEvent(event) == false) {
                return getAttribute(EVENT_STATUS);
            }
            Optional<TestCaseDefinition> testCase = UTResultsSupplier.findTestCase((TestDefinitionEvent) this, event);
            if(testCase.isPresent()) {
                return testCase.get().getAttribute(EVENT_STATUS);
            }
        }
        return null;
    }

    public void addDetail(ITestCaseDetail detail) {
        _details.add(detail);
    }

    public List<ITestCaseDetail> getDetails() {
        return _details;
    }

    /**
     * TestCaseDefinition returns a new empty list, so leaf definitions have no children.
     */
    public abstract List<? extends AbstractEvent> getTestCaseDefinitions();

    @Override
    public String toString() {
        // Also prints every child through getTestCaseDefinitions, which can make the output long
        // for large definitions.
        return new StringJoiner(", ", AbstractEvent.class.getSimpleName() + "[", "]")
                .add("id='" + _sId + "'")
                .add("name='" + _sName + "'")
                .add("parentSuite=" + _parentSuite)
                .add("testLocation=" + _testLocation)
                .add("Author='" + _sAuthor + "'")
                .add("className='" + _sClassName + "'")
                .add("startTime=" + _startTime)
                .add("endTime=" + _endTime)
                .add("uniqueId=" + _uniqueId)
                .add("status=" + _status)
                .add("testCaseDefinitions=" + getTestCaseDefinitions())
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a TestCaseDefinition never equals another
        // subclass with the same fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractEvent that = (AbstractEvent) o;
        return Objects.equals(_sId, that._sId) &&
                Objects.equals(_sName, that._sName) &&
                Objects.equals(_sClassName, that._sClassName) &&
                Objects.equals(_parentSuite, that._parentSuite) &&
                Objects.equals(_testLocation, that._testLocation);
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields compared in equals, so equal objects still get equal
        // hashes.
        return Objects.hash( _sId, _sName, _sClassName);
    }
}
