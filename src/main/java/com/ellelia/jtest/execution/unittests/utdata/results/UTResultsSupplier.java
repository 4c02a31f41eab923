package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.jtest.execution.unittests.utils.TENUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class UTResultsSupplier {

  /**
   * Returns the first case whose name comes from the event and whose class equals the parent
   * test's class.
   */
  public static Optional<TestCaseDefinition> findTestCase(TestDefinitionEvent resultTest, TestEvent event) {
    for (TestCaseDefinition testCaseDefinition : resultTest.getTestCaseDefinitions()) {
      if (testCaseDefinition.getName().equals(TENUtil.getTestCaseMethodNameFrom(event))
        && testCaseDefinition.getClassName().equals(resultTest.getClassName())) {
        return Optional.of(testCaseDefinition);
      }
    }
    return Optional.empty();
  }

  /**
   * Find UnitTestResult and return it as a Optional, this result has the same test def as event test def
   *
   * @param results unit test result set
   * @param event   test event
   * @return Optional UnitTestResult with the same test def as event
   * @param lastProcessedEvent last processed event
   * @param failedTestsInLastTestPlan all failed tests in last test plan set
   */
  public static Optional<UnitTestResult> findResultToFinalize(
    Set<UnitTestResult> results, TestEvent event, TestEvent lastProcessedEvent, Map<String, UnitTestResult> failedTestsInLastTestPlan) {
    // Empty when the event has no class name or nothing has been recorded yet. Results are copied
    // to an array so both lookups scan the same snapshot.
    Optional<String> name = TENUtil.getClassName(event);
    if (name.isPresent() && !results.isEmpty()) {
      UnitTestResult[] unitTestResults = results.toArray(new UnitTestResult[results.size()]);
      Optional<UnitTestResult> result = getUnitTestResult(event, name, unitTestResults);
      return checkIfRerun(unitTestResults, name, event, lastProcessedEvent, result, failedTestsInLastTestPlan);
    }
    return Optional.empty();
  }

  /**
   * Side effect: the first matching test that can be finished is closed before it is returned.
   */
  private static Optional<UnitTestResult> getUnitTestResult(TestEvent event, Optional<String> name,
    UnitTestResult[] unitTestResults) {
    for (UnitTestResult result : unitTestResults) {
      TestDefinitionEvent resultTest = result.getTest();
      if (isSameTest(resultTest, name, event) && resultTest.canBeSetAsFinished(event)) {
        resultTest.setClosed();
        return Optional.of(result);
      }
    }
    return Optional.empty();
  }

  /**
   * Calls name.get(), so callers must check that the name is present first.
   */
  private static boolean isSameTest(TestDefinitionEvent testDefinitionEvent, Optional<String> name, TestEvent event) {
    return testDefinitionEvent.getClassName() != null && testDefinitionEvent.getClassName().equals(name.get()) &&
      testDefinitionEvent.getName().equals(TENUtil.getMethodNameFrom(event));
  }

  /**
   * Falls back to a failure from the previous test plan only if no result was found here and a
   * failure is stored under the event key for the same test. The last processed event must also
   * have started a test or test case, the stored status must not be Passed, and the event must
   * carry no failure result. The reused result is cleared in place.
   */
  private static Optional<UnitTestResult> checkIfRerun(
    UnitTestResult[] processedResults, Optional<String> name, TestEvent event, TestEvent lastProcessedEvent,
    Optional<UnitTestResult> foundResult, Map<String, UnitTestResult> failedTestsInLastTestPlan) {
    if(foundResult.isPresent()) {
      return foundResult;
    }
    if(failedTestsInLastTestPlan == null) {
      return foundResult;
    }
    UnitTestResult lastFail = failedTestsInLastTestPlan.get(TENUtil.createEventKey(name, event));
    if(lastFail == null) {
      return foundResult;
    }
    if(isSameTest(lastFail.getTest(), name, event)) {
      if(lastProcessedEvent.getEventKind() == TestEventKind.START_TEST ||
         lastProcessedEvent.getEventKind() == TestEventKind.START_TEST_CASE) {
        if (lastFail.getStatus() == IExecutionResult.Status.Passed) {
          return foundResult;
        }
        return event.getFailureResult() != null ? foundResult : Optional.of(clearStatus(lastFail));
      }
    }
    return foundResult;
  }

  /**
   * Clears status of previous execution.
   * @param unitTestResult result to be cleared
   * @return the cleared result
   */
  private static UnitTestResult clearStatus(UnitTestResult unitTestResult) {
    // Mutates the stored result, so the map entry and the returned object both lose the old
    // violations and status.
    unitTestResult.getUnitTestViolationList().clear();
    unitTestResult.getTest().setStatus(null);
    return unitTestResult;
  }

  /**
   * Returns the first result whose class and method name match exactly.
   */
  public static Optional<TestDefinitionEvent> findDynamicNodeEvent(Set<UnitTestResult> results, String methodName, String fqName) {
    for (UnitTestResult result:results){
      TestDefinitionEvent resultTest = result.getTest();
      if(resultTest.getClassName().equals(fqName) && resultTest.getName().equals(methodName)){
        return Optional.of(resultTest);
      }
    }
    return Optional.empty();
  }

  /**
   * Find Event representing Suite to add on the same parent
   * @param results set to search in
   * @param event event from java runtime
   * @param testSuite test Suite to compare hierarchies
   * @param maxParent max parent for tests
   * @return Optional Event with the same hierarchy as Suite
   */
  public static Optional<TestDefinitionEvent> findTestEventForSuite(
    Set<UnitTestResult> results, TestEvent event, TestSuite testSuite, int maxParent) {
    // Every matching test with the right hierarchy is reopened, even if the scan goes on past it.
    // Only one with no status yet is returned.
    Optional<String> className = TENUtil.getClassName(event);
    for (UnitTestResult result : results) {
      TestDefinitionEvent resultTest = result.getTest();
      if (resultTest.getClassName().equals(className.orElse(null)) && resultTest.getName()
        .equals(TENUtil.getMethodNameFrom(event)) && UTDataFlowController
        .hasProperHierarchy(resultTest, testSuite, maxParent)) {
        resultTest.setOpen();
        if (resultTest.getStatus() == null) {
          return Optional.of(resultTest);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Find the test definition with the same class and method name as the event that can be updated
   *
   * @param results unit test result set
   * @param event   test event
   * @return Optional test definition to update, ALREADY_PROCESSED if an open one cannot be updated
   */
  public static Optional<TestDefinitionEvent> findEventToUpdate(Set<UnitTestResult> results, TestEvent event) {
    // Open and updatable returns the test. Open but not updatable closes it and returns the
    // ALREADY_PROCESSED marker. Closed and updatable returns it. Otherwise scanning continues.
    Optional<String> className = TENUtil.getClassName(event);
    for (UnitTestResult result : results) {
      TestDefinitionEvent resultTest = result.getTest();
      if (resultTest.getClassName() != null && resultTest.getClassName().equals(className.orElse(null)) && resultTest
        .getName().equals(TENUtil.getMethodNameFrom(event))) {
        String attStatus = resultTest.getStatus(event);
        boolean canBeUpdated = resultTest.canBeUpdated(event);
        if ("OPEN_STATUS".equals(attStatus) && canBeUpdated) {
          return Optional.of(resultTest);
        } else if ("OPEN_STATUS".equals(attStatus)) {
          resultTest.setClosed();
          return Optional.ofNullable(TestDefinitionEvent.ALREADY_PROCESSED);
        } else if (canBeUpdated) {
          return Optional.of(resultTest);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Find all UnitTestResults whose test id starts with the id of the event's class and which can be removed
   * @param utResults unit test results set
   * @param event test event
   * @return list of UnitTestResults to remove
   */
  public static List<UnitTestResult> findEventToRemove( Set<UnitTestResult> utResults, TestEvent event){
    Optional<String> className = TENUtil.getClassName(event);
    List<UnitTestResult> results = new ArrayList<>();
    if(!className.isPresent()) return results;
    for( UnitTestResult result : utResults){
      TestDefinitionEvent resultTest = result.getTest();
      // Only tests whose ids begin with the class id chain, and which canBeRemoved allows, are
      // collected.
      if (resultTest.getId().startsWith(getClassNameId(className.get())) && resultTest.canBeRemoved()) {
        results.add(result);
      }
    }
    return results;
  }

  /**
   * "a.B$C$D" gives "a.B|+|a.B$C|+|a.B$C$D|+|", listing each enclosing class from outermost
   * inward, each followed by "|+|".
   */
  private static String getClassNameId(String className){
    StringBuilder idBuilder = new StringBuilder();
    List<String> idParts = new ArrayList<>();
    while (className.contains("$")){
      idParts.add(className);
      className = className.substring(0, className.lastIndexOf("$"));
    }
    idParts.add(className);
    Collections.reverse(idParts);
    for(String idPart : idParts) {
      idBuilder.append(idPart).append("|+|");
    }
    return idBuilder.toString();
  }
}
