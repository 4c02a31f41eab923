/*
 * Builds an in-memory index of test and suite nodes from unit-test result files, then answers
 * queries that turn coverage identifiers into report suite ids. processInput reads each result's
 * events and handles test plans, features, test cases and then START_TEST events, in that order.
 * These steps fill two shared structures: _mappedIdToNode, which groups test nodes under a
 * "class#method" key, and _iidNodes, a list of id holders with distinct full ids. getPreIdForTest
 * splits a coverage pre-id into a suite chain and picks the indexed report suite with the highest
 * matching score. getPreIdForAttributedTest resolves a URI attribute against the id holders, so
 * both lookups see only what earlier processInput calls have added.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.ellelia.jtest.common.basic.unittests.UnitTestsCommonUtil;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.utdata.IIDNode;
import com.ellelia.jtest.controller.api.utdata.ISuiteNode;
import com.ellelia.jtest.controller.api.utdata.ITestNode;
import com.ellelia.jtest.controller.api.utdata.IUTDataToCoverageService;
import com.ellelia.jtest.execution.unittests.common.IDSupplier;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utdata.results.UTDataModelSupplier;
import com.ellelia.jtest.execution.unittests.utdata.utils.UTDataFinderUtil;
import com.ellelia.jtest.execution.unittests.utdata.utils.UTDataProcessingUtil;
import com.ellelia.jtest.execution.unittests.utils.NoJavaFileUtil;
import com.ellelia.jtest.execution.unittests.utils.TENUtil;
import com.ellelia.jtest.execution.unittests.utils.TestableInputFilterUtil;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class UTDataTestIdService implements IUTDataToCoverageService, IJtestLogger {
	/**
	 * Gson with identity field naming, no HTML escaping and pretty printing; collectTestEvents
	 * uses it to read the event files of each result.
	 */
	final Gson _GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).setPrettyPrinting().create();
	/**
	 * Every processed result is kept here so that getPreIdForAttributedTest can resolve a URI
	 * relative to each result's project.
	 */
	private final List<ITestResult> testResultList = new ArrayList<>();
	/**
	 * Keys have the form "className#methodName" and are built in putNodeToMap; the lookups in
	 * convertTestEvent, convertChildrenToNode and getPreIdForTest build their keys the same way.
	 * The TreeMap keeps keys sorted, and each LinkedHashSet keeps nodes in insertion order without
	 * duplicates.
	 */
	private final Map<String, LinkedHashSet<ITestNode>> _mappedIdToNode = new TreeMap<>();
	/**
	 * Filled only through addSuiteNode, which skips a holder whose full id is already present, so
	 * full ids here are distinct and in insertion order.
	 */
	private final List<IIDNode> _iidNodes = new ArrayList<>();
	private final IParasoftServiceContext _context;
	/**
	 * Returned for every outcome with no match, including disabled processing and malformed input.
	 */
	private static final String _noSuiteIdResult = "";

	public UTDataTestIdService(IParasoftServiceContext context) {
		_context = context;
	}

	/**
	 * Finds the id of the report suite that best matches the given coverage pre-id.
	 * Returns an empty string when property "jtest.unittest.xml.results.processing.enabled" is set
	 * or no matching suite is found.
	 * @param coveragePreId - suite structure separated by "|+|"
	 * @param testId - '#'-separated id whose third and fourth parts are the test class and method names
	 * @return id of the best matching suite or an empty string
	 */
	public String getPreIdForTest(String coveragePreId, String testId) {
		Properties jtestPreferences = _context.getPreferences();
		boolean computationAllowed = Boolean.parseBoolean(jtestPreferences.getProperty("jtest.unittest.xml.results.processing.enabled", "false"));
		if (computationAllowed) {
			return _noSuiteIdResult;
		}

		// Nothing has been indexed yet, either because processInput has not run or because it
		// found no tests, so no suite can match.
		if (_mappedIdToNode.isEmpty()) {
			return _noSuiteIdResult;
		}

		// For a test id "x#y#com.a.FooTest#testBar" the key becomes "com.a.FooTest#testBar"; any
		// parts after the fourth are ignored.
		String[] testIdParts = testId.split("#");
		if (testIdParts.length < 4) {
			return _noSuiteIdResult;
		}

		String key = testIdParts[2] + "#" + testIdParts[3];
		LinkedHashSet<ITestNode> iTestNodes = _mappedIdToNode.get(key);
		if (iTestNodes == null) {
			return _noSuiteIdResult;
		}

		// The returned node is the innermost suite, the last "|+|" segment, with the earlier
		// segments as its ancestors.
		ISuiteNode coverageSuite = createSuiteNode(coveragePreId);
		if (coverageSuite == null) {
			return _noSuiteIdResult;
		}

		BestMatchedSuite bestMatchedSuite = new BestMatchedSuite();
		for (ITestNode iTestNode : iTestNodes) {
			ISuiteNode reportTestSuite = iTestNode.getParentSuiteNode();
			// Report suites nested deeper than the coverage chain are skipped before scoring.
			if (coverageSuite.numberOfParents() < reportTestSuite.numberOfParents()) {
				continue;
			}

			// Only the second value of the pair is used for ranking below; the first is ignored
			// here.
			Pair<Long, Long> reportAndCoverageMatching = CovUTDataUtil.doesCoverageSuiteIdMatchReport(coverageSuite, reportTestSuite);
			// The comparison is strict, so ties keep the earlier node in set order, and a score of
			// zero never replaces the empty start value. For example, scores 2, 3, 3 select the
			// second node.
			if (bestMatchedSuite.isLessMatched(reportAndCoverageMatching)) {
				bestMatchedSuite = new BestMatchedSuite(reportTestSuite, reportAndCoverageMatching.getSecond());
			}
		}

		// Null when no candidate scored above zero.
		ISuiteNode node = bestMatchedSuite.getNode();
		if (node == null) {
			return _noSuiteIdResult;
		}

		return node.getId();
	}

	/**
	 * Takes the path from the "[URI]:" attribute, turns it into a project-relative path if any
	 * processed result allows one, and otherwise uses an absolute one. It then returns the first
	 * holder whose full id contains both that path and testId.
	 */
	public String getPreIdForAttributedTest(String testId, String testCaseId, List<String> attributes) {
		String uri = "";
		// If several attributes contain the marker, the last one wins; replace removes every
		// occurrence of the marker.
		for (String attribute : attributes) {
			if (attribute.contains("[URI]:")) {
				uri = attribute.replace("[URI]:", "");
			}
		}
		uri = uri.replace("///", "").replace("//", "").replace("file:","");

		String toProjectRelativeName = null;
		String outsideProjectName = null;
		// Later results overwrite earlier ones, so the last result giving a relative path wins,
		// and the same holds for absolute paths.
		for (ITestResult iTestResult : testResultList) {
			String relativeToProjectName = NoJavaFileUtil.getRelativeToProjectPath(iTestResult, uri);
			relativeToProjectName = UnitTestsCommonUtil.decodeUri(relativeToProjectName, e -> StaticLogger.error(e));
			if (relativeToProjectName == null) continue;
			Path path = new File(relativeToProjectName).toPath();
			// An absolute result means the file lies outside that result's project; a relative one
			// is preferred below.
			if (path.isAbsolute()) {
				outsideProjectName = relativeToProjectName;
			} else {
				toProjectRelativeName = relativeToProjectName;
			}
		}

		String uriId;
		if (toProjectRelativeName != null) {
			uriId = toProjectRelativeName;
		} else {
			uriId = outsideProjectName;
		}

		if (uriId == null) {
			return _noSuiteIdResult;
		}

		// Substring containment, not equality; the first holder in insertion order that contains
		// both wins.
		for (IIDNode node : _iidNodes) {
			String holderId = node.getFullId();
			if (holderId.contains(uriId) && holderId.contains(testId)) {
				return holderId;
			}
		}

		return _noSuiteIdResult;
	}

	/**
	 * "a|+|b|+|c" gives the chain c → b → a and returns c. The regex escapes both pipes and the
	 * plus. A string made only of delimiters splits into zero parts and yields null.
	 */
	private ISuiteNode createSuiteNode(String coveragePreId) {
		String suiteStructure[] = coveragePreId.split("\\|\\+\\|");
		if (suiteStructure.length < 1) {
			return null;
		}

		List<ISuiteNode> nodes = new ArrayList<>();
		for (String suiteId : suiteStructure) {
			nodes.add(new SuiteNode(suiteId));
		}

		ISuiteNode node = nodes.get(nodes.size() - 1);
		// Walks backwards so that each node gets the previous segment as its parent.
		for (int i = nodes.size() - 2; i >=0 ; --i) {
			node.setParentSuiteNode(nodes.get(i));
			node = nodes.get(i);
		}

		return nodes.get(nodes.size() - 1);
	}

	/**
	 * Plans, features and test cases are converted before any START_TEST event. This lets
	 * convertTestEvent find nodes already placed by convertChildrenToNode, so it adds only the
	 * ones still missing.
	 */
	public void processInput(ITestResult testResultFile) {
		testResultList.add(testResultFile);
		File[] files = UnitTestParserUtil.getFiles(testResultFile);

		List<TestEvent> testEvents = UTDataProcessingUtil.collectTestEvents(files, _GSON);
		List<TestEvent> testPlanEvents = testEvents.stream().filter(event -> UTDataProcessingUtil.checkEventKind(event, TestEventKind.START_TEST_PLAN)).collect(Collectors.toList());
		List<TestEvent> features = testEvents.stream().filter(event -> UTDataProcessingUtil.checkEventKind(event, TestEventKind.FEATURE)).collect(Collectors.toList());

		for (TestEvent testEvent : testPlanEvents) {
			convertTestPlan(testEvent, testResultFile);
		}
		for (TestEvent feature : features) {
			convertFeature(feature, testResultFile);
		}

		List<TestEvent> testCases = testEvents.stream().filter(event -> UTDataProcessingUtil.checkEventKind(event, TestEventKind.START_TEST_CASE)).collect(Collectors.toList());
		for (TestEvent testCase : testCases) {
			convertTestCase(testCase, testResultFile);
		}

		for (TestEvent testEvent : testEvents) {
			if (testEvent.getEventKind().equals(TestEventKind.START_TEST)) {
				convertTestEvent(testEvent, testResultFile);
			}
		}
	}

	@Override
	public void convertTestCase(TestEvent event, ITestResult testResultFile) {
		if (!event.getEventKind().equals(TestEventKind.START_TEST_CASE)) {
			return;
		}

		// Children of the "other" kinds are dropped so that only the remaining ones feed
		// createTextBasedName in convertTestCaseChildren.
		List<TestEvent> eventChildren = event.getChildren().stream()
				.filter(ch -> !TestEventKind.otherKinds().contains(ch.getEventKind()))
				.collect(Collectors.toList());

		Optional<ISuiteNode> suiteQualifiedName = createTransitiveSuite(testResultFile, event);

		convertTestCaseChildren(suiteQualifiedName.orElse(null), event, eventChildren, testResultFile);
	}

	@Override
	public void convertFeature(TestEvent event, ITestResult testResultFile) {
		List<TestEvent> eventChildren = event.getChildren().stream()
				.filter(ch -> !TestEventKind.otherKinds().contains(ch.getEventKind()))
				.collect(Collectors.toList());

		Optional<ISuiteNode> suiteQualifiedName = createTopLevelSuite(testResultFile, event);

		for (TestEvent eventChild : eventChildren) {
			convertFeatureChildren(suiteQualifiedName, eventChild, testResultFile);
		}
	}

	/**
	 * Test-case events are keyed by their test-case method name and other events by their method
	 * name, which matches the keys putNodeToMap builds. The node pair is inserted when no entry
	 * exists for the key, or when the entry has no node with that name. The pair is null when no
	 * suite could be built, and putPairToMap ignores it.
	 */
	public void convertTestEvent(TestEvent event, ITestResult testResultFile) {
		Optional<String> className = TENUtil.getClassName(event);
		className.ifPresent(name -> {
					String methodName = TENUtil.getMethodNameFrom(event);

					String testCaseMethodNameFrom = TENUtil.getTestCaseMethodNameFrom(event);

					String key;
					if(TENUtil.isTestCaseEvent(event)) {
						key = name + "#" + testCaseMethodNameFrom;
					}
					else {
						key = name + "#" + methodName;
					}
					LinkedHashSet<ITestNode> iTestNodes = _mappedIdToNode.get(key);
					Pair<ITestNode, ITestNode> iTestPair = createTestNode(event, name, methodName, testCaseMethodNameFrom, testResultFile);
					if(iTestNodes == null) {
						putPairToMap(iTestPair);
					}
					else {
						ITestNode node;
						if(TENUtil.isTestCaseEvent(event)) {
							node = UTDataFinderUtil.findNode(iTestNodes, name, testCaseMethodNameFrom);
						}
						else {
							node = UTDataFinderUtil.findNode(iTestNodes, name, methodName);
						}

						if(node == null) {
							putPairToMap(iTestPair);
						}
					}
				}
		);
	}

	/**
	 * The children are not filtered here, and they are converted even when the plan suite is
	 * empty.
	 */
	public void convertTestPlan(TestEvent event, ITestResult testResultFile) {
		List<TestEvent> eventChildren = event.getChildren();
		Optional<ISuiteNode> suiteQualifiedName = createSuiteNode(testResultFile, event);

		for (TestEvent eventChild : eventChildren) {
			convertChildrenToNode(suiteQualifiedName, eventChild, testResultFile);
		}
	}

	private void convertTestCaseChildren(ISuiteNode testSuite,
										 TestEvent event,
										 List<TestEvent> eventChildren,
										 ITestResult testResultFile) {
		if (testSuite == null) {
			return;
		}
		// applyToExistingSuite either returns a matching scenario-outline suite to reuse, or
		// re-parents testSuite in place and returns null.
		ISuiteNode iSuiteNode = applyToExistingSuite(testSuite);
		if (iSuiteNode != null) {
			testSuite = iSuiteNode;
		}

		TestEvent locationEvent = event.getChild(TestEventKind.LOCATION);
		if (locationEvent == null) {
			return;
		}
		TestEvent.Location location = locationEvent.getLocation();
		if (location == null) {
			return;
		}

		String line = location.getSourceRange();
		Pair<String, File> byPath = NoJavaFileUtil.findByPath(testResultFile.getProject(), location.getPath());
		if (byPath == null) {
			return;
		}

		IFile featureIFile = NoJavaFileUtil.createFeatureIFile(testResultFile.getProject(), byPath);
		SourceRange range = null;
		if (line != null) {
			// The source range must be a plain decimal number, or parseInt throws
			// NumberFormatException.
			range = new SourceRange(Integer.parseInt(line));
		}
		TestLocation testLocation = null;
		// The test location is built only when the file itself was found; otherwise the id is
		// created with a null location.
		if (byPath.getSecond() != null) {
			testLocation = new TestLocation(featureIFile, range);
		}
		addSuiteNode(new IDNode(IDSupplier.createUniqueIdBasedOnName(UnitTestsCommonUtil.createTextBasedName(eventChildren), testLocation), testSuite));
	}

	/**
	 * Recurses down the feature tree, linking each level's suite under its parent. A leaf adds one
	 * id holder, located at the nearest ancestor suite that has a location.
	 */
	private void convertFeatureChildren(Optional<ISuiteNode> testSuite,
	                                    TestEvent eventChild,
	                                    ITestResult testResultFile) {
		Optional<ISuiteNode> currentSuite = createTopLevelSuite(testResultFile, eventChild);
		currentSuite = processChildrenOrAttachToExistingSuite(testSuite, eventChild, testResultFile, currentSuite);
		if (!currentSuite.isPresent()) {
			return;
		}
		if (eventChild.getChildren() != null && !eventChild.getChildren().isEmpty()) {
			for (TestEvent child : eventChild.getChildren()) {
				convertFeatureChildren(currentSuite, child, testResultFile);
			}
		}
		else {
			ITestLocation locationFromSuite = getLocationFromSuite(currentSuite.get());
			addSuiteNode(new IDNode(IDSupplier.createUniqueIdBasedOnName(null, locationFromSuite), currentSuite.get()));
		}
	}

	/**
	 * If the current suite is absent, the children are converted in plan style under the given
	 * parent, and an empty result tells the caller to stop. Otherwise a similar suite already in
	 * the parent's hierarchy is reused. If the current suite has the parent's id, it takes the
	 * parent's parent so the chain does not repeat that id; if not, it is nested under the parent.
	 */
	private Optional<ISuiteNode> processChildrenOrAttachToExistingSuite(Optional<ISuiteNode> testSuite,
	                                                                    TestEvent eventChild,
	                                                                    ITestResult testResultFile,
	                                                                    Optional<ISuiteNode> currentSuite) {
		if (!currentSuite.isPresent()) {
			debug("No TestSuite found for class: " + eventChild.getClassName());
			for (TestEvent child : eventChild.getChildren()) {
				convertChildrenToNode(testSuite, child, testResultFile);
			}
			return Optional.empty();
		}

		if (testSuite.isPresent()) {
			Optional<ISuiteNode> similarInHierarchy = UTDataFinderUtil.similarInHierarchy(testSuite.get(), currentSuite.get());
			if (similarInHierarchy.isPresent()) {
				currentSuite = similarInHierarchy;
			}
			else if (currentSuite.get().isEqualID(testSuite.get())) {
				currentSuite.get().setParentSuiteNode(testSuite.get().getParentSuiteNode());
			}
			else {
				currentSuite.get().setParentSuiteNode(testSuite.get());
			}
		}
		return currentSuite;
	}

	/**
	 * Returns the first location found walking up the parent chain, or null if no suite has one.
	 */
	private ITestLocation getLocationFromSuite(ISuiteNode node) {
		ISuiteNode currentNode = node;
		while (currentNode != null) {
			ITestLocation testLocation = currentNode.getTestLocation();
			if (testLocation != null) {
				return testLocation;
			}
			currentNode = currentNode.getParentSuiteNode();
		}
		return null;
	}

	/**
	 * Deduplicates by full id with a linear scan, so each insert costs time proportional to the
	 * list size.
	 */
	private void addSuiteNode(IIDNode currentId) {
		String id = currentId.getFullId();
		IIDNode iidNode = getIDHolder(id);
		if (iidNode == null) {
			_iidNodes.add(currentId);
		}
	}

	private IIDNode getIDHolder(String id) {
		for (IIDNode node : _iidNodes) {
			if (node.getFullId().equals(id)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Each test event is registered under "class#method", and test-case events also under
	 * "class#testCaseMethod". A test that is already indexed is attached to the current suite
	 * instead of being added again. Children are then converted beneath the suite resolved here,
	 * which may be an existing one reused from the hierarchy.
	 */
	public void convertChildrenToNode(Optional<ISuiteNode> testSuite,
									  TestEvent eventChild,
									  ITestResult testResultFile) {
		Optional<ISuiteNode> currentSuite = createSuiteNode(testResultFile, eventChild);
		currentSuite = processChildrenOrAttachToExistingSuite(testSuite, eventChild, testResultFile, currentSuite);
		if (!currentSuite.isPresent()) {
			return;
		}
		if (eventChild.isTest()) {
			Optional<String> className = TENUtil.getClassName(eventChild);
			// The lambda below needs an effectively final variable, and currentSuite is reassigned
			// above.
			Optional<ISuiteNode> finalSuiteQualifiedName = currentSuite;
			String methodName = TENUtil.getMethodNameFrom(eventChild);
			String testCaseMethodNameFrom = TENUtil.getTestCaseMethodNameFrom(eventChild);
			className.ifPresent(klassName -> {
				LinkedHashSet<ITestNode> nodesForID;
				if(TENUtil.isTestCaseEvent(eventChild)) {
					nodesForID = getNodesForID(klassName+"#"+testCaseMethodNameFrom);
				}
				else {
					nodesForID = getNodesForID(klassName+"#"+methodName);
				}

				if (nodesForID == null) {
					boolean isTestCaseEvent = TENUtil.isTestCaseEvent(eventChild);
					if (isTestCaseEvent) {
						// For a test-case event two nodes are stored, one under the test-case
						// method name and one under the plain method name, and both are flagged as
						// test cases.
						putNotExistingNode(finalSuiteQualifiedName.get(), klassName, testCaseMethodNameFrom, true);
					}
					putNotExistingNode(finalSuiteQualifiedName.get(), klassName, methodName, isTestCaseEvent);
					// This returns only from the lambda; the loop over children below still runs.
					return;
				}

				ITestNode testNode;
				if(TENUtil.isTestCaseEvent(eventChild)) {
					testNode = UTDataFinderUtil.findNode(klassName, testCaseMethodNameFrom, finalSuiteQualifiedName.get(), nodesForID, 1);
				}
				else {
					testNode = UTDataFinderUtil.findNode(klassName, methodName, finalSuiteQualifiedName.get(), nodesForID, 1);
				}

				if(testNode == null) {
					if(TENUtil.isTestCaseEvent(eventChild)) {
						putNotExistingNode(finalSuiteQualifiedName.get(), klassName, testCaseMethodNameFrom, TENUtil.isTestCaseEvent(eventChild));
					}
					putNotExistingNode(finalSuiteQualifiedName.get(), klassName, methodName, TENUtil.isTestCaseEvent(eventChild));
				} else {
					UTDataFinderUtil.appendToExistingSuiteWithConsumer(testNode, finalSuiteQualifiedName.get());
				}
			});
		}
		for (TestEvent child : eventChild.getChildren()) {
			convertChildrenToNode(currentSuite, child, testResultFile);
		}
	}

	/**
	 * Returns null when no suite could be built. Otherwise the pair holds the method node and, for
	 * test-case events only, a second node named after the test-case method; both have the same
	 * parent. The AtomicReference only carries the result out of the lambda.
	 */
	private Pair<ITestNode, ITestNode> createTestNode(TestEvent event, String name, String methodName, String testCaseMethodNameFrom, ITestResult location) {
		AtomicReference<Pair<ITestNode, ITestNode>> testAndTestCase = new AtomicReference<>();
		Optional<ISuiteNode> suiteNode = createSuiteNode(location, event);
		suiteNode.ifPresent(sNode -> {
			TestNode testNode = new TestNode(name, methodName);
			testNode.setParentSuiteNode(sNode);
			if(TENUtil.isTestCaseEvent(event)) {
				TestNode tcNode = new TestNode(name, testCaseMethodNameFrom);
				tcNode.setParentSuiteNode(sNode);
				testAndTestCase.set(new Pair<>(testNode, tcNode));
			}
			else {
				testAndTestCase.set(new Pair<>(testNode, null));
			}
		});
		return testAndTestCase.get();
	}

	private void putNotExistingNode(ISuiteNode finalSuiteQualifiedName, String name, String methodName, boolean isTestCase) {
		TestNode node = new TestNode(name, methodName);
		node.setIsTestCase(isTestCase);
		node.setParentSuiteNode(finalSuiteQualifiedName);
		putNodeToMap(node);
	}

	/**
	 * Only text-based events produce a suite. With a location child, the id comes from the decoded
	 * project-relative path and the suite gets a test location. Without one, the id comes from the
	 * scenario name. The name is the scenario name in both cases.
	 */
	public Optional<ISuiteNode> createTopLevelSuite(ITestResult testResultFile, TestEvent event) {
		if (TENUtil.isTextBasedEvent(event)) {
			String suiteName = event.getScenarioName();
			TestEvent child = event.getChild(TestEventKind.LOCATION);
			SuiteNode suiteNode;

			if (child != null) {
				TestEvent.Location location = child.getLocation();
				String relativeToProjectName = NoJavaFileUtil.getRelativeToProjectPath(testResultFile, location.getPath());
				// A path that cannot be made project-relative yields no suite at all, not a suite
				// without a location.
				if (relativeToProjectName == null) return Optional.empty();

				String sName = UnitTestsCommonUtil.decodeUri(relativeToProjectName, e -> StaticLogger.error(e));
				if (sName == null) {
					return Optional.empty();
				}
				suiteNode = new SuiteNode(IDSupplier.createTestSuiteUniqueId(null, sName));
				suiteNode.setLocation((TestLocation) NoJavaFileUtil.createTestLocation(child, testResultFile));
			} else {
				suiteNode = new SuiteNode(IDSupplier.createTestSuiteUniqueId(null, suiteName));
			}
			suiteNode.setName(suiteName);
			return Optional.of(suiteNode);
		}
		return Optional.empty();
	}

	/**
	 * For START_TEST_CASE with a location child, the scenario suite gets a parent suite named after
	 * the decoded project-relative file path. Otherwise it has no parent.
	 */
	public Optional<ISuiteNode> createTransitiveSuite(ITestResult testResultFile, TestEvent event) {
		if (TENUtil.isTextBasedEvent(event)) {
			String suiteName = event.getScenarioName();
			TestEvent child = event.getChild(TestEventKind.LOCATION);
			SuiteNode suiteNode = new SuiteNode(IDSupplier.createTestSuiteUniqueId(null, suiteName));

			if (event.getEventKind().equals(TestEventKind.START_TEST_CASE) && child != null) {
				TestEvent.Location location = child.getLocation();
				String relativeToProjectName = NoJavaFileUtil.getRelativeToProjectPath(testResultFile, location.getPath());
				// As above, an unresolvable file path drops the whole suite rather than only its
				// parent.
				if (relativeToProjectName == null) return Optional.empty();

				String sName = UnitTestsCommonUtil.decodeUri(relativeToProjectName, e -> StaticLogger.error(e));
				if (sName == null) {
					return Optional.empty();
				}
				SuiteNode parentSuite = new SuiteNode(IDSupplier.createTestSuiteUniqueId(null, sName));
				parentSuite.setName(sName);
				suiteNode.setParentSuiteNode(parentSuite);
			}
			suiteNode.setName(suiteName);
			return Optional.of(suiteNode);
		}
		return Optional.empty();
	}

	/**
	 * Needs a test plan suite name and a resolvable source location. A missing source file is
	 * logged as a warning and yields an empty result rather than failing. Names with '$' get their
	 * enclosing suites through makeEncloseTestSuite.
	 */
	public Optional<ISuiteNode> createSuiteNode(ITestResult testResultFile, TestEvent event) {
		Optional<String> testPlanSuiteName = TENUtil.getTestPlanSuiteName(event);
		if (!testPlanSuiteName.isPresent()) {
			return Optional.empty();
		}
		String suiteName = testPlanSuiteName.get();
		try {
			ITestLocation suiteLocation = UTDataModelSupplier.createSuiteLocation(testResultFile, suiteName);
			if (suiteLocation == null) {
				return Optional.empty();
			}
			SuiteNode suiteNode = new SuiteNode(IDSupplier.createTestSuiteUniqueId(suiteLocation, suiteName));
			suiteNode.setName(suiteName);

			suiteNode.setParentSuiteNode(makeEncloseTestSuite(suiteNode, suiteLocation));
			return Optional.of(suiteNode);
		} catch (CannotFoundSourceFilesException e) {
			warn("No source file found for: " + suiteName + " from: " + testResultFile.getProject().getProjectDirectory());
			return Optional.empty();
		}
	}

	/**
	 * For "a.B$C$D" it returns "a.B$C" with parent "a.B", whose parent is null. Every level shares
	 * the same location, and each level is cut at the last '$'.
	 */
	public ISuiteNode makeEncloseTestSuite(ISuiteNode suite, ITestLocation suiteLocation) throws CannotFoundSourceFilesException {
		if (suite.getName().contains("$")) {
			String className = suite.getName().substring(0, suite.getName().lastIndexOf("$"));
			ISuiteNode testsuite = new SuiteNode(IDSupplier.createTestSuiteUniqueId(suiteLocation, className));
			testsuite.setName(className);
			testsuite.setParentSuiteNode(makeEncloseTestSuite(testsuite, suiteLocation));
			return testsuite;
		}
		return null;
	}


	/**
	 * The pair is null when createTestNode could not build a suite.
	 */
	private void putPairToMap(Pair<ITestNode, ITestNode> iTestPair) {
		if(iTestPair == null) {
			return;
		}

		ITestNode testNode = iTestPair.getFirst();
		ITestNode testCaseNode = iTestPair.getSecond();
		if(testNode != null) {
			putNodeToMap(testNode);
		}
		if(testCaseNode != null) {
			putNodeToMap(testCaseNode);
		}
	}

	/**
	 * A node equal to one already in the set is not added again.
	 */
	public void putNodeToMap(ITestNode node) {
		if(node == null) {
			return;
		}

		String key = node.getClassName()+"#"+node.getMethodName();
		LinkedHashSet<ITestNode> testNodes = _mappedIdToNode.get(key);
		if (testNodes == null) {
			LinkedHashSet<ITestNode> nodes = new LinkedHashSet<>();
			nodes.add(node);
			_mappedIdToNode.put(key, nodes);
		} else {
			testNodes.add(node);
			_mappedIdToNode.put(key, testNodes);
		}
	}

	/**
	 * Scans the holders in order. When a holder's suite id has a scenario-outline parameter, a
	 * regex is built from its parent's id, an escaped "|+|" and the extracted pattern; if the
	 * node's id matches it, the holder's suite is returned. On an exact id match, the node takes
	 * that suite's parent, and scanning stops with a null result.
	 */
	public ISuiteNode applyToExistingSuite(ISuiteNode node) {
		for (IIDNode iidNode : _iidNodes) {
			ISuiteNode iSuiteNode = iidNode.getParent();
			String suiteNodeId = iSuiteNode.getId();
			int[] outlineParameter = UnitTestsCommonUtil.findScenarioOutlineParameter(suiteNodeId, 0);
			if (outlineParameter[0] != -1) {
				String soPattern = iSuiteNode.getParentSuiteNode().getId() + "\\|\\+\\|" + UnitTestsCommonUtil.extractSOPattern(suiteNodeId, outlineParameter[0], "|+|");
				if (node.getId().matches(soPattern)) {
					return iSuiteNode;
				}

			} else if (suiteNodeId.equals(node.getId())) {
				node.setParentSuiteNode(iSuiteNode.getParentSuiteNode());
				break;
			}
		}
		return null;
	}

	/**
	 * Returns the live set held by the map, or null if the key is unknown.
	 */
	public LinkedHashSet<ITestNode> getNodesForID(String id) {
		return _mappedIdToNode.get(id);
	}

	/**
	 * Returns the field itself, so changes made by callers affect later lookups.
	 */
	public Map<String, LinkedHashSet<ITestNode>> getMappedIdToNode() {
		return _mappedIdToNode;
	}

	/**
	 * Keeps only test-info inputs and orders them by name, so the nodes are indexed in the same
	 * order on every run; only ITestResult instances are processed.
	 */
	public void processInput(Collection<? extends ITestableInput> inputs) {
		List<ITestableInput> testInfoTestableInputs = TestableInputFilterUtil.filterTestableInputs(inputs, TestableInputFilterUtil::isTestInfoTestableInput);
		List<ITestableInput> sortedTestInfoTestableInputs = TestableInputFilterUtil.orderInputsByName(testInfoTestableInputs);
		for (ITestableInput input : sortedTestInfoTestableInputs) {
			if (input instanceof ITestResult) {
				processInput((ITestResult) input);
			}
		}
	}

	@Override
	public List<IIDNode> getIIDNode() {
		// Returns the live list, not a copy.
		return _iidNodes;
	}

	/**
	 * Holds the current best candidate during getPreIdForTest and its score; the default has no
	 * node and a score of zero.
	 */
	static class BestMatchedSuite {
		private final ISuiteNode node;
		private final long coverageEngineCorrectness;

		BestMatchedSuite() {
			this(null, 0);
		}

		BestMatchedSuite(ISuiteNode node, long coverageEngineCorrectness) {
			this.node = node;
			this.coverageEngineCorrectness = coverageEngineCorrectness;
		}

		/**
		 * True only when the new score is strictly greater than the stored one.
		 */
		public boolean isLessMatched(Pair<Long, Long> reportAndCoverageMatching) {
			if (coverageEngineCorrectness < reportAndCoverageMatching.getSecond()) {
				return true;
			}
			return false;
		}

		public ISuiteNode getNode() {
			return node;
		}
	}
}
