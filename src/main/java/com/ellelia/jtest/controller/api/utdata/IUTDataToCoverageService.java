/*
 * Declares a service, built through its nested Factory, that turns unit-test results into test
 * nodes keyed by ID. Results enter through either processInput overload or the test-plan, feature
 * and test-case convert methods, and the built nodes are read back through getMappedIdToNode and
 * getIIDNode.
 */
package com.ellelia.jtest.controller.api.utdata;

import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public interface IUTDataToCoverageService extends IParasoftService {
    interface Factory extends IParasoftServiceFactory<IUTDataToCoverageService, IParasoftServiceContext> {}

    String getPreIdForTest(final String testName, final String suiteName);

    String getPreIdForAttributedTest(final String testName, final String suiteName, List<String> tags);

    void processInput(final ITestResult testResult);

    /**
     * Values are LinkedHashSet, so the nodes under one ID keep insertion order and hold no
     * duplicates.
     */
    public Map<String, LinkedHashSet<ITestNode>> getMappedIdToNode();

    void processInput(final Collection<? extends ITestableInput> testResults);

    void convertTestPlan(final TestEvent event, final ITestResult result);

    void convertFeature(final TestEvent event, final ITestResult result);

    void convertTestCase(final TestEvent event, final ITestResult result);

    List<IIDNode> getIIDNode();
}
