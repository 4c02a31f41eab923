/*
 * Holds an event's test case definitions in a list that starts empty, and provides one marker
 * instance whose id is set to ALREADY_PROCESSED_ID when the class loads.
 */
package com.ellelia.jtest.execution.unittests.utdata.definitions;

import java.util.ArrayList;
import java.util.List;

public class TestDefinitionEvent extends AbstractEvent {

    /**
     * Marker for a test definition that has already been processed.
     *
     */
    public static TestDefinitionEvent ALREADY_PROCESSED = new TestDefinitionEvent();
    static {
        ALREADY_PROCESSED.setId(ALREADY_PROCESSED_ID);
    }

    private List<TestCaseDefinition> _testCaseDefinitions = new ArrayList<>();

    @Override
    public List<TestCaseDefinition> getTestCaseDefinitions() {
        // Returns the stored list itself, so callers' additions stay on this event.
        return _testCaseDefinitions;
    }
}
