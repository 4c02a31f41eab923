package com.ellelia.jtest.instrumentation.reporter.core.api;

import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;

import java.util.List;

/**
 * Interface used to send runtime data for each single method found in runtime file for merging process. Listener also
 * can manage tests identifiers and tests to process by returning <code>null</code> from
 * {@link #recalculateTestId(String)} if the declared test should not be processed.
 */
public interface IRuntimeEventReaderListener {

    /**
     * Lets the listener modify and finalize test identifier. When null is returned the specified test
     * id should not be taken into consideration during merging phase.
     *
     * @param testId declared test id, can't be null
     * @return final form of test id, null value is returned if tests should be not processed
     */
    String recalculateTestId(String testId);

    /**
     * Event send to the listener.
     *
     * @param coveredLine object representing single event
     * @param testId test id
     * @param testCaseId test case id
     */
    void addCoveredLineEvent(ICoveredLine coveredLine, String testId, String testCaseId);

    /**
     * Events send to the listener in one block.
     *
     * @param coveredLines objects representing events
     * @param testId test id
     * @param testCaseId test case id
     */
    void addCoveredLineEvents(List<ICoveredLine> coveredLines, String testId, String testCaseId);
}
