/*
 * Static helpers that turn runtime test events into the result model: test definitions registered
 * in suites, test case definitions under them, unit test results, positive test case results and
 * violations whose throwables are rebuilt from stack traces. A caller first builds a
 * TestDefinitionEvent from an event and a suite (or a root suite from the factory), then
 * createUnitTestResult looks up parser data through the IOutcomeFinder, fixes location, id and
 * tags, and registers test cases. State is shared by mutating the definition objects in place:
 * suites gain tests through addTest and definitions gain cases through their test case list. Start
 * and end times are written only while still 0, so the first timestamp seen wins.
 */
package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.common.basic.unittests.FailureState;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.common.CommonTagUtil;
import com.ellelia.jtest.execution.unittests.common.IDSupplier;
import com.ellelia.jtest.execution.unittests.common.IOutcomeFinder;
import com.ellelia.jtest.execution.unittests.common.ITestData;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utdata.definitions.AbstractEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuiteFactory;
import com.ellelia.jtest.execution.unittests.utils.TENUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestLocationUtil;
import com.ellelia.jtest.execution.unittests.xmls.results.ViolationPath;
import com.ellelia.jtest.execution.unittests.xmls.results.ViolationThrowable;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class UTDataModelSupplier {

  /**
   * A start time of 0 counts as unset, so a repeated start event only reopens the event and keeps
   * the original start timestamp.
   */
  public static void updateInitialStatistics(TestEvent event, AbstractEvent testEvent){
    if (testEvent.getStartTime() == 0){
      testEvent.setStartTime(event.getTimestamp());
    }
    testEvent.setOpen();
  }

  /**
   * Mirrors updateInitialStatistics: the end time is written once and later end events only close
   * the event again.
   */
  public static void updateFinalStatistics(TestEvent event, AbstractEvent testEvent){
    if(testEvent.getEndTime() == 0){
      testEvent.setEndTime(event.getTimestamp());
    }
    testEvent.setClosed();
  }

  /**
   * When the finder has no parser data nothing is added to the set, although the definition stays
   * in its suite. For a test case event the "hasTestCases" attribute is added again as true after
   * the base result added it as false, and the case is created or refreshed on the definition.
   */
  public static void createUnitTestResult(
    TestEvent event, IOutcomeFinder finder,
    Set<UnitTestResult> utResultList, TestDefinitionEvent definitionEvent, boolean updateMode) {
    UnitTestResult utResult = createBaseUnitTestResult(finder, definitionEvent);
    if (utResult == null) return;
    if(TENUtil.isTestCaseEvent(event)){
      utResult.addAttribute("hasTestCases", String.valueOf(true));
      addOrUpdateTestCase(event, definitionEvent, updateMode);
    }
    utResult.setTestDefinition(definitionEvent);
    utResultList.add(utResult);
  }

  /**
   * Returns null when the finder has no outcome data for the definition. Otherwise it copies the
   * parser's test location onto the definition and derives the definition id from it.
   */
  private static UnitTestResult createBaseUnitTestResult(IOutcomeFinder finder, TestDefinitionEvent definitionEvent){
    UnitTestResult utResult = new UnitTestResult();
    ITestData parserResult = finder.getOutcomeResult(definitionEvent);
    if (parserResult == null) {
      StaticLogger.warnTrace(
        "No parser result found for class: " + definitionEvent.getClassName() + ", method: " + definitionEvent.getName());
      return null;
    }

    // A missing source range is only logged at debug level; the result is still built with that
    // location.
    if (parserResult.getTestLocation().getSourceRange() == null ) {
      StaticLogger.debug("No source range found for class: " + definitionEvent.getClassName() + ", method: "
        + definitionEvent.getName());
    }
    definitionEvent.setTestLocation(parserResult.getTestLocation());
    definitionEvent.setId(IDSupplier.createUniqueId(definitionEvent, parserResult.getTestLocation()));
    // create tags, only when issue tracking tags are available
    if (finder.getIssueTrackingTags() != null) {
      CommonTagUtil.iterateOverTags(utResult, parserResult.getJavadocTags(), finder.getIssueTrackingTags());
      CommonTagUtil.iterateOverAnnotations(utResult, parserResult.getAnnotations(),
                                           finder.getIssueTrackingTags());
    }
    // Default value; createUnitTestResult adds it again as true for test case events.
    utResult.addAttribute("hasTestCases", String.valueOf(false));
    return utResult;
  }

  /**
   * Uses a suite the caller already has; the start time is always overwritten with the event
   * timestamp, unlike updateInitialStatistics.
   */
  public static TestDefinitionEvent testDefinitionEventWithSuite(TestEvent event, TestSuite suite){
    TestDefinitionEvent testDefinitionEvent = baseTestDefinitionEvent(event, suite);
    testDefinitionEvent.setStartTime(event.getTimestamp());
    return testDefinitionEvent;
  }

  /**
   * Returns null when the factory yields no root suite; CannotFoundSourceFilesException from the
   * factory is passed on.
   */
  public static TestDefinitionEvent fullTestDefinitionEvent(TestEvent event, TestSuiteFactory factory) throws CannotFoundSourceFilesException{
    Optional<TestSuite> testSuiteDefinition = factory.makeRoot(event);
    if (!testSuiteDefinition.isPresent()) return null;
    TestDefinitionEvent testDefinitionEvent = baseTestDefinitionEvent(event, testSuiteDefinition.get());
    testDefinitionEvent.setStartTime(event.getTimestamp());
    return testDefinitionEvent;
  }

  /**
   * Method name comes from the event and class name from the suite name. Each call also adds a new
   * definition to the suite, so calling it twice for one event registers two definitions.
   */
  public static TestDefinitionEvent baseTestDefinitionEvent(TestEvent event, TestSuite suite){
    TestDefinitionEvent definitionEvent = new TestDefinitionEvent();
    definitionEvent.setName(TENUtil.getMethodNameFrom(event));
    definitionEvent.setClassName(suite.getName());
    definitionEvent.setParentSuite(suite);
    definitionEvent.setUniqueId(event.getUniqueId());
    definitionEvent.setMethodParameterTypes(event.getMethodParameterType());
    suite.addTest(definitionEvent);
    return definitionEvent;
  }

  /**
   * A case with the same name and class is reused, only its start time (if still 0) and open state
   * being refreshed, so repeated events do not duplicate cases. In update mode the new case gets
   * no start time here; otherwise its start time is the event timestamp.
   */
  public static void addOrUpdateTestCase( TestEvent event, TestDefinitionEvent resultTest, boolean updateMode){
    Optional<TestCaseDefinition> testCaseFromEvent = UTResultsSupplier.findTestCase(resultTest, event);
    if (testCaseFromEvent.isPresent()) {
      updateInitialStatistics(event, testCaseFromEvent.get());
      return;
    }
    TestCaseDefinition testCaseDefinition;
    if(updateMode){
      testCaseDefinition = createBaseTestCaseDefinition(event, resultTest.getClassName(), resultTest);
    } else {
      testCaseDefinition = createFullTestCaseDefinition(event, resultTest.getClassName(), resultTest);
    }
    testCaseDefinition.setUniqueId(event.getUniqueId());
    resultTest.getTestCaseDefinitions().add(testCaseDefinition);
  }

  /**
   * An existing case is only reopened without touching its times; a new case is created open but
   * without a start time.
   */
  public static void addTestCaseTemplate(TestEvent event, TestDefinitionEvent resultTest){
    Optional<TestCaseDefinition> testCaseFromEvent = UTResultsSupplier.findTestCase(resultTest, event);
    if (testCaseFromEvent.isPresent()) {
      testCaseFromEvent.get().setOpen();
      return;
    }
    TestCaseDefinition testCaseDefinition= createBaseTestCaseDefinition(event, resultTest.getClassName(), resultTest);
    testCaseDefinition.setUniqueId(event.getUniqueId());
    resultTest.getTestCaseDefinitions().add(testCaseDefinition);
  }

  public static TestCaseDefinition createFullTestCaseDefinition(TestEvent event, String fqName, TestDefinitionEvent resultTest){
    TestCaseDefinition testCaseDefinition = createBaseTestCaseDefinition(event, fqName, resultTest);
    testCaseDefinition.setStartTime(event.getTimestamp());
    return testCaseDefinition;
  }

  /**
   * The parent suite is taken from the owning definition, and the id is derived from that
   * definition plus the case name read from the event, so it depends on the name being set first.
   */
  private static TestCaseDefinition createBaseTestCaseDefinition(TestEvent event, String fqName, TestDefinitionEvent resultTest){
    TestCaseDefinition testCaseDefinition = new TestCaseDefinition();
    testCaseDefinition.setClassName(fqName);
    testCaseDefinition.setName(TENUtil.getTestCaseMethodNameFrom(event));
    testCaseDefinition.setParentSuite(resultTest.getParentSuite());
    testCaseDefinition.setId(IDSupplier.createUniqueId(resultTest, testCaseDefinition.getName()));
    testCaseDefinition.setOpen();
    return testCaseDefinition;
  }

  /**
   * The category pair contributes only its string; its status is not used here. failureResult
   * holds the message first and the exception type second, and createThrowable takes them as type
   * then message.
   */
  public static void addTestCaseViolationResult(
    UnitTestResult unitTestResult, IOutcomeFinder finder, TestDefinitionEvent resultTest,
    TestCaseDefinition testCaseDefinition, Pair<String, String> failureResult,
    List<JavaStacktraceElement> stackElements, IResultLocation resultLocation,
    Pair<String, IExecutionResult.Status> categoryByStackTrace) {
    TestCaseViolation violation = new TestCaseViolation();
    violation.setTest(resultTest);
    violation.setReferenceTest(testCaseDefinition);
    violation.setLocation(resultLocation);
    violation.setCategoryId(categoryByStackTrace.getFirst());
    violation.setMessage(failureResult.getFirst());
    violation.setThrowable(createThrowable(finder, failureResult.getSecond(), failureResult.getFirst(), stackElements));
    unitTestResult.addUnitTestCaseViolationList(violation);
  }

  /**
   * Execution time is the event timestamp minus the case start time, e.g. start 1000 and event
   * 1250 give 250. Status is copied from the case definition, not from the event.
   */
  public static void addPositiveTestCaseResult(UnitTestResult unitTestResult, TestDefinitionEvent definitionEvent, TestCaseDefinition testCaseDefinition, TestEvent event){
    TestCaseResult testCaseResult = new TestCaseResult();
    testCaseResult.setReferenceTest(testCaseDefinition);
    testCaseResult.setStartTime(testCaseDefinition.getStartTime());
    testCaseResult.setExecutionTime(event.getTimestamp()-testCaseDefinition.getStartTime());
    testCaseResult.setName(testCaseDefinition.getName());
    testCaseResult.setTestStatus(testCaseDefinition.getStatus());
    testCaseResult.setTestDefinition(definitionEvent);
    unitTestResult.addTestCaseResultList(testCaseResult);
  }

  /**
   * Same construction as a test case violation, but attached at test level with no reference case.
   */
  public static void addUnitTestViolationResult(
    UnitTestResult unitTestResult, IOutcomeFinder finder, TestDefinitionEvent resultTest,
    Pair<String, String> messageAndType, List<JavaStacktraceElement> stackElements,
    IResultLocation resultLocation, Pair<String, IExecutionResult.Status> categoryByStackTrace) {
    UnitTestViolation violation = new UnitTestViolation();
    violation.setReferenceTest(resultTest);
    violation.setLocation(resultLocation);
    violation.setCategoryId(categoryByStackTrace.getFirst());
    violation.setMessage(messageAndType.getFirst());
    violation.setThrowable(createThrowable(finder, messageAndType.getSecond(), messageAndType.getFirst(), stackElements));
    unitTestResult.addUnitTestViolationList(violation);
  }

  private static IThrowable createThrowable(IOutcomeFinder finder, String sType, String sMessage,
    List<JavaStacktraceElement> stackElements) {
    // No cause is passed; only type, rebuilt stack and message are kept.
    return new ViolationThrowable(null, sType, createStackElements(finder, stackElements), sMessage);
  }

  /**
   * Keeps the stack order and asks the finder for a result location per frame. A line is set only
   * when positive, so frames reporting 0 or a negative line carry no line.
   */
  private static IPathElement[] createStackElements(IOutcomeFinder finder, List<JavaStacktraceElement> stackElements) {
    List<IPathElement> pathElements = new ArrayList<>(stackElements.size());
    for (JavaStacktraceElement stackElement : stackElements) {
      IResultLocation location = finder.createResultLocation(stackElement);
      ViolationPath.Builder builder = ViolationPath.builder();
      builder.classname(stackElement.getClassName()).methodName(stackElement.getMethodName())
             .fileName(stackElement.getFileName()).location(location);
      if (stackElement.getLineNumber() > 0) {
        builder.line(stackElement.getLineNumber());
      }
      pathElements.add(builder.build());
    }
    return pathElements.toArray(new IPathElement[0]);
  }

  /**
   * ASSERTION_ERROR maps to Failed, ERROR to Incomplete and any other non-null state to Passed; a
   * null state gives null after a debug log.
   */
  public static IExecutionResult.Status getRealStatus(TestEvent.FailureResult result) {
    if (result.getState() == null) {
      StaticLogger.debug("No state of test event result");
      return null;
    }
    if (result.getState().equals(FailureState.ASSERTION_ERROR)) {
      return IExecutionResult.Status.Failed;
    } else if (result.getState().equals(FailureState.ERROR)) {
      return IExecutionResult.Status.Incomplete;
    }
    return IExecutionResult.Status.Passed;
  }

  /**
   * Checks run in this order: assertion error gives "FAIL"; an assumption or abort type (substring
   * match) gives "FAIL" with no status; a plain java.lang.Exception whose last frame class
   * contains "FailOnTimeout", or a TestTimedOutException, gives "EXEC.PROBL"; no location gives
   * "EXC". Otherwise, e.g. location "FooTest.java" and test class "com.x.FooTest", the stripped
   * name "FooTest" is a suffix, giving "TEST.PROBL"; any other location gives "EXC". failureResult
   * and detailType must be non-null.
   */
  public static Pair<String, IExecutionResult.Status> getCategoryByStackTrace(List<JavaStacktraceElement> stackElements,
    IResultLocation resultLocation, TestDefinitionEvent test, String detailType, TestEvent.FailureResult failureResult) {
    IExecutionResult.Status realStatus = UTDataModelSupplier.getRealStatus(failureResult);
    if (FailureState.ASSERTION_ERROR.equals(failureResult.getState())) {
      return new Pair("FAIL", realStatus);
    } else if (detailType.contains("org.junit.AssumptionViolatedException")
      || detailType.contains("org.opentest4j.TestAbortedException")) {
      // violated assumptions and aborted tests get no status here
      return new Pair("FAIL", null);
    } else if ("java.lang.Exception".equals(detailType) && !stackElements.isEmpty()) {
      // The last element is the bottom of the recorded stack, where the timeout runner frame is
      // looked for.
      int index = stackElements.size() - 1;
      JavaStacktraceElement javaStacktraceElement = stackElements.get(Math.max(index, 0));
      boolean contains = javaStacktraceElement.getClassName().contains("FailOnTimeout");
      if (contains) {
        return new Pair("EXEC.PROBL", realStatus);
      }
    }

    if ("org.junit.runners.model.TestTimedOutException".equals(detailType)) {
      return new Pair("EXEC.PROBL", realStatus);
    }
    if (resultLocation == null) {
      return new Pair("EXC", realStatus);
    }
    String resultLocName = resultLocation.getTestableInput().getName();
    // indexOf gives -1 when ".java" is absent, and then the whole name is kept; an index of 0 also
    // keeps the whole name.
    int endIndex = resultLocName.indexOf(".java");
    String substring = resultLocName.substring(0, endIndex > 0 ? endIndex : resultLocName.length());
    String testClassName = test.getClassName();
    // A null test class name skips the suffix check and falls through to "EXC".
    if (testClassName != null && testClassName.endsWith(substring)) {
      return new Pair("TEST.PROBL", realStatus);
    }
    return new Pair("EXC", realStatus);
  }

  /**
   * Type tags come before method tags; a missing javadoc on either is skipped, but both
   * declarations must be non-null.
   */
  public static List<IXJavadocTag> getXTags(IXAbstractTypeDeclaration xType, IXMethodDeclaration xMethod) {
    List<IXJavadocTag> resultTags = new ArrayList<>();
    IXJavadoc xJavadocType = xType.getJavadoc();
    if (xJavadocType != null) {
      resultTags.addAll(xJavadocType.getTags());
    }
    IXJavadoc xJavadocMethod = xMethod.getJavadoc();
    if (xJavadocMethod != null) {
      resultTags.addAll(xJavadocMethod.getTags());
    }
    return resultTags;
  }

  public static ITestLocation createSuiteLocation(ITestResult result, String sQualifiedName) throws CannotFoundSourceFilesException {
    // A new TestLocationUtil is created on every call.
    return new TestLocationUtil().getTestLocation(result, sQualifiedName);
  }

  /**
   * Only annotations whose names are in CommonTagUtil.ANNOTATION_FQNAMES are gathered, type-level
   * ones first, then method-level.
   */
  public static List<IXAnnotation> getXAnnotations(IXAbstractTypeDeclaration xType, IXMethodDeclaration xMethod) {
    List<IXAnnotation> cXAnnotation = new ArrayList<>();
    cXAnnotation.addAll(xType.getAnnotations( CommonTagUtil.ANNOTATION_FQNAMES));
    cXAnnotation.addAll(xMethod.getAnnotations(CommonTagUtil.ANNOTATION_FQNAMES));
    return cXAnnotation;
  }
}
