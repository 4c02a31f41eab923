/*
 * Turns parsed JUnit XML testcase entries into TestWrapper pairs, each holding a TestDefinition
 * and its ResultDetails, for one suite. build makes one wrapper per testcase. buildParametrized
 * groups cases by class name and folds each group into one wrapper with the most severe status and
 * the summed time. Both paths place tests in source through makeLocation. It looks up the class's
 * Java file in the result file's project, mapping inner classes to their outer class, and falls
 * back to the suite's own location when no file is found.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.definitions.ResultDetails.Status;
import com.ellelia.jtest.execution.unittests.definitions.TestDefinitionFactory.TestWrapper;
import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class TestsBuilder {
    private final TestSuiteDefinition _parent;
    private final MethodResolver _resolver;
    private final ITestResult _xmlFile;

    TestsBuilder(TestSuiteDefinition parent, MethodResolver resolver, ITestResult xmlFile) {
        _parent = parent;
        _resolver = resolver;
        _xmlFile = xmlFile;
    }

    /**
     * Produces one wrapper per testcase, in input order. Each definition keeps the raw testcase
     * name, and its source range is searched using only the method name extracted from that name.
     */
    List<TestWrapper> build(List<Testcase> cases) {
        List<TestWrapper> result = new ArrayList<>(cases.size());
        for (Testcase testcase : cases) {
            TestDefinition.Builder definitionBuilder = TestDefinition.builder();
            definitionBuilder.name(testcase.getName());
            definitionBuilder.className(testcase.getClassname());

            TestLocation location = makeLocation(_parent, testcase.getClassname(),
                                                 new TestNameExtractor().extractMethodName(testcase.getName()));
            definitionBuilder.id(createUniqueId(testcase, location));
            definitionBuilder.suite(_parent);
            definitionBuilder.location(location);

            ResultDetails details = TestDefinitionFactory.createDetails(testcase);
            result.add(new TestWrapper(definitionBuilder.build(), details));
        }
        return result;
    }

    /**
     * An overridable hook that delegates to the factory's id scheme, which combines the testcase
     * with its resolved location.
     */
    protected String createUniqueId(Testcase testcase, TestLocation location) {
        return TestDefinitionFactory.createUniqueId(testcase, location);
    }

    /**
     * Produces one wrapper per distinct class name. Order follows the grouping map's iteration,
     * not the input order. The priority table is built once and shared by every group.
     */
    List<TestWrapper> buildParametrized(List<Testcase> testCases, String suiteName, String testPackage) {
        Map<Status, Integer> prioritizedTestCases = getPrioritizedTestStatuses();

        return groupTestsByClassName(testCases).entrySet().stream()
                                               .map(entry -> createTestWrapperForTestCases(suiteName, testPackage,
                                                                                           entry.getKey(),
                                                                                           entry.getValue(),
                                                                                           prioritizedTestCases))
                                               .collect(Collectors.toList());
    }

    // Lower value means higher priority when aggregating statuses
    private Map<Status, Integer> getPrioritizedTestStatuses() {
        // An example of aggregation: a group with PASSED, FAILURE and ERROR cases has priorities
        // 3, 2 and 1, so the group is reported as ERROR.
        Map<Status, Integer> prioritizedTestCases = new HashMap<>();
        prioritizedTestCases.put(Status.ERROR, 1);
        prioritizedTestCases.put(Status.FAILURE, 2);
        prioritizedTestCases.put(Status.PASSED, 3);
        prioritizedTestCases.put(Status.SKIPPED, 4);
        return prioritizedTestCases;
    }

    private Map<String, List<Testcase>> groupTestsByClassName(List<Testcase> testcases) {
        return testcases.stream().collect(Collectors.groupingBy(Testcase::getClassname));
    }

    private TestWrapper createTestWrapperForTestCases(String suiteName, String testPackage, String className,
                                                      List<Testcase> cases, Map<Status, Integer> status) {
        ResultDetails.Builder detailsBuilder = ResultDetails.builder();

        Status resultStatus = Status.PASSED;
        // The value 5 ranks below every mapped priority, so the first case found replaces the
        // PASSED default. An empty group stays PASSED with zero time and no details.
        Integer statusPriority = 5;
        BigDecimal totalTime = BigDecimal.ZERO;

        for (Testcase testCase : cases) {
            ResultDetails testCaseDetails = TestDefinitionFactory.createDetails(testCase);
            totalTime = totalTime.add(testCaseDetails.getTime());
            Status testCaseStatus = testCaseDetails.getStatus();
            Integer testCasePriority = status.get(testCaseStatus);
            // The strict comparison means that on a tie the earliest case keeps its details. Only
            // the winning case's details are copied, while times from all cases are summed.
            if (statusPriority > testCasePriority) {
                resultStatus = testCaseStatus;
                statusPriority = testCasePriority;
                detailsBuilder.details(testCaseDetails.getDetails());
            }
        }
        detailsBuilder.time(totalTime);
        detailsBuilder.status(resultStatus);

        TestDefinition.Builder definitionBuilder = TestDefinition.builder();
        definitionBuilder.name(suiteName);
        definitionBuilder.className(className);

        TestLocation location = makeLocation(_parent, className, suiteName);
        // The id is derived from the class name and package rather than from any single testcase.
        // The grouped cases are attached to the definition as a whole.
        definitionBuilder.id(TestDefinitionFactory.createUniqueId(className, testPackage, location));
        definitionBuilder.suite(_parent);
        definitionBuilder.location(location);
        definitionBuilder.testCases(cases);

        return new TestWrapper(definitionBuilder.build(), detailsBuilder.build());
    }

    /**
     * Returns null only when no project file is found and the suite itself has no location.
     */
    private TestLocation makeLocation(TestSuiteDefinition tsuite, String className, String lookupSymbol) {
        IJavaFile contextFile = findContextFileInProject(className);
        if (contextFile == null) {
            ITestLocation location = tsuite.getTestLocation();
            if (location == null) {
                return null;
            }

            ITestableInput input = location.getInput();

            // Without a project file, the symbol is searched in the suite's input under the
            // suite's name. If that search fails, the suite's own range is used.
            ISourceRange range = _resolver.findRange(input, tsuite.getName(), lookupSymbol);
            if (range == null) {
                range = tsuite.getTestLocation().getSourceRange();
            }

            return new TestLocation(input, range);
        }

        ISourceRange range = _resolver.findRange(contextFile, className, lookupSymbol);
        return new TestLocation(contextFile, range);
    }

    protected IJavaFile findContextFileInProject(String fullyQualifiedName) {
        // Inner classes such as Outer$Inner have no file of their own, so the lookup uses the file
        // of the top-level class.
        if (isNameOfInnerClass(fullyQualifiedName)) {
            String outerClassName = getFullQualifiedNameOfOuterClass(fullyQualifiedName);
            return ContextUtil.findContextFileInProject(_xmlFile.getProject(), outerClassName);
        }

        return ContextUtil.findContextFileInProject(_xmlFile.getProject(), fullyQualifiedName);
    }

    private String getFullQualifiedNameOfOuterClass(String fullyQualifiedName) {
        String className = getClassName(fullyQualifiedName);
        // The name is cut at the first '$'. For example, com.x.Outer$A$B gives the simple name
        // Outer$A$B, which becomes Outer and then com.x.Outer.
        className = className.substring(0, className.indexOf("$"));
        int lastDot = fullyQualifiedName.lastIndexOf(".");
        // A name with no dot is in the default package, so the bare outer name is returned.
        if (lastDot < 0) {
            return className;
        }
        return fullyQualifiedName.substring(0, lastDot) + "." + className;
    }

    private boolean isNameOfInnerClass(String fullyQualifiedName) {
        return getClassName(fullyQualifiedName).contains("$");
    }

    private String getClassName(String fullyQualifiedName) {
        // The dot is escaped because split takes a regex. The last segment is the simple class
        // name, or the whole string when there is no dot.
        String[] split = fullyQualifiedName.split("\\.");
        return split[split.length - 1];
    }
}
