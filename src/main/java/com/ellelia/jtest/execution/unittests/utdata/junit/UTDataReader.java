/*
 * Reads a directory of test event files and turns them into result objects. read lists the files,
 * orders them by the number in each name, collects their events using a Gson instance, and passes
 * them to processEvents. processEvents sends each event, by kind, to UTDataFlowController or
 * TextBasedProcessor, which build UnitTestResult objects in one shared insertion-ordered set.
 * Finish events left unmatched get a second pass. convertUTResultsToXtest then sets each result's
 * times and status and wraps it in an ExecutionResultAdapter. The issue-tracking tags are loaded
 * once and shared by every later read.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.common.CommonTagUtil;
import com.ellelia.jtest.execution.unittests.common.IOutcomeFinder;
import com.ellelia.jtest.execution.unittests.common.OutcomeFinder;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuiteFactory;
import com.ellelia.jtest.execution.unittests.utdata.results.UTDataFlowController;
import com.ellelia.jtest.execution.unittests.utdata.results.UnitTestResult;
import com.ellelia.jtest.execution.unittests.utdata.utils.TextBasedProcessor;
import com.ellelia.jtest.execution.unittests.utdata.utils.UTDataProcessingUtil;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.util.debug.VerboseLogger;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.testcases.api.IExecutionResult.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressWarnings("nls")
public class UTDataReader {
  // lower value means a worse status
  static Map<Status, Integer> importanceMap;
  static {
    importanceMap = new HashMap<>();
    importanceMap.put(Status.Failed, 1);
    importanceMap.put(Status.Incomplete, 2);
    importanceMap.put(Status.Passed, 3);
  }
  /**
   * Stays null until the first initializeTags call and is never reset, so the tags of the first
   * context are reused for every later context.
   */
  static Set<String> _hsIssueTrackingTags = null;

  /**
   * Synchronized so that concurrent first reads load the tags only once.
   */
  public synchronized static void initializeTags(IResultsServiceContext context) {
    if (_hsIssueTrackingTags != null)
      return;
    _hsIssueTrackingTags = CommonTagUtil.getIssueTrackingTags(context);
  }

  public static Collection<? extends IResult> read(IResultsServiceContext context, ITestResult utDataDirectory) throws Exception {
    Set<IResult> results = new HashSet<>();

    File[] files = getFiles(utDataDirectory);
    // listFiles returns null when the location is not a readable directory; that case and an empty
    // directory both give an empty result set.
    if (files == null || files.length == 0) return results;

    // initialize only with first coming result file
    initializeTags(context);
    Gson gson = new GsonBuilder().disableHtmlEscaping().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).setPrettyPrinting().create();
    UnitTestParserUtil parserUtil = new UnitTestParserUtil(context);
    TestSuiteFactory factory = TestSuiteFactory.newFactory(utDataDirectory, new LinkedHashSet<>());
    IOutcomeFinder finder = new OutcomeFinder(parserUtil, utDataDirectory, _hsIssueTrackingTags);
    TextBasedProcessor textBasedProcessor = new TextBasedProcessor(context);

    // Sort by ascending numeric order
    sortByAscendingOrder(files);

    List<TestEvent> testEvents = UTDataProcessingUtil.collectTestEvents(files, gson);

    // "Main" part of reading - convert test events
    Set<UnitTestResult> utResultList = new LinkedHashSet<>();
    // Finish events that could not be paired with a started test in this pass are collected, so
    // they can be retried once all start events have been seen.
    List<TestEvent> unmatchedTestFinishEvents = processEvents(testEvents, factory, finder, utResultList, textBasedProcessor);
    if (!unmatchedTestFinishEvents.isEmpty()) {
      // process again the finish events that could not be matched during the first pass
      processEvents(unmatchedTestFinishEvents, factory, finder, utResultList, textBasedProcessor);
    }

    convertUTResultsToXtest(results, utResultList);

    if (VerboseLogger.isEnabled()) {
      VerboseLogger.log("Created " + results.size() + " results from test events read from directory: " + utDataDirectory.getFileLocation().getAbsolutePath());
    }
    return results;
  }

  @SuppressWarnings("unused")
  private static String getModuleLocation(ITestResult utDataDirectory) {
    File module = utDataDirectory.getProject().getResource();
    if (module.isFile()) {
      module = module.getParentFile();
    }
    return module.getAbsolutePath().replace('\\', '/');
  }

  /**
   * Branches are checked in order and only the first match acts on an event. Each test plan gets a
   * fresh map of failed tests, and at FINISH_TEST_PLAN that map becomes the one for the last test
   * plan, which setFinishResult also receives. Events from other listeners that match the
   * SKIPPED_TEST or ASSUMPTION_FAILURE_TEST kinds fall through with no action.
   */
  private static List<TestEvent> processEvents(List<TestEvent> testEvents, TestSuiteFactory factory, IOutcomeFinder finder, Set<UnitTestResult> utResultList,
      TextBasedProcessor textBasedProcessor) throws Exception {
    TestEvent lastProcessedEvent = null;
    List<TestEvent> unmatchedFinishTestEvents = new ArrayList<>();
    Map<String, UnitTestResult> failedTestsInLastTestPlan = null;
    Map<String, UnitTestResult> failedTestsInCurrentTestPlan = new HashMap<>();
    for (TestEvent event: testEvents) {
      if (isAnyJUnitKind(event, TestEventKind.START_TEST_PLAN)) {
        UTDataFlowController.convertTestPlan(event, factory, finder, utResultList);
        failedTestsInCurrentTestPlan = new HashMap<>();
      } else if (isAnyJUnitKind(event, TestEventKind.FEATURE)) {
        textBasedProcessor.convertFeature(event, factory);
      } else if (isAnyJUnitKind(event, TestEventKind.START_TEST, TestEventKind.CLASS_SOURCE_START)) {
        UTDataFlowController.initOrUpdateResults(event, factory, finder, utResultList);
      } else if (isAnyJUnitKind(event, TestEventKind.START_TEST_CASE)) {
        textBasedProcessor.initOrUpdateResults(event, factory, finder, utResultList);
      } else if (isAnyJUnitKind(event, TestEventKind.DYNAMIC_TEST_REGISTERED)) {
        UTDataFlowController.initDynamicRegisteredTest(event, factory, finder, utResultList);
      } else if (isAnyJUnitKind(event, TestEventKind.FINISH_TEST, TestEventKind.CLASS_SOURCE_FINISH, TestEventKind.FAILURE_TEST, TestEventKind.CLASS_SOURCE_FAILURE)) {
        UTDataFlowController.setFinishResult(utResultList, event, lastProcessedEvent, finder, factory, failedTestsInLastTestPlan, failedTestsInCurrentTestPlan,
            unmatchedFinishTestEvents);
      } else if (isAnyJUnitKind(event, TestEventKind.FAILURE_TEST_CASE, TestEventKind.FINISH_TEST_CASE)) {
        textBasedProcessor.setFinishResult(utResultList, event, finder, factory);
      } else if (isJUni5AndKindOf(event, TestEventKind.SKIPPED_TEST)) {
        if (VerboseLogger.isEnabled()) {
          VerboseLogger.log("Skipping test event: " + event.toString());
        }
      } else if (isJUni4AndKindOf(event, TestEventKind.ASSUMPTION_FAILURE_TEST)) {
        // The assumption failure is recorded so that convertUTResultsToXtest can later drop the
        // matching test.
        UTDataFlowController.setAssumptionEventToRemove(utResultList, event, factory, lastProcessedEvent);
        if (VerboseLogger.isEnabled()) {
          VerboseLogger.log("Skipping test event: " + event.toString());
        }
      } else if (event.getEventKind().equals(TestEventKind.FINISH_TEST_PLAN)) {
        failedTestsInLastTestPlan = failedTestsInCurrentTestPlan;
        UTDataFlowController.removeUnprocessedTests(utResultList, event);
      }

      // Updated for every event, including the ones that were only logged, so the finish and
      // assumption handlers see the event just before theirs, whatever its kind.
      lastProcessedEvent = event;
    }
    return unmatchedFinishTestEvents;
  }

  private static File[] getFiles(ITestResult utDataDirectory) {
    File location = utDataDirectory.getFileLocation();
    return location.listFiles();
  }

  /**
   * Arrays.sort on objects is stable, so files with the same extracted number keep the order in
   * which listFiles returned them.
   */
  private static void sortByAscendingOrder(File[] files) {
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File o1, File o2) {
        int n1 = extractNumber(o1.getName());
        int n2 = extractNumber(o2.getName());

        return n1 - n2;
      }

      // All digits in the name are joined into one number, so "events_12.json" gives 12 and "a1b2"
      // also gives 12. A name with no digits gives -1 and sorts first. A digit run too long for an
      // int fails to parse and gives 0.
      private int extractNumber(String name) {
        try {

          String s1 = name.replaceAll("[^0-9]+", "");
          if (s1.isEmpty()) {
            return -1;
          }

          return Integer.parseInt(s1);
        } catch (Exception e) {
          final int i = 0;
          return i;
        }
      }

    });
  }

  /**
   * The kind must match and the event must come from the "JUnit_5" listener.
   */
  private static boolean isJUni5AndKindOf(TestEvent event, TestEventKind... eventKinds) {
    boolean anyMatch = Arrays.stream(eventKinds).anyMatch(eventKind -> eventKind.equals(event.getEventKind()));
    if (anyMatch && event.getListener().equals("JUnit_5")) {
      return true;
    }
    return false;
  }

  /**
   * The kind must match and the event must come from the "JUnit_4" listener.
   */
  private static boolean isJUni4AndKindOf(TestEvent event, TestEventKind... eventKinds) {
    boolean anyMatch = Arrays.stream(eventKinds).anyMatch(eventKind -> eventKind.equals(event.getEventKind()));
    if (anyMatch && event.getListener().equals("JUnit_4")) {
      return true;
    }
    return false;
  }

  /**
   * Matches on kind alone, whatever the listener; a null event matches no kind.
   */
  private static boolean isAnyJUnitKind(TestEvent event, TestEventKind... eventKinds) {
    return Arrays.stream(eventKinds).anyMatch(eventKind -> event != null && eventKind.equals(event.getEventKind()));
  }

  /**
   * The starting level of 5 is above every value in importanceMap, so the first status in the list
   * always replaces the default, and an empty list gives Passed. For example, [Passed, Incomplete,
   * Failed] goes to level 3, then 2, then 1, and returns Failed; [Incomplete, Passed] returns
   * Incomplete.
   */
  private static Status getTheWorstStatus(List<Status> statuses) {
    Status result = Status.Passed;
    int statusLevel = 5;
    for (Status status: statuses) {
      Integer importanceLevel = importanceMap.get(status);
      if (statusLevel > importanceLevel) {
        result = status;
        statusLevel = importanceLevel;
      }
    }
    return result;
  }

  /**
   * A result with test cases is rolled up from its test case definitions. A result without them
   * keeps its own timing and status, unless it has no status or its test is the recorded
   * assumption failure. In either of those cases it is only logged.
   */
  public static void convertUTResultsToXtest(Set<IResult> results, Set<UnitTestResult> utResultList) {
    for (UnitTestResult unitTestResult: utResultList) {
      TestDefinitionEvent resultTest = unitTestResult.getTest();
      if (unitTestResult.getAttribute("hasTestCases").equals(Boolean.toString(true))) {
        // A test marked as having test cases but with no test case results produces no output at
        // all.
        if (unitTestResult.getTestCaseResultList().isEmpty()) {
          if (VerboseLogger.isEnabled()) {
            VerboseLogger.log("Skipped unit test result: " + unitTestResult.toString());
          }
          continue;
        }

        List<Long> startTimes = new ArrayList<>();
        List<Long> endTimes = new ArrayList<>();
        List<Status> statuses = new ArrayList<>();
        List<TestCaseDefinition> testCaseDefinitions = resultTest.getTestCaseDefinitions();
        for (TestCaseDefinition testCaseDefinition: testCaseDefinitions) {
          startTimes.add(testCaseDefinition.getStartTime());
          endTimes.add(testCaseDefinition.getEndTime());
          statuses.add(testCaseDefinition.getStatus());
        }

        // The span runs from the earliest start to the latest end. For starts 100 and 150 and ends
        // 180 and 300, the start time is 100 and the execution time is 200. Collections.min throws
        // on an empty list, so this step needs at least one test case definition.
        Long min = Collections.min(startTimes);
        Long max = Collections.max(endTimes);
        unitTestResult.setStartTime(min);
        unitTestResult.setExecutionTime(max - min);
        // Test cases with no status are left out of the roll-up, and the result is Passed if none
        // has a status.
        unitTestResult.setTestStatus(getTheWorstStatus(statuses.stream().filter(Objects::nonNull).collect(Collectors.toList())));
        results.add(new ExecutionResultAdapter(unitTestResult));
        results.addAll(unitTestResult.getTestCaseResultList().stream().map(ExecutionResultAdapter::new).collect(Collectors.toList()));
        results.addAll(unitTestResult.getUnitTestCaseViolationList());
      } else if (resultTest.getStatus() != null && !unitTestResult.getTest().equals(unitTestResult.getAssumptionFailureTest())) {
        unitTestResult.setStartTime(resultTest.getStartTime());
        unitTestResult.setExecutionTime(resultTest.getEndTime() - resultTest.getStartTime());
        unitTestResult.setTestStatus(resultTest.getStatus());
        results.add(new ExecutionResultAdapter(unitTestResult));
        results.addAll(unitTestResult.getUnitTestViolationList());
      } else {
        if (VerboseLogger.isEnabled()) {
          VerboseLogger.log("Skipped unit test result: " + unitTestResult.toString());
        }
      }
    }
  }
}
