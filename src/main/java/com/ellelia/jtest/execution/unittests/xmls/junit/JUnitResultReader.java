/*
 * Reads a JUnit XML report with JAXB and turns every test it describes into results: one result
 * per test, per-test-case results, and violations placed at the first stack frame whose class maps
 * to a source file. `read` unmarshals the file, and the root element type decides which suites are
 * collected and whether the report counts as Eclipse-style. `toXtestResults` then has a definition
 * factory split each suite into test wrappers and passes each wrapper to one shared
 * `ResultsProcessor`, which branches on the test's status. `Locator` looks up source files in the
 * report's own project first, then in the other projects of the context tree. Suites whose sources
 * cannot be found add no results; their messages are gathered into one setup problem that is
 * appended last.
 */
package com.ellelia.jtest.execution.unittests.xmls.junit;

import com.google.common.base.Strings;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.util.PreferencesWrapper;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.jtest.context.api.ProjectResultLocation;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.exceptions.CannotReadUnitTestFileException;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testrun;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuites;
import com.ellelia.jtest.execution.unittests.utils.ResultPrinter;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.Details;
import com.ellelia.jtest.execution.unittests.xmls.definitions.ResultDetails;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinition;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinitionFactory;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinitionFactory.TestWrapper;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestSuiteDefinition;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestSuiteDefinitionFactory;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestSuiteDefinitionFactory.SuiteWrapper;
import com.ellelia.jtest.execution.unittests.xmls.results.CannotFoundSourceFilesSetupProblem;
import com.ellelia.jtest.execution.unittests.xmls.results.JUnitWasNotCorrectlyRunSetupProblem;
import com.ellelia.jtest.execution.unittests.xmls.results.TestCaseResult;
import com.ellelia.jtest.execution.unittests.xmls.results.TestCaseViolation;
import com.ellelia.jtest.execution.unittests.xmls.results.UnitTestResult;
import com.ellelia.jtest.execution.unittests.xmls.results.UnitTestViolation;
import com.ellelia.jtest.execution.unittests.xmls.results.ViolationPath;
import com.ellelia.jtest.execution.unittests.xmls.results.ViolationThrowable;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.jtest.util.JavaStacktraceUtil;
import com.ellelia.jtest.xtest.common.IStringConstants;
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
 * Transfers xml with results to xtest results tree.
 */
@SuppressWarnings({ "nls" })
public final class JUnitResultReader implements IJtestLogger {

	// Separator placed between a label and its value in setup-problem text.
	private static final String _COLON_SPACE = ": ";

	// Not instantiable; all entry points are static.
	private JUnitResultReader() {
	}

	// Any failure to open or parse the file surfaces as CannotReadUnitTestFileException. The
	// Eclipse flag taken from the root element later decides whether a missing exception type is
	// guessed from the trace text.
	public static List<IResult> read(IResultsServiceContext context, ITestResult xmlFile)
			throws CannotReadUnitTestFileException {
		final JUnitXMLResult junitXMLResult = JUnitXmlUnmarshaller.read(xmlFile);
		return toXtestResults(context, xmlFile, junitXMLResult.getSuites(), junitXMLResult.isDeriviedFromEclipse());
	}

	// Builds the text of the setup problem reported when a failed test has no resolvable source
	// location. Without a message, the header uses the test case name and is followed by the
	// details text. With a message, the header is "suite#test", then the message, then the
	// details. Both forms end with two line separators.
	private static String createSetupError(Details details, UnitTestResult result) {
		String sMessage = details.getMessage();
		String sResult = null;
		if (Strings.isNullOrEmpty(sMessage)) {
			sResult = Messages.TEST + _COLON_SPACE + result.getTestCaseName() + IStringConstants.LINE_SEPARATOR
					+ Messages.DETAILS + ":" + IStringConstants.LINE_SEPARATOR + details.getValue()
					+ IStringConstants.LINE_SEPARATOR + IStringConstants.LINE_SEPARATOR;
		} else {
			final ITest test = result.getTest();
			final ITestSuite suite = test.getParentSuite();
			// Stays empty when there is no parent suite, so the header shows just the test name.
			String sSuiteName = "";
			if (suite != null) {
				sSuiteName = suite.getName() + "#";
			}
			sResult = Messages.TEST + _COLON_SPACE + sSuiteName + test.getName() + IStringConstants.LINE_SEPARATOR
					+ Messages.MESSAGE + _COLON_SPACE + sMessage + IStringConstants.LINE_SEPARATOR + Messages.DETAILS
					+ ":" + IStringConstants.LINE_SEPARATOR + details.getValue() + IStringConstants.LINE_SEPARATOR
					+ IStringConstants.LINE_SEPARATOR;
		}
		return sResult;
	}

	private static List<IResult> toXtestResults(IResultsServiceContext context, ITestResult xmlFile,
			List<Testsuite> suites, boolean bIsDeriviedFromEclipse) {
		// Boolean.parseBoolean returns false for any value other than a case-insensitive "true",
		// so a missing or mistyped preference turns the debug printing off.
		boolean isLogResult = Boolean
				.parseBoolean(context.getPreferences().getProperty("jtest.unittest.verbose.logger", "false"));
		StaticLogger.debug("Unit tests results debug printing is set to: " + isLogResult);

		List<IResult> results = new ArrayList<>();
		// One processor and one factory serve every suite of this report, so they share the same
		// locator and preferences.
		ResultsProcessor processor = ResultsProcessor.newInstance(xmlFile, bIsDeriviedFromEclipse,
				PreferencesWrapper.create(context));
		TestSuiteDefinitionFactory factory = TestSuiteDefinitionFactory.newFactory(new UnitTestParserUtil(context),
				xmlFile);
		// Holds messages from suites whose source files could not be found. Those suites are
		// skipped, and the remaining suites are still processed.
		List<String> cannotFoundErrors = new ArrayList<>();
		for (Testsuite suite : suites) {
			Collection<SuiteWrapper> suiteWrappers;
			try {
				suiteWrappers = factory.process(suite);
			} catch (CannotFoundSourceFilesException e) {
				cannotFoundErrors.add(e.getMessage());
				continue;
			}
			for (SuiteWrapper suiteDefinition : suiteWrappers) {
				TestSuiteDefinition testSuiteDefinition = suiteDefinition.getSuite();
				for (TestWrapper testWrapper : suiteDefinition.getTests()) {
					// Each test is added to its suite definition in the same pass that produces
					// its results, so results come out in suite order and then test order.
					testSuiteDefinition.addTest(testWrapper.getTest());
					results.addAll(processor.processResult(testWrapper));
				}
			}
		}

		// Every missing-source suite is reported through a single aggregated problem, placed after
		// all test results.
		if (cannotFoundErrors.size() > 0) {
			results.add(new CannotFoundSourceFilesSetupProblem(cannotFoundErrors));
		}

		if (isLogResult) {
			ResultPrinter.printResults(results);
		}

		return results;
	}

	// Wraps one report file; the static `read` is its only outside entry point.
	public static class JUnitXmlUnmarshaller implements IJtestLogger {
		private final ITestResult _xmlReport;

		JUnitXmlUnmarshaller(ITestResult xmlReport) {
			_xmlReport = xmlReport;
		}

		private JUnitXMLResult read() throws CannotReadUnitTestFileException {
			Object unmarshalledXml = null;
			try {
				// The context knows all three root types, so the file may have any of them as its
				// root element.
				JAXBContext jaxbContext = JAXBContext.newInstance(Testsuite.class, Testsuites.class,
						Testrun.class);
				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				unmarshalledXml = jaxbUnmarshaller.unmarshal(_xmlReport.getFileLocation());
			} catch (Throwable thr) {
				throw new CannotReadUnitTestFileException("Cannot read file: " + _xmlReport.getFileLocation(), thr);
			}

			// Collect suites depending on the root element type
			boolean bDerivedFromEclipse = false;
			List<Testsuite> suites = new ArrayList<>();
			// A null result gives an empty suite list and a warning. A root of any other type also
			// gives an empty list, with no warning, because the chain has no final else.
			if (unmarshalledXml == null) {
				warn("Null results for file: " + _xmlReport.getFileLocation());
			} else if (unmarshalledXml instanceof Testsuite) {
				Testsuite testsuite = (Testsuite) unmarshalledXml;
				suites.add(testsuite);
			} else if (unmarshalledXml instanceof Testsuites) {
				Testsuites testsuites = (Testsuites) unmarshalledXml;
				suites.addAll(testsuites.getTestsuite());
			} else if (unmarshalledXml instanceof Testrun) {
				Testrun testrun = (Testrun) unmarshalledXml;
				suites.addAll(testrun.getTestsuite());
				// Only a Testrun root sets the Eclipse flag, which later lets processing guess
				// missing exception types with `getType`.
				bDerivedFromEclipse = true;
			}

			return new JUnitXMLResult(suites, bDerivedFromEclipse);
		}

		public static JUnitXMLResult read(ITestResult xmlReport) throws CannotReadUnitTestFileException {
			return new JUnitXmlUnmarshaller(xmlReport).read();
		}
	}

	// Turns one test wrapper into results for the report it was built for, using the locator to
	// place violations in source and the preferences to decide how skipped tests are handled.
	public static class ResultsProcessor implements IJtestLogger {
		private final ITestResult _xmlReport;
		private final Locator _locator;
		/**
		 * Set only in the constructor.
		 */
		private boolean _bIsDeriviedFromEclipse = false;
		private final PreferencesWrapper _preferences;

		/**
		 * Creates results processor for passed file.
		 */
		public ResultsProcessor(ITestResult xmlReport, Locator locator, boolean bIsDeriviedFromEclipse,
				PreferencesWrapper preferences) {
			_xmlReport = xmlReport;
			_locator = locator;
			_bIsDeriviedFromEclipse = bIsDeriviedFromEclipse;
			_preferences = preferences;

		}

		/**
		 * The locator is rooted at the report's own project, so source lookups try that project
		 * before any other.
		 */
		static ResultsProcessor newInstance(ITestResult xmlReport, boolean bIsDeriviedFromEclipse, PreferencesWrapper preferences) {
			return new ResultsProcessor(xmlReport, new Locator(xmlReport.getProject()), bIsDeriviedFromEclipse,
					preferences);
		}

		/**
		 * Statuses other than the four handled here produce an empty collection, so such tests
		 * leave no trace in the output.
		 */
		public Collection<IResult> processResult(TestWrapper testWrapper) {
			TestDefinition test = testWrapper.getTest();
			ResultDetails details = testWrapper.getDetails();
			switch (details.getStatus()) {
			case ERROR:
				return processError(test, details);
			case FAILURE:
				return processFailure(test, details);
			case SKIPPED:
				return processSkipped(test, details);
			case PASSED:
				return processPassed(test, details);
			default:
				return Collections.emptyList();
			}
		}

		/**
		 * Converts frames one by one, in order, keeping each frame's class, method, file and line.
		 * A frame whose class is not found in any project gets a null location, because the
		 * single-frame lookup returns null.
		 */
		private IPathElement[] createStackElements(List<JavaStacktraceElement> stackElements) {
			List<IPathElement> pathElements = new ArrayList<>(stackElements.size());
			for (JavaStacktraceElement stackElement : stackElements) {
				final IResultLocation location = _locator.createResultLocation(stackElement);
				IPathElement pathElement = ViolationPath.builder()
						.classname(stackElement.getClassName())
						.methodName(stackElement.getMethodName())
						.fileName(stackElement.getFileName())
						.line(stackElement.getLineNumber())
						.location(location)
						.build();
				pathElements.add(pathElement);
			}
			return pathElements.toArray(new IPathElement[pathElements.size()]);
		}

		private IThrowable createThrowable(String sType, String sMessage, List<JavaStacktraceElement> stackElements) {
			// The throwable carries the exception type, the message and the converted stack path.
			return new ViolationThrowable(null, sType, createStackElements(stackElements), sMessage);
		}

		/**
		 * Creates main problem view error for given test. Returns null when no source location is found.
		 */
		private IResult createUnitTestViolation(TestDefinition test, Details details) {
			UnitTestViolation.Builder builder = UnitTestViolation.builder();
			// Parses the trace text from the details value into frames.
			List<JavaStacktraceElement> stackElements = JavaStacktraceUtil.prepareElementList(details.getValue());
			IResultLocation resultLocation = _locator.createResultLocation(stackElements);
			// The project fallback means no frame resolved to a source file. Returning null makes
			// `processFailedResult` report a setup problem instead of a violation.
			if (resultLocation instanceof ProjectResultLocation) {
				return null;
			}
			builder.location(resultLocation);
			String message = details.getMessage();
			// Uses the full trace text when the message is null or empty.
			if (Strings.isNullOrEmpty(message)) {
				message = details.getValue();
			}
			builder.message(message);
			builder.testCaseId(test.getId());

			String sType = details.getType();
			// An Eclipse-style report may omit the type attribute, so the type is guessed from the
			// start of the trace. For other reports it can stay null or empty, and categorization
			// then falls through to the file-name comparison.
			if (_bIsDeriviedFromEclipse && (sType == null || sType.isEmpty())) {
				sType = getType(details);
			}

			builder.category(getCategoryByStackTrace(stackElements, resultLocation, test, sType));
			builder.throwable(createThrowable(sType, message, stackElements));
			return builder.build();
		}

		/**
		 * Checks run in this order: an assertion type gives FAIL; java.lang.Exception whose last
		 * frame's class contains "FailOnTimeout" gives EXEC.PROBL; TestTimedOutException gives
		 * EXEC.PROBL; otherwise the result depends on whether the resolved file belongs to the
		 * test class.
		 */
		private String getCategoryByStackTrace(List<JavaStacktraceElement> stackElements,
				IResultLocation resultLocation, TestDefinition test, String detailType) {
			if ("java.lang.AssertionError".equals(detailType) || "org.opentest4j.AssertionFailedError".equals(detailType)) {
				return "FAIL";
			}

			if ("java.lang.Exception".equals(detailType)) {
				// Check if it a run preventing exception from a @Timeout
				int index = stackElements.size() - 1;
				// The guard maps a one-frame list to index 0; the last frame in the list is the
				// one inspected.
				JavaStacktraceElement javaStacktraceElement = stackElements.get(index > 0 ? index : 0);
				boolean contains = javaStacktraceElement.getClassName().contains("FailOnTimeout");// org.junit.internal.runners.statements.FailOnTimeout$StatementThread.evaluate(FailOnTimeout.java:122)
				if (contains) {
					return "EXEC.PROBL";
				}
			}
			
			if ("org.junit.runners.model.TestTimedOutException".equals(detailType)) {
				return "EXEC.PROBL";
			}

			// Example: a resolved input named "CalcTest.java" is cut to "CalcTest". The test class
			// "com.x.CalcTest" ends with it, so the result is TEST.PROBL. Had the resolved file
			// been "Calc.java", "com.x.CalcTest" does not end with "Calc", so the result is EXC. A
			// name without ".java", or one starting with it, is compared whole.
			String resultLocName = resultLocation.getTestableInput().getName();
			int endIndex = resultLocName.indexOf(".java");
			String substring = resultLocName.substring(0, endIndex > 0 ? endIndex : resultLocName.length());
			String testClassName = test.getClassName();
			if (testClassName.endsWith(substring)) {
				return "TEST.PROBL";
			}
			return "EXC";
		}

		/**
		 * ERROR maps to Incomplete and FAILURE to Failed; both share the same result assembly.
		 */
		private Collection<IResult> processError(TestDefinition test, ResultDetails details) {
			return processFailedResult(test, details, Status.Incomplete);
		}

		private Collection<IResult> processFailure(TestDefinition test, ResultDetails details) {
			return processFailedResult(test, details, Status.Failed);
		}

		/**
		 * With a violation, the test result takes the violation's message. If test-case results
		 * exist, the list is [result, cases, case violations]; otherwise it is [violation, result,
		 * case violations]. Without a violation, the list is [result, setup problem, cases], and
		 * case violations are not included.
		 */
		private ArrayList<IResult> processFailedResult(TestDefinition test, ResultDetails details, Status status) {
			UnitTestResult.Builder builder = constructBasics(test, details, status);

			final Details failureDetails = details.getDetails();

			IResult unitTestViolation = createUnitTestViolation(test, failureDetails);
			List<IResult> builderCase = constructBasicsTestCase(test);
			List<IResult> testCaseViolations = constructBasicTestCaseViolation(test);
			if (unitTestViolation != null) {
				UnitTestResult unitTestResult = builder.message(unitTestViolation.getMessage()).build();
				List<IResult> asList = null;
				if (!builderCase.isEmpty()) {
					// The "hasTestCases" attribute records whether case results follow. When they
					// do, the test-level violation is left out and case-level violations carry the
					// failures.
					unitTestResult.addAttribute("hasTestCases", "true");
					asList = Arrays.asList(unitTestResult);
				} else {
					unitTestResult.addAttribute("hasTestCases", "false");
					asList = Arrays.asList(unitTestViolation, unitTestResult);
				}
				ArrayList<IResult> resultList = new ArrayList<>(asList);
				resultList.addAll(builderCase);
				resultList.addAll(testCaseViolations);
				return resultList;
			} else {
				UnitTestResult result = builder.build();
				List<IResult> asList = Arrays
						.asList(result,
								new JUnitWasNotCorrectlyRunSetupProblem(createSetupError(failureDetails, result)));
				ArrayList<IResult> resultList = new ArrayList<>(asList);
				resultList.addAll(builderCase);
				return resultList;
			}
		}

		/**
		 * Guesses an exception type as the shortest trace prefix that ends right before one of the
		 * delimiter characters, ignoring any delimiter at index 0. Example:
		 * "java.lang.IllegalStateException: boom" yields "java.lang.IllegalStateException", since
		 * ':' comes before the space. If no delimiter appears after index 0, a trace under 30
		 * characters is used whole and a longer one gives "".
		 */
		private String getType(Details details) {
			final String sTrace = details.getValue();
			String sSymbols = " :,;<>()'\"";

			String sType = null;
			for (int i = 0; i < sSymbols.length(); i++) {
				char charToFind = sSymbols.charAt(i);
				int firstOccurence = sTrace.indexOf(charToFind);
				if (firstOccurence > 0) {
					String proposalType = sTrace.substring(0, sTrace.indexOf(charToFind));
					if (sType == null) {
						sType = proposalType;
					} else if (proposalType.length() < sType.length()) {
						sType = proposalType;
					}
				}
			}

			if (sType == null) {
				if (sTrace.length() < 30) {
					sType = sTrace;
				} else {
					sType = "";
				}
			}
			return sType;
		}

		/**
		 * A passed test gives its result followed by any test-case results.
		 */
		private Collection<IResult> processPassed(TestDefinition test, ResultDetails details) {
			UnitTestResult.Builder builder = constructBasics(test, details, Status.Passed);
			List<IResult> builderCase = constructBasicsTestCase(test);
			List<IResult> results = new ArrayList<>();
			UnitTestResult unitTestResult = builder.build();
			addHasTestCaseAttr(builderCase, unitTestResult);

			results.addAll(Collections.singleton(unitTestResult));
			results.addAll(builderCase);
			return results;
		}

		private void addHasTestCaseAttr(List<IResult> builderCase, UnitTestResult unitTestResult) {
			// Stored as the string "true" when at least one test-case result was built, else
			// "false".
			unitTestResult.addAttribute("hasTestCases", new Boolean(!builderCase.isEmpty()).toString());
		}

		/**
		 * A skipped test is reported only when its details carry a non-empty type and the
		 * preference (default true) is on. It then becomes Incomplete with its case results.
		 * Otherwise the list is empty and the test is absent from the output.
		 */
		private Collection<IResult> processSkipped(TestDefinition test, ResultDetails details) {
			debug("Skipping results id: " + test.getId() + " from: " + _xmlReport.getFileLocation());
			ArrayList<IResult> resultList = new ArrayList<>();
			// We show only assumption kind of skips
			if (details.getDetails() != null && details.getDetails().getType() != null
					&& !details.getDetails().getType().isEmpty()
					&& _preferences.getBoolean("jtest.unittest.report.assumption.as.incomplete",
							true)) {
				List<IResult> builderCase = constructBasicsTestCase(test);
				resultList.add(constructBasics(test, details, Status.Incomplete).build());
				resultList.addAll(builderCase);
				return resultList;
			}
			return resultList;
		}

		/**
		 * Start time is left null. Duration in seconds is converted to milliseconds and truncated,
		 * for example 0.0125 becomes 12.
		 */
		private static UnitTestResult.Builder constructBasics(
				TestDefinition test, ResultDetails details, Status testStatus) {
			final UnitTestResult.Builder builder = UnitTestResult.builder();
			builder.test(test);
			builder.status(testStatus);
			builder.startTime(null);
			builder.executionTime((long) (details.getTime().doubleValue() * 1000.0));
			return builder;
		}

		/**
		 * Prepares a list of basic UnitTestCaseResult objects.
		 */
		private List<IResult> constructBasicsTestCase(TestDefinition test) {
			List<IResult> result = new ArrayList<>();
			if(test.getTestCases() == null){
				return result;
			}
			for (Testsuite.Testcase testcase : test.getTestCases()) {
				TestCaseResult.Builder builder = TestCaseResult.builder();
				ResultDetails details = TestDefinitionFactory.createDetails(testcase);
				builder.test(test);
				builder.name(testcase.getName());
				if (details.getStatus().name().equals(ResultDetails.Status.ERROR.name())) {
					builder.status(Status.Incomplete);
				}
				if (details.getStatus().name().equals(ResultDetails.Status.FAILURE.name())) {
					builder.status(Status.Failed);
				}
				if (details.getStatus().name().equals(ResultDetails.Status.PASSED.name())) {
					builder.status(Status.Passed);
				}
				if (details.getStatus().name().equals(ResultDetails.Status.SKIPPED.name())) {
					// We show only assumption kind of skips
					if (details.getDetails() != null && details.getDetails().getType() != null
							&& !details.getDetails().getType().isEmpty()
							&& _preferences.getBoolean("jtest.unittest.report.assumption.as.incomplete",
									true)) {
						builder.status(Status.Incomplete);
					} else {
						continue;
					}
				}
				builder.startTime(null);
				builder.executionTime((long) (details.getTime().doubleValue() * 1000.0));
				builder.build().ifPresent(result::add);
			}
			return result;
		}

		/**
		 * Yields one violation for each test case that has details, is not skipped, and has a
		 * trace that resolves to a source file. Cases that resolve only to the project fallback
		 * are dropped without a setup problem, unlike the test-level path.
		 */
		private List<IResult> constructBasicTestCaseViolation(TestDefinition test) {
			List<IResult> result = new ArrayList<>();
			if(test.getTestCases() == null){
				return result;
			}
			for (Testsuite.Testcase testcase : test.getTestCases()) {
				TestCaseViolation.Builder builder = TestCaseViolation.builder();
				ResultDetails details = TestDefinitionFactory.createDetails(testcase);
				if (details.getDetails() == null || details.getStatus().equals(ResultDetails.Status.SKIPPED)) {
					continue;
				}
				String value = details.getDetails().getValue();
				List<JavaStacktraceElement> stackElements = JavaStacktraceUtil.prepareElementList(value);
				IResultLocation resultLocation = _locator.createResultLocation(stackElements);
				if (resultLocation instanceof ProjectResultLocation) {
					continue;
				}
				builder.location(resultLocation);
				String message = details.getDetails().getMessage();
				if (Strings.isNullOrEmpty(message)) {
					message = value;
				}
				builder.message(message);
				builder.testId(test.getId());
				builder.testCaseId(buildTestCaseId(test, testcase));

				String sType = details.getDetails().getType();
				if (_bIsDeriviedFromEclipse && (sType == null || sType.isEmpty())) {
					sType = getType(details.getDetails());
				}

				builder.throwable(createThrowable(sType, message, stackElements));
				builder.category(getCategoryByStackTrace(stackElements, resultLocation, test, sType));
				result.add(builder.build());
			}
			return result;
		}

		/**
		 * Joins project name, parent suite id and case name with "#", for example
		 * "app#<suiteId>#testAdd". This requires the test location's input to be an
		 * IJtestResource, because of the cast, and requires a parent suite.
		 */
		private String buildTestCaseId(TestDefinition test, final Testsuite.Testcase testcase) {
			StringBuilder sb = new StringBuilder();
			sb.append(((IJtestResource)test.getTestLocation().getInput()).getProject().getProjectName());
			sb.append("#");
			sb.append(test.getParentSuite().getId());
			sb.append("#");
			sb.append(testcase.getName());
			return sb.toString();
		}

		/**
		 * Locates source files referenced by stack trace elements, searching the own project first and then
		 * the other projects of the context tree.
		 */
		public static class Locator implements IJtestLogger {
			private final IJtestProject _project;
			/**
			 * Fallback returned when no frame resolves; callers detect it with instanceof.
			 */
			private final ProjectResultLocation _projectLocation;

			Locator(IJtestProject project) {
				_project = project;
				_projectLocation = new ProjectResultLocation(_project);
			}

			/**
			 * Maps the frame's class to its main class name and searches the own project, then
			 * every other project in the context tree, skipping the one with the same name; the
			 * first match wins. If the project list is not available, this is logged at debug
			 * level and only the own project has been searched. A match gives a location at the
			 * frame's line; no match gives null.
			 */
			IResultLocation createResultLocation(JavaStacktraceElement stackElement) {
				String sQualifiedNameMainClass = UnitTestParserUtil
						.getQualifedNameMainClass(stackElement.getClassName());
				IJavaFile javaFile = ContextUtil.findContextFileInProject(_project, sQualifiedNameMainClass);
				if (javaFile == null) {
					try {
						Collection<IJtestProject> allProjects = _project.getContextTree().getProjects().values();
						for (IJtestProject project : allProjects) {
							if (_project.getName().equals(project.getName())) {
								continue;
							}

							javaFile = ContextUtil.findContextFileInProject(project, sQualifiedNameMainClass);
							if (javaFile != null) {
								break;
							}
						}
					} catch (MethodNotAvaialableYetException e) {
						debug(_project.getContextTree() + ".getProjects() not available, method NYI");
					}
				}
				if (javaFile != null) {
					return new ResultLocation(javaFile, stackElement.getLineNumber());
				}
				return null;
			}

			/**
			 * Returns the first frame, in list order, that resolves to a file, or the project
			 * fallback when none resolves, including for an empty list.
			 */
			public IResultLocation createResultLocation(List<JavaStacktraceElement> stackElements) {
				for (JavaStacktraceElement stackElement : stackElements) {
					final IResultLocation location = createResultLocation(stackElement);
					if (location != null) {
						return location;
					}
				}
				return _projectLocation;
			}
		}
	}
}
