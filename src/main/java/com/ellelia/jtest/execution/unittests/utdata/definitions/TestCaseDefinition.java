package com.ellelia.jtest.execution.unittests.utdata.definitions;

import java.util.ArrayList;
import java.util.List;

public class TestCaseDefinition extends AbstractEvent {
    /**
     * Marker for a test case definition that has already been processed.
     *
     */
    public static AbstractEvent ALREADY_PROCESSED = new TestCaseDefinition();
    static {
        ALREADY_PROCESSED.setId(ALREADY_PROCESSED_ID);
    }

    @Override
    public List<? extends AbstractEvent> getTestCaseDefinitions() {
        return new ArrayList<>();
    }


}
