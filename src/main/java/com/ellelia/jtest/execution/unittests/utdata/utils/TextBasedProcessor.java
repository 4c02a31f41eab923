/*
 * Turns text-based scenario test events into test definitions and UnitTestResult objects, with
 * help from a coverage service looked up in the results context. On a start event,
 * initOrUpdateResults passes the event to the service and finds the suite node whose id matches
 * the event's file and scenario name. It then builds a suite and an open TestDefinitionEvent from
 * the event's children and adds a result to the caller's set. On the matching end event,
 * setFinishResult finds an open result for the same file and scenario, sets its status from any
 * failure, stamps the end time and closes it. The caller owns the shared result set and must pass
 * start events before finish events, because only open definitions are closed.
 */
package com.ellelia.jtest.execution.unittests.utdata.utils;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.ellelia.jtest.common.basic.unittests.UnitTestsCommonUtil;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.utdata.IIDNode;
import com.ellelia.jtest.controller.api.utdata.ISuiteNode;
import com.ellelia.jtest.controller.api.utdata.IUTDataToCoverageService;
import com.ellelia.jtest.execution.unittests.common.CommonTagUtil;
import com.ellelia.jtest.execution.unittests.common.IDSupplier;
import com.ellelia.jtest.execution.unittests.common.IOutcomeFinder;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuiteFactory;
import com.ellelia.jtest.execution.unittests.utdata.results.UTDataFlowController;
import com.ellelia.jtest.execution.unittests.utdata.results.UTDataModelSupplier;
import com.ellelia.jtest.execution.unittests.utdata.results.UnitTestResult;
import com.ellelia.jtest.execution.unittests.utils.NoJavaFileUtil;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.jtest.util.JavaStacktraceUtil;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ResultLocation;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TextBasedProcessor {

    /**
     * Looked up once in the constructor and used by every conversion call.
     */
    private final IUTDataToCoverageService SERVICE;
    
    public TextBasedProcessor(IResultsServiceContext context) {
        this.SERVICE = ServiceUtil.getService(IUTDataToCoverageService.class, context);
    }
    
    public void convertFeature(TestEvent event, TestSuiteFactory factory) {
        // Forwards the feature event together with the factory's test result to the service.
        this.SERVICE.convertFeature(event, factory.getTestResult());
    }
   
    public void initOrUpdateResults(TestEvent event, TestSuiteFactory factory, IOutcomeFinder finder,
            Set<UnitTestResult> utResultList) {
        
        // The service converts the test case first; the suite lookup below reads the service's
        // node list afterwards.
        this.SERVICE.convertTestCase(event, factory.getTestResult());
          
        List<IIDNode> iidNodes = this.SERVICE.getIIDNode();
        TestEvent location = event.getChild(TestEventKind.LOCATION);
        String scenarioName = event.getScenarioName();
        ISuiteNode suiteNode = null;
        
        // The first node whose parent suite id matches wins; if none matches, suiteNode stays null
        // and makeSuite receives null.
        for (IIDNode iidNode : iidNodes) {
            ISuiteNode suite = iidNode.getParent();
            String id = suite.getId();
            boolean isMatch = validate(location, scenarioName, id, factory);
            
            if (isMatch) {
                suiteNode = suite;
                break;
            }
        }
        
        List<TestEvent> children = event.getChildren();
        TestSuite testSuite = factory.makeSuite(location, suiteNode);
        
        // Without a suite no definition or result is recorded for this event.
        if (testSuite == null) {
            return;
        }
        
        if (children != null && !children.isEmpty()) {
            // Children whose kind is in TestEventKind.otherKinds are dropped; only the rest name
            // the test and supply its unique id and start time.
            List<TestEvent> filteredChildren = children.stream()
                    .filter(e -> !TestEventKind.otherKinds().contains(e.getEventKind())).collect(Collectors.toList());
            TestDefinitionEvent test = initializeDefinitionTests(event, filteredChildren, testSuite,
                    factory.getTestResult());
            
            // Null comes back only when every child was filtered out.
            if (test == null) {
                return;
            }
            
            // Adding to a set means a result equal to one already held, same definition and
            // message, is not added twice.
            utResultList.add(createUnitTestResult(test, event, finder));
        }
    }
    
    /**
     * Checks whether the given suite id matches the location and name of a test event.
     * @param location location of this test event.
     * @param methodName method name of this test event.
     * @param id id to compare.
     * @param factory factory providing the test result.
     * @return true if the id matches.
     */
    private static boolean validate(TestEvent location, String methodName, String id, TestSuiteFactory factory) {
        // An event without a location, a path, a decodable relative path or a method name never
        // matches.
        if (location == null) {
            return false;
        }
        
        TestEvent.Location eLocation = location.getLocation();
        
        if (eLocation == null || eLocation.getPath() == null) {
            return false;
        }
        
        String relativeToProjectName = NoJavaFileUtil.getRelativeToProjectPath(factory.getTestResult(),
                eLocation.getPath());
        // URI escapes in the relative path are decoded; decode errors are logged through
        // StaticLogger.
        relativeToProjectName = UnitTestsCommonUtil.decodeUri(relativeToProjectName, e -> StaticLogger.error(e));
        
        if (relativeToProjectName == null || methodName == null) {
            return false;
        }
        
        // different file will not be the same case.
        if (!id.contains(relativeToProjectName)) {
            return false;
        }
        
        // find exactly parameters if this is scenarioOutline.
        int[] exIndex = UnitTestsCommonUtil.findScenarioOutlineParameter(id, 0);
        
        // not scenario outline simply check out if contains method name.
        if (exIndex[0] == -1) {
            // Substring test on the method name, as for the path above.
            return id.contains(methodName);
        }
        
        // isScenarioOutline, check if method name can match the pattern.
        String namePattern = UnitTestsCommonUtil.extractSOPattern(id, exIndex[0], "|+|");
        return methodName.matches(namePattern);
    }
    
    public void setFinishResult(Set<UnitTestResult> utResultList, TestEvent event,
            IOutcomeFinder finder, TestSuiteFactory factory) {
        
        // Checks each result against the end event; the scenario name and location do not change
        // between iterations.
        for (UnitTestResult unitTestResult : utResultList) {
            TestDefinitionEvent test = unitTestResult.getTest();
            String scenarioName = event.getScenarioName();
            
            TestEvent location = event.getChild(TestEventKind.LOCATION);
            
            // Results are skipped, never closed, when the event carries no location.
            if (location == null) {
                continue;
            }
            
            TestEvent.Location eLocation = location.getLocation();
            
            // can't find exact id if there isn't Location.
            if (eLocation == null || test == null) {
                continue;
            }
            
            String relativeToProjectName = NoJavaFileUtil.getRelativeToProjectPath(factory.getTestResult(),
                    eLocation.getPath());
            relativeToProjectName = UnitTestsCommonUtil.decodeUri(relativeToProjectName, e -> StaticLogger.error(e));
            
            // A result is closed only if it is still open, its name contains the scenario name and
            // its id contains the file's relative path; when several qualify, which one is closed
            // depends on the set's iteration order.
            if (relativeToProjectName != null && TextBasedProcessor.isOpen(test, event)
                    && scenarioName != null && test.getName().contains(scenarioName) && test.getId().contains(relativeToProjectName)) {
                // Status is resolved before the definition is closed, then the end time comes from
                // the event's timestamp.
                resolveStatus(unitTestResult, test, event, finder);
                test.setEndTime(event.getTimestamp());
                test.setClosed();
                
                // Stops after the first match, so one end event closes at most one result.
                break;
            }
        }
    }
    
    /**
     * Checks whether the test case matching the scenario name, or else the test itself, is still open.
     */
    public static boolean isOpen(TestDefinitionEvent event, TestEvent testEvent) {
        // Holds the definition's own status, used when no test case matches.
        String attribute = event.getAttribute("EVENT_STATUS");
        
        // A definition without test cases is open only if its own EVENT_STATUS attribute equals
        // OPEN_STATUS.
        if (event.getTestCaseDefinitions().isEmpty()) {
            return "OPEN_STATUS".equals(attribute);
        }
        
        // The first test case whose name equals the event's scenario name decides; if none does,
        // the definition's own status is used.
        for (TestCaseDefinition testCaseDefinition : event.getTestCaseDefinitions()) {
            if (testCaseDefinition.getName().equals(testEvent.getScenarioName())) {
                // get scenario outline's state.
                return "OPEN_STATUS"
                        .equals(testCaseDefinition.getAttribute("EVENT_STATUS"));
            }
        }
        
        return "OPEN_STATUS".equals(attribute);
    }

    private static void resolveStatus(UnitTestResult unitTestResult, TestDefinitionEvent definitionEvent,
            TestEvent event, IOutcomeFinder finder) {
        // No failure result means the test passed.
        TestEvent.FailureResult failureResult = event.getFailureResult();
        
        if (failureResult != null) {
            List<JavaStacktraceElement> stackElements = JavaStacktraceUtil
                    .prepareElementList(failureResult.getStackTrace());
            TestLocation testLocation = definitionEvent.getTestLocation();
            
            // Without a test location this returns without setting any status or adding a
            // violation.
            if (testLocation == null) {
                return;
            }
            
            IResultLocation resultLocation = new ResultLocation(testLocation.getInput(),
                    testLocation.getSourceRange());
            // Message and type are parsed from the stack trace text; the type feeds the category
            // lookup, which returns a category id paired with a status.
            Pair<String, String> messageAndTypeFrom = UTDataFlowController
                    .getMessageAndTypeFrom(failureResult.getStackTrace());
            Pair<String, IExecutionResult.Status> categoryByStackTrace = UTDataModelSupplier
                    .getCategoryByStackTrace(stackElements, null, definitionEvent,
                            messageAndTypeFrom.getSecond(), failureResult);
            
            // The violation is attached to the result, then the definition takes the status paired
            // with the category.
            UTDataModelSupplier.addUnitTestViolationResult(unitTestResult,
                    finder, definitionEvent, messageAndTypeFrom, stackElements, resultLocation, categoryByStackTrace);
            definitionEvent.setStatus(categoryByStackTrace.getSecond());
        } else {
            definitionEvent.setStatus(IExecutionResult.Status.Passed);
        }
    }
    
    private static UnitTestResult createUnitTestResult(TestDefinitionEvent definitionEvent,
            TestEvent event, IOutcomeFinder finder) {
        UnitTestResult utResult = new UnitTestResult();
        
        // A null definition yields an empty result with no definition, tags or attributes.
        if (definitionEvent == null) {
            return utResult;
        }
        
        boolean hasTC = !definitionEvent.getTestCaseDefinitions().isEmpty();
        utResult.setTestDefinition(definitionEvent);
        
        List<TestEvent.Tag> tags = event.getTags();
        
        if (tags != null) {
            // Event tags are checked against the finder's issue-tracking tags and their data is
            // written into the result.
            CommonTagUtil.iterateOverTags(tags, finder.getIssueTrackingTags(), utResult);
        }
        
        // Stored as the string "true" or "false", depending on whether the definition has any test
        // cases.
        utResult.addAttribute("hasTestCases", String.valueOf(hasTC));
        
        return utResult;
    }
    
    private TestDefinitionEvent initializeDefinitionTests(TestEvent event, List<TestEvent> filteredChildren,
            TestSuite root, ITestResult testResult) {
        // Returns null when no child is left to name the test, and the caller then records
        // nothing.
        if (filteredChildren.isEmpty()) {
            return null;
        }
        
        TestDefinitionEvent definitionEvent = new TestDefinitionEvent();
        
        if (!filteredChildren.isEmpty()) {
            // The first remaining child supplies the unique id and start time.
            TestEvent firstChild = filteredChildren.get(0);
            definitionEvent.setUniqueId(firstChild.getUniqueId());
            definitionEvent.setStartTime(firstChild.getTimestamp());
        }
        
        // The display name is built from all remaining children.
        String mainName = UnitTestsCommonUtil.createTextBasedName(filteredChildren);
        definitionEvent.setParentSuite(root);
        definitionEvent.setName(mainName);
        TestEvent child = event.getChild(TestEventKind.LOCATION);
        TestLocation testLocation = null;
        
        if (child != null) {
            // With no LOCATION child the test location stays null, and both the id and the
            // definition get no location.
            testLocation = (TestLocation) NoJavaFileUtil.createTestLocation(child, testResult);
        }
        
        // The id comes from the name and location, so the path-containment checks in validate and
        // setFinishResult run against it.
        definitionEvent.setId(IDSupplier.createUniqueIdBasedOnName(mainName, testLocation));
        definitionEvent.setTestLocation(testLocation);
        
        // Marked open so that isOpen reports it and setFinishResult can later close it.
        definitionEvent.setOpen();
        root.addTest(definitionEvent);
        
        return definitionEvent;
    }
}
