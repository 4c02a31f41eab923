/*
 * Turns one JUnit XML report into a list of result objects. read unmarshals the file with JAXB
 * into a list of suites and records whether the root was an Eclipse test run. toXtestResults then
 * passes each suite through TestSuiteDefinitionFactory and each test through one shared
 * ResultsProcessor. That processor maps the test's status to a unit test result, per-test-case
 * results and violations, and uses Locator to place each stack trace in a project source file.
 * Suites whose sources cannot be found are collected and reported together as one setup problem at
 * the end.
 */
package com.ellelia.jtest.execution.unittests.junit;

import static com.ellelia.jtest.xtest.common.IStringConstants.LINE_SEPARATOR;

import com.google.common.base.Strings;
import com.ellelia.jtest.common.util.PreferencesWrapper;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IProject;
import com.ellelia.jtest.context.api.IResource;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.ProjectResultLocation;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.definitions.Details;
import com.ellelia.jtest.execution.unittests.definitions.ResultDetails;
import com.ellelia.jtest.execution.unittests.definitions.TestDefinition;
import com.ellelia.jtest.execution.unittests.definitions.TestDefinitionFactory;
import com.ellelia.jtest.execution.unittests.definitions.TestDefinitionFactory.TestWrapper;
import com.ellelia.jtest.execution.unittests.definitions.TestSuiteDefinition;
import com.ellelia.jtest.execution.unittests.definitions.TestSuiteDefinitionFactory;
import com.ellelia.jtest.execution.unittests.definitions.TestSuiteDefinitionFactory.SuiteWrapper;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.exceptions.CannotReadUnitTestFileException;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testrun;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuites;
import com.ellelia.jtest.execution.unittests.results.CannotFoundSourceFilesSetupProblem;
import com.ellelia.jtest.execution.unittests.results.JUnitWasNotCorrectlyRunSetupProblem;
import com.ellelia.jtest.execution.unittests.results.TestCaseResult;
import com.ellelia.jtest.execution.unittests.results.TestCaseViolation;
import com.ellelia.jtest.execution.unittests.results.UnitTestResult;
import com.ellelia.jtest.execution.unittests.results.UnitTestViolation;
import com.ellelia.jtest.execution.unittests.results.ViolationPath;
import com.ellelia.jtest.execution.unittests.results.ViolationThrowable;
import com.ellelia.jtest.execution.unittests.utils.ResultPrinter;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.jtest.util.JavaStacktraceUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.results.api.ResultLocation;
import com.ellelia.xtest.testcases.api.IExecutionResult.Status;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Has only static entry points; the nested classes carry the parsing and conversion state for a
 * single report.
 */
public final class JUnitResultReader {

  /**
   * Separator between a label and its value in the setup error text.
   */
  private static final String _COLON_SPACE = ": "; //$NON-NLS-1$
  /**
   * Used for the warning about a null XML root and for debug notes on skipped tests.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger("com.ellelia.jtest.unittests.junit"); //$NON-NLS-1$

  private JUnitResultReader() {}

  /**
   * Throws CannotReadUnitTestFileException when the report cannot be unmarshalled; a null root
   * gives an empty list instead.
   */
  public static List<IResult> read(
    IResultsServiceContext resultsServiceContext,
    ITestResult xmlReport)
      throws CannotReadUnitTestFileException {
    // Unmarshalling comes first because the Eclipse flag it finds controls how exception types are
    // inferred later on.
    final JUnitXMLResult result = JUnitXmlUnmarshaller.read(xmlReport);
    return toXtestResults(resultsServiceContext, xmlReport, result.getSuites(), result.isDeriviedFromEclipse());
  }

  /**
   * Creates a test error.
   *
   * @param details Detail information related to an error in JUnit test execution.
   * @return The error description.
   */
  private static String createSetupError(Details details, UnitTestResult result) {

    // Retrieve the message associated with the error.
    final String node = details.getMessage();
    String err = null;
    // If the message is empty, the node is not printed.
    if (Strings.isNullOrEmpty(node)) {
      // With no message, the test is named by result.getTestCaseName() and the Message line is
      // left out. The details value is followed by two line separators so that consecutive errors
      // stay apart.
      err = new StringBuilder()
        .append(Messages.TEST).append(_COLON_SPACE).append(result.getTestCaseName()).append(LINE_SEPARATOR)
        .append(Messages.DETAILS).append(":").append(LINE_SEPARATOR) //$NON-NLS-1$
        .append(details.getValue()).append(LINE_SEPARATOR).append(LINE_SEPARATOR)
        .toString();
    } else {
      // With a message, the test is named as parentSuite#testName. For suite "S", test "t",
      // message "m", the text is "TEST: S#t", "MESSAGE: m", "DETAILS:", then the details value,
      // using the localized labels.
      ITest test = result.getTest();
      ITestSuite parentSuite = test.getParentSuite();
      String testPrefix = ""; //$NON-NLS-1$
      if (parentSuite != null) {
        testPrefix = parentSuite.getName() + "#"; //$NON-NLS-1$
      }

      err = new StringBuilder()
        .append(Messages.TEST).append(_COLON_SPACE).append(testPrefix).append(test.getName()).append(LINE_SEPARATOR)
        .append(Messages.MESSAGE).append(_COLON_SPACE).append(node).append(LINE_SEPARATOR)
        .append(Messages.DETAILS).append(":").append(LINE_SEPARATOR) //$NON-NLS-1$
        .append(details.getValue()).append(LINE_SEPARATOR).append(LINE_SEPARATOR).toString();
    }

    return err;
  }

  /**
   * Prepares a results list for unit tests.
   *
   * @param suites Test suite xml documents.
   *
   * @return A list of results.
   */
  private static List<IResult> toXtestResults(
    IResultsServiceContext resultsServiceContext,
    ITestResult xmlReport,
    List<Testsuite> suites,
    boolean bIsDerivedFromEclipse) {

    // Verbose printing is off unless the preference "jtest.unittest.verbose.logger" parses as
    // true; it prints every result once all suites are done.
    boolean verboseLogger = Boolean.parseBoolean(resultsServiceContext.getPreferences().getProperty(
      "jtest.unittest.verbose.logger", //$NON-NLS-1$
      "false"));//$NON-NLS-1$

    Logger.getLogger().debug(
      new StringBuilder().append("Unit tests results debug printing is set to ").append(verboseLogger).toString()); //$NON-NLS-1$

    // Results from all suites go into one list, in suite order and then in test order.
    final List<IResult> result = new ArrayList<IResult>();
    // A single processor serves the whole report, and its Locator searches the report's project
    // first.
    final ResultsProcessor processor = ResultsProcessor.newInstance(
      xmlReport,
      bIsDerivedFromEclipse,
      PreferencesWrapper.create(resultsServiceContext));

    final TestSuiteDefinitionFactory suiteFactory = TestSuiteDefinitionFactory.newFactory(
        new UnitTestParserUtil(resultsServiceContext),
        xmlReport);

    // A suite whose source files cannot be found adds its message here and is skipped, while the
    // remaining suites are still processed.
    final List<String> setupErrors = new ArrayList<String>();
    for (Testsuite suite : suites) {

      Collection<SuiteWrapper> suiteDefs;
      try {
        suiteDefs = suiteFactory.process(suite);
      } catch (CannotFoundSourceFilesException e) {
        setupErrors.add(e.getMessage());
        continue;
      }

      // One XML suite can give several suite wrappers. Each test is added to its suite definition
      // before its results are built.
      for (SuiteWrapper suiteWrapp : suiteDefs) {
        final TestSuiteDefinition suiteDef = suiteWrapp.getSuite();
        for (TestWrapper test : suiteWrapp.getTests()) {
          suiteDef.addTest(test.getTest());
          result.addAll(processor.processResult(test));
        }
      }
    }
    // Every source lookup failure is merged into one setup problem, appended after all test
    // results.
    if (setupErrors.size() > 0) {
      result.add(new CannotFoundSourceFilesSetupProblem(setupErrors));
    }
    if (verboseLogger) {
      ResultPrinter.printResults(result);
    }
    return result;
  }

  /**
   * Holds the report for a single unmarshalling call made through the static read.
   */
  static class JUnitXmlUnmarshaller {

    private final ITestResult _xmlReport;

    JUnitXmlUnmarshaller(ITestResult xmlReport) {
      _xmlReport = xmlReport;
    }

    private JUnitXMLResult read() throws CannotReadUnitTestFileException {
      // Stays null if the unmarshaller returns null, and that case is handled below.
      Object jaxbElement = null;
      try {
        // A new JAXB context is built on each read and accepts the three possible root elements.
        final JAXBContext jaxb = JAXBContext
            .newInstance(Testsuite.class, Testsuites.class, Testrun.class);
        final Unmarshaller unmarshaller = jaxb.createUnmarshaller();
        jaxbElement = unmarshaller.unmarshal(_xmlReport.getFileLocation());
      } catch (final Throwable t) {
        throw new CannotReadUnitTestFileException("Cannot read file: " //$NON-NLS-1$
            + _xmlReport.getFileLocation(), t);
      }
      boolean bIsFromEclipse = false;
      final List<Testsuite> suites = new ArrayList<Testsuite>();
      // A null root only logs a warning. It and any unknown root type both give an empty suite
      // list with the Eclipse flag false.
      if (jaxbElement == null) {
        _LOGGER.warn("Null results for file: " + _xmlReport.getFileLocation());
      } else if (jaxbElement instanceof Testsuite) {
        suites.add((Testsuite)jaxbElement);
      } else if (jaxbElement instanceof Testsuites) {
        suites.addAll(((Testsuites)jaxbElement).getTestsuite());
      } else if (jaxbElement instanceof Testrun) {
        suites.addAll(((Testrun)jaxbElement).getTestsuite());
        bIsFromEclipse = true;
      }
      return new JUnitXMLResult(suites, bIsFromEclipse);
    }

    static JUnitXMLResult read(ITestResult xmlReport) throws CannotReadUnitTestFileException {
      return new JUnitXmlUnmarshaller(xmlReport).read();
    }

  }

  /**
   * Converts one test wrapper at a time into results. Its report, locator, Eclipse flag and
   * preferences are fixed when it is built.
   */
  static class ResultsProcessor {

    /**
     * Attribute on a unit test result saying whether per-test-case results follow it in the list.
     */
    private static final String HAS_TEST_CASES = "hasTestCases"; //$NON-NLS-1$
    private final ITestResult _xmlReport;
    private final Locator _locator;
    private boolean _bIsDeriviedFromEclipse = false;
    private final PreferencesWrapper _preferences;

    ResultsProcessor(
      ITestResult xmlReport,
      Locator locator,
      boolean bIsDeriviedFromEclipse,
      PreferencesWrapper preferences) {

      _xmlReport = xmlReport;
      _locator = locator;
      _bIsDeriviedFromEclipse = bIsDeriviedFromEclipse;
      _preferences = preferences;

    }

    /**
     * The Locator is built from the report's own project, so that project is searched first when
     * resolving stack frames.
     */
    static ResultsProcessor newInstance(ITestResult xmlReport, boolean bIsDerivedFromEclipse, PreferencesWrapper preferences) {

      return new ResultsProcessor(
        xmlReport,
        new Locator(xmlReport.getProject()),
        bIsDerivedFromEclipse,
        preferences);

    }

    /**
     * Gets test definition and details about an entry in XML file containing test results.
     *
     * @param testWrapper A <code>TestDefinitionFactory.TestWrapper</code> object that
     *              represents a test.
     *
     * @return The <code>IResult</code> instances for the test, empty if the status is not handled.
     */
    Collection<IResult> processResult(TestWrapper testWrapper) {
      final TestDefinition definition = testWrapper.getTest();
      final ResultDetails details = testWrapper.getDetails();

      // Statuses other than the four handled here give no results.
      switch (details.getStatus()) {
      case SKIPPED:
        return processSkipped(definition, details);
      case ERROR:
        return processError(definition, details);
      case FAILURE:
        return processFailure(definition, details);
      case PASSED:
        return processPassed(definition, details);
      default:
        return Collections.emptyList();
      }
    }

    /**
     * Makes one path element per frame, in trace order. A frame's location is null when its class
     * is in no project of the context tree.
     */
    private IPathElement[] createStackElements(List<JavaStacktraceElement> trace) {
      final List<IPathElement> elements = new ArrayList<IPathElement>(trace.size());
      for (final JavaStacktraceElement element : trace) {
        final IResultLocation location = _locator.createResultLocation(element);
        final IPathElement pathElement = ViolationPath.builder()
            .classname(element.getClassName())
            .methodName(element.getMethodName())
            .fileName(element.getFileName())
            .line(Integer.valueOf(element.getLineNumber()))
            .location(location)
            .build();
        elements.add(pathElement);
      }
      return elements.toArray(new IPathElement[elements.size()]);
    }

    private IThrowable createThrowable(
      String className,
      String message,
      List<JavaStacktraceElement> trace) {
      // Wraps the class name, the resolved frames and the message. Its first constructor argument
      // is passed as null.
      return new ViolationThrowable(
        null,
        className,
        createStackElements(trace),
        message);
    }

    /**
     * Returns null when no frame resolves to a source file, because Locator then answers with its
     * project-wide fallback. processFailedResult treats that null as a setup problem.
     */
    private IResult createUnitTestViolation(TestDefinition definition, Details details) {
      UnitTestViolation.Builder builder = UnitTestViolation.builder();
      List<JavaStacktraceElement> stackTraceElements = JavaStacktraceUtil.prepareElementList(details.getValue());

      final IResultLocation location = this._locator.createResultLocation(stackTraceElements);
      if (location instanceof ProjectResultLocation) {
        return null;
      }

      builder.location(location);

      // With an empty message, the whole details value, usually the stack dump, becomes the
      // message.
      String message = details.getMessage();
      if (Strings.isNullOrEmpty(message)) {
        message = details.getValue();
      }
      builder.message(message);

      builder.testCaseId(definition.getId());

      // The type is inferred from the details text only for Eclipse reports that give no type.
      String type = details.getType();
      if (_bIsDeriviedFromEclipse && (type == null || type.isEmpty())) {
       // eclipse does not provide exception type so we have to search for one in details
        type = getType(details);
      }
      // The category uses the same location and the same possibly inferred type as the throwable.
      builder.category(getCategoryByStackTrace(stackTraceElements, location, definition, type));
      builder.throwable(createThrowable(type, message, stackTraceElements));
      return builder.build();
    }

    private String getCategoryByStackTrace(
      List<JavaStacktraceElement> stackTraceElements,
      IResultLocation location,
      TestDefinition definition,
      String failureType) {

      // Assertion failures are plain test failures whatever the stack trace holds.
      if ("java.lang.AssertionError".equals(failureType) || "org.opentest4j.AssertionFailedError".equals(failureType)) { //$NON-NLS-1$
        return "FAIL"; //$NON-NLS-1$
      } else if ("java.lang.Exception".equals(failureType)) {//$NON-NLS-1$
        // For java.lang.Exception, the last frame of the trace is checked. A class name containing
        // "FailOnTimeout" marks a JUnit timeout as an execution problem; any other class falls
        // through to the location check.
        int idx = stackTraceElements.size() - 1;
        if (idx <= 0) {
          idx = 0;
        }
        String className = stackTraceElements.get(idx).getClassName();
        if (className.contains("FailOnTimeout")) {//$NON-NLS-1$
          //java.util.concurrent.ExecutionException: java.lang.Exception: test timed out after 5 milliseconds
          return "EXEC.PROBL"; //$NON-NLS-1$
        }
      } else if ("org.junit.runners.model.TestTimedOutException".equals(failureType)) {//$NON-NLS-1$
        //Test timed out after 100 milliseconds
        return "EXEC.PROBL"; //$NON-NLS-1$
      }
      // The location's resource name is cut at ".java", or used whole when ".java" is absent or at
      // index 0. For example, "FooTest.java" gives "FooTest". A test class "com.x.FooTest" ends
      // with it, so the failure lies in the test itself and is TEST.PROBL; otherwise it is EXC.
      String resultLocationResourceName = location.getTestableInput().getName();
      int idxOfSourceCode = resultLocationResourceName.indexOf(".java");
      if (idxOfSourceCode <= 0) {
        idxOfSourceCode = resultLocationResourceName.length();
      }
      if (definition.getClassName().endsWith(resultLocationResourceName.substring(0, idxOfSourceCode))) {
        return "TEST.PROBL"; //$NON-NLS-1$
      }
      return "EXC"; //$NON-NLS-1$
    }

    private Collection<IResult> processError(
      TestDefinition definition,
      ResultDetails resultDetails) {
      // A JUnit error becomes Incomplete, and a failure below becomes Failed; both share the same
      // building code.
      return processFailedResult(definition, resultDetails, Status.Incomplete);
    }

    private Collection<IResult> processFailure(
      TestDefinition definition,
      ResultDetails resultDetails) {
      return processFailedResult(definition, resultDetails, Status.Failed);
    }

    /**
     * Builds the list for a failed or errored test. The unit test result always comes first, and
     * its per-case results follow.
     */
    private ArrayList<IResult> processFailedResult(TestDefinition definition, ResultDetails resultDetails, Status status) {
      final UnitTestResult.Builder builder = constructBasics(definition, resultDetails, status);
      final Details details = resultDetails.getDetails();
      final IResult violation = createUnitTestViolation(definition, details);
      final List<IResult> testCaseResults = constructBasicsTestCase(definition);
      final List<IResult> violationsTest = constructBasicTestCaseViolation(definition);

      ArrayList<IResult> result = null;
      // When the violation was placed and the test has case results, the list is [unit result,
      // case results, case violations] and the standalone violation is not added. Without case
      // results it is [violation, unit result, case violations], and those case violations are
      // usually none because they are also built from the test cases.
      if (violation != null) {
        // The unit result takes its message from the violation, so it matches the violation's
        // message or stack dump.
        UnitTestResult unitTestResult = builder.message(violation.getMessage()).build();

        List<IResult> topResult;
        if (!testCaseResults.isEmpty()) {
          unitTestResult.addAttribute(HAS_TEST_CASES, Boolean.toString(true));
          topResult = Arrays.asList((IResult) unitTestResult);
        }else {
          unitTestResult.addAttribute(HAS_TEST_CASES, Boolean.toString(false));
          topResult = Arrays.asList(violation, (IResult) unitTestResult);
        }
        result = new ArrayList<IResult>(topResult);
        result.addAll(testCaseResults);
        result.addAll(violationsTest);

      } else {
        // When no frame could be placed, a setup problem holding the formatted error replaces the
        // violation. Case violations and the HAS_TEST_CASES attribute are not added in this
        // branch.
        UnitTestResult unitTestResult = builder.build();
        final String err = createSetupError(details, unitTestResult);
        result = new ArrayList<IResult>(Arrays.asList((IResult) unitTestResult,
                               new JUnitWasNotCorrectlyRunSetupProblem(err)));
        result.addAll(testCaseResults);
      }

      return result;
    }

    //we try to determine type of the exception based on details description. only eclipse unittests.xml does not set exception type so we are trying
    //to discover it.
    private String getType(Details details) {
      /*
      <failure message="subjectUnderTest NULL" type="java.lang.IllegalStateException">
      <![CDATA[java.lang.IllegalStateException: subjectUnderTest NULL at com.example.mapper.AbstractMapperTest.beforeMethod(AbstractMapperTest.java:19) at java.lang.reflect.Method.invoke(Method.java:595)...
      </failure> 
      */
      String value = details.getValue();
      // The type candidate for each separator is the text before its first occurrence, counted
      // only if that occurrence is past index 0, and the shortest candidate wins. In
      // "java.lang.IllegalStateException: subjectUnderTest NULL at ...", ':' at index 31 beats ' '
      // at 32 and gives "java.lang.IllegalStateException".
      final String DISCOVERY_SEPARATORS = " :,;<>()'\"";
      String type = null;
      for (int i=0; i<DISCOVERY_SEPARATORS.length(); i++) {
        char separator = DISCOVERY_SEPARATORS.charAt(i);
        if (value.indexOf(separator) > 0) {
          String candidate = value.substring(0, value.indexOf(separator));
          if (type == null) {
            type = candidate;
          } else if (candidate.length() < type.length()) {
            type = candidate;
          }
        }
      }
      // Without any separator, a value shorter than 30 characters is taken whole as the type, and
      // anything longer gives an empty type.
      if (type == null) {
        if (value.length() < 30) {
          type = value;
        } else {
          type = "";
        }
      }
      return type;
    }

    private Collection<IResult> processPassed(
      TestDefinition definition,
      ResultDetails details) {
      // A passed test yields [unit result, case results]. The case results may still show
      // failures, as the Eclipse note on addHasTestCaseAttr describes.
      final UnitTestResult.Builder builder = constructBasics(definition, details, Status.Passed);
      final List<IResult> testCasesResult = constructBasicsTestCase(definition);
      final List<IResult> result = new ArrayList<IResult>();

      final UnitTestResult unitTestResult = builder.build();
      addHasTestCaseAttr(testCasesResult, unitTestResult);
      result.addAll(Collections.singleton((IResult) unitTestResult));
      result.addAll(testCasesResult);

      return result;
    }

    /**
     * Eclipse tends to put verdict in every entry in the list of test cases. 
     *      <![CDATA[
    		<testcase assertions="1" classname="com.ellelia.tests.junit.failingsuite.TestCaseFailAssertionInt" name="failInt">
    			<failure message="expected:&lt;1&gt; but was:&lt;3&gt;" type="junit.framework.AssertionFailedError"><![CDATA[junit.framework.AssertionFailedError: expected:&lt;1&gt; but was:&lt;3&gt;
    			at junit.framework.Assert.fail(Assert.java:47)
    			at junit.framework.Assert.failNotEquals(Assert.java:277)
    			at junit.framework.Assert.assertEquals(Assert.java:64)
    			at junit.framework.Assert.assertEquals(Assert.java:195)
    			]]></failure>
    			<system-out><![CDATA[]]></system-out>
    			<system-err><![CDATA[]]></system-err>
    		</testcase>
    		<testcase assertions="1" classname="com.ellelia.tests.junit.failingsuite.TestCaseFailAssertionInt" name="fail(ing)?&lt;nt">
    			<failure message="expected:&lt;1&gt; but was:&lt;3&gt;" type="junit.framework.AssertionFailedError"><![CDATA[junit.framework.AssertionFailedError: expected:&lt;1&gt; but was:&lt;3&gt;
    			at junit.framework.Assert.fail(Assert.java:47)
    			at junit.framework.Assert.failNotEquals(Assert.java:277)
    			at junit.framework.Assert.assertEquals(Assert.java:64)
    			at junit.framework.Assert.assertEquals(Assert.java:195)
    			]]></failure>
    			<system-out><![CDATA[]]></system-out>
    			<system-err><![CDATA[]]></system-err>
    		</testcase>
    		<testcase assertions="1" classname="com.ellelia.tests.junit.failingsuite.TestCaseFailAssertionInt" name="fail(in)g&lt;nt">
    		]]>
        So xtest shall mark the unit test as passed but the test cases as failed.
       */
    private void addHasTestCaseAttr(
      final List<IResult> testCasesResult,
      final UnitTestResult unitTestResult) {
      // Sets the attribute to "true" only when at least one test case result was built.
      unitTestResult.addAttribute(HAS_TEST_CASES, new Boolean(!testCasesResult.isEmpty()).toString());
    }

    private Collection<IResult> processSkipped(
      TestDefinition definition,
      ResultDetails details) {
      // The debug note is written for every skipped test, whether or not it is reported.
      _LOGGER.debug("Skipping results id: " + definition.getId() + " from: " + _xmlReport.getFileLocation()); //$NON-NLS-1$ //$NON-NLS-2$

      // Stays empty, so the test is dropped, unless the skip details carry a non-empty type and
      // the preference "jtest.unittest.report.assumption.as.incomplete" (default true) is on. In
      // that case the test is reported as Incomplete followed by its case results.
      List<IResult> results = new ArrayList<IResult>();
      // Java Unittests: an assumption failure is reported as an incomplete test case
      //         <![CDATA[
      // <testcase classname="com.ellelia.tests.juni3.DisabledTestsuite" name="failing"><skipped message="test ignored" /></testcase> 
      // <testcase classname="com.ellelia.tests.juni3.DisabledTestsuite" name="ignore">
      //  		<skipped><![CDATA[org.junit.AssumptionViolatedException: got: <false>, expected: is <true>
      //  		       	at org.junit.Assume.assumeThat(Assume.java:95)
      //  		       	]]></skipped></testcase>
      // ]]>
      if (details.getDetails() != null && details.getDetails().getType() != null &&
          !details.getDetails().getType().isEmpty() && 
          _preferences.getBoolean("jtest.unittest.report.assumption.as.incomplete", true)) { //$NON-NLS-1$
        //thats an assumption!
        List<IResult> testCasesResults = constructBasicsTestCase(definition);
        UnitTestResult builder = constructBasics(definition, details, Status.Incomplete).build();
        results.add(builder);
        results.addAll(testCasesResults);
      }
      return results;
    }

    private static UnitTestResult.Builder constructBasics(
      TestDefinition definition, ResultDetails resultDetails, Status status) {
      // Holds the fields that processSkipped, processPassed and processFailedResult all need.
      // Callers add a message or attributes before calling build.
      final UnitTestResult.Builder builder = UnitTestResult.builder();
      /* Description of attributes of a ResultDetails class instance that are compulsory to IResult
      interface implementation. */
      builder.test(definition);
      builder.status(status);
      builder.startTime(null);
      // The report time is in seconds and is truncated to milliseconds, so 0.0125 gives 12.
      builder.executionTime((long) (resultDetails.getTime() * 1000d));
      return builder;
    }

    /**
     * Builds a result per test case, without violations. A null case list gives an empty list.
     */
    private List<IResult> constructBasicsTestCase(TestDefinition definition) {
      List<IResult> testCases = new ArrayList<IResult>();
      if(definition.getTestCases() == null) {
        return testCases;
      }
      for(final Testsuite.Testcase testcase: definition.getTestCases()) {
        final TestCaseResult.Builder builder = TestCaseResult.builder();
        // Each case's details are derived again from its XML element, independent of the test's
        // own details.
        final ResultDetails resultDetails = TestDefinitionFactory.createDetails(testcase);
        /* Description of attributes of a ResultDetails class instance that are compulsory to IResult
        interface implementation. */
        builder.test(definition);
        builder.name(testcase.getName());

        // Statuses are compared by name across the two Status enums: ERROR maps to Incomplete,
        // FAILURE to Failed and PASSED to Passed.
        if(resultDetails.getStatus().name().equals(ResultDetails.Status.ERROR.name())) {//will be used for case class
          builder.status(Status.Incomplete);
        }
        if(resultDetails.getStatus().name().equals(ResultDetails.Status.FAILURE.name())) {//will be used for case class
          builder.status(Status.Failed);
        }
        if(resultDetails.getStatus().name().equals(ResultDetails.Status.PASSED.name())) {//will be used for case class
          builder.status(Status.Passed);
        }
        if(resultDetails.getStatus().name().equals(ResultDetails.Status.SKIPPED.name())) {//will be used for case class
          // A skipped case uses the same assumption rule as processSkipped. If it does not
          // qualify, no result is built for it.
          if (resultDetails.getDetails() != null && resultDetails.getDetails().getType() != null &&
              !resultDetails.getDetails().getType().isEmpty() && 
              _preferences.getBoolean("jtest.unittest.report.assumption.as.incomplete", true)) { //$NON-NLS-1$
            builder.status(Status.Incomplete);
          } else {
            //no violation ignore
            continue;
          }
        }

        builder.startTime(null);
        builder.executionTime((long) (resultDetails.getTime() * 1000d));
        testCases.add(builder.build());

      }
      return testCases;
    }

    /**
     * Builds a violation for each test case whose failure can be placed in a source file. A null
     * case list gives an empty list.
     */
    private List<IResult> constructBasicTestCaseViolation(TestDefinition definition) {
      List<IResult> violations = new ArrayList<IResult>();
      if(definition.getTestCases() == null) {
        return violations;
      }
      for(Testsuite.Testcase testcase: definition.getTestCases()) {
        final TestCaseViolation.Builder builder = TestCaseViolation.builder();
        final ResultDetails resultDetails = TestDefinitionFactory.createDetails(testcase);
        // Cases with no failure details, such as passed ones, and skipped cases produce no
        // violation.
        if(resultDetails.getDetails() == null || resultDetails.getStatus().equals(ResultDetails.Status.SKIPPED)) {
          continue;
        }

        final String stackDump = resultDetails.getDetails().getValue();
        List<JavaStacktraceElement> stackTraceElements = JavaStacktraceUtil.prepareElementList(stackDump);

        // A case whose trace matches no source file is silently skipped here, whereas at test
        // level such a trace becomes a setup problem.
        final IResultLocation location = this._locator.createResultLocation(stackTraceElements);
        if(location instanceof ProjectResultLocation) {
          continue;
        }

        builder.location(location);

        String message = resultDetails.getDetails().getMessage();
        if (Strings.isNullOrEmpty(message)) {
          message = stackDump;
        }
        builder.message(message);

        builder.testId(definition.getId());
        // The case id joins project, parent suite and case name, so cases with the same name under
        // different suites stay distinct.
        builder.testCaseId(buildTestCaseId(definition, testcase));

        String type = resultDetails.getDetails().getType();
        if (_bIsDeriviedFromEclipse && (type == null || type.isEmpty())) {
          // eclipse does not provide exception type so we have to search for one in details
          type = getType(resultDetails.getDetails());
        }
        builder.throwable(createThrowable(type, message, stackTraceElements));

        String category = getCategoryByStackTrace(stackTraceElements, location, definition, type);
        builder.category(category);

        violations.add(builder.build());
      }
      return violations;
    }

    /**
     * The id has the form project#suiteId#caseName, for example
     * "tests#com.ellelia.jtest.execution.unittests.junit.JUnitResultReaderTest#testParseLibraryFile_eclipse_unittests".
     * The test location's input must be an IResource, and the test must have a parent suite.
     */
    private String buildTestCaseId(TestDefinition definition, Testsuite.Testcase testcase) {
      //project: tests
      //stages/tests#com.ellelia.jtest.execution.unittests.junit.JUnitResultReaderTest#testParseLibraryFile_eclipse_unittests

      StringBuilder sb = new StringBuilder();

      // Fails at run time if the input is not an IResource or the test has no parent suite, as the
      // contract above requires.
      sb.append(((IResource) definition.getTestLocation().getInput()).getProject().getProjectName());
      sb.append("#");
      sb.append(definition.getParentSuite().getId());
      sb.append("#");
      sb.append(testcase.getName());
      return sb.toString();
    }

    /**
     * Resolves stack frames to source files, starting with one project and then searching the rest
     * of its context tree.
     */
    static class Locator {

      private final IProject _project;
      private final ProjectResultLocation _projectLocation;

      Locator(IProject project) {
        _project = project;
        // Created once and returned by every list lookup that finds nothing. Callers detect that
        // case with instanceof ProjectResultLocation.
        _projectLocation = new ProjectResultLocation(_project);
      }

      IResultLocation createResultLocation(JavaStacktraceElement trace) {
        // Before the search, the frame's class name is passed through
        // UnitTestParserUtil.getQualifedNameMainClass.
        String className = UnitTestParserUtil.getQualifedNameMainClass(trace.getClassName());
        IJavaFile file = ContextUtil.findContextFileInProject(_project, className);
        // Projects in the context tree are checked in the order of their map values, skipping any
        // with the same name as the home project. The first file found wins.
        if (file == null) {
          // look for the class in the other projects of the context tree
          Collection<IProject> projects = (Collection<IProject>) (Collection) _project.getContextTree().getProjects().values();
          for (IProject prj: projects) {
            if (_project.getName().equals(prj.getName())) {
              continue;
            }
            file = ContextUtil.findContextFileInProject(prj, className);
            if (file != null) {
              break;
            }
          }
        }
        // The location carries the frame's line number; null means the class was found in no
        // project.
        return file != null ? new ResultLocation(file, trace.getLineNumber()) : null;
      }

      /**
       * The first frame that resolves wins, scanning from the top of the trace. For a typical
       * failure that is the deepest project frame, not the assertion library.
       */
      IResultLocation createResultLocation(List<JavaStacktraceElement> trace) {
        for (JavaStacktraceElement element : trace) {
          IResultLocation location = createResultLocation(element);
          if (location != null) {
            return location;
          }
        }
        return _projectLocation;
      }

    }

  }

}
