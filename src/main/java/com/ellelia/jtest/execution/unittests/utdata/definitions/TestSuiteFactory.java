/*
 * Builds TestSuite trees from suite nodes, class names or test-plan events. It resolves each
 * source location through TestLocationUtil and each id through IDSupplier, and it links nested
 * classes (names with "$") to suites for their enclosing classes. It also looks up and merges
 * suites in a set owned by the caller, removing null entries from that set before each search. A
 * failed source lookup is logged as a warning and turns into an empty Optional.
 */
package com.ellelia.jtest.execution.unittests.utdata.definitions;

import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.utdata.ISuiteNode;
import com.ellelia.jtest.execution.unittests.common.IDSupplier;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utdata.utils.UTDataFinderUtil;
import com.ellelia.jtest.execution.unittests.utils.NoJavaFileUtil;
import com.ellelia.jtest.execution.unittests.utils.TENUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestLocationUtil;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

public class TestSuiteFactory implements IJtestLogger {

    /**
     * Used to resolve source locations and to name the project directory in warnings.
     */
    private final ITestResult _testResultFile;

    /**
     * Held by reference from the caller; lookups remove its null entries in place.
     */
    private final Set<TestSuite> suiteList;

    private TestSuiteFactory(ITestResult iTestResult, Set<TestSuite> suiteList) {
        this._testResultFile = iTestResult;
        this.suiteList = suiteList;

    }

    public static TestSuiteFactory newFactory(ITestResult xmlFile, Set<TestSuite> suiteList) {
        return new TestSuiteFactory(xmlFile, suiteList);
    }

    public ITestResult getTestResult() {
        return _testResultFile;
    }

    /**
     * Walks the node chain from the innermost node outward and returns the innermost suite with
     * its parents linked. For example, node C inside B inside A returns C, whose parent is B,
     * whose parent is A; a null node gives null.
     */
    public TestSuite makeSuite(TestEvent locationEvent, ISuiteNode suite) {

        if (suite == null)
            return null;
        TestSuite result = null;
        TestSuite lastSuite = null;
        while (suite != null) {
            TestSuite testsuite = new TestSuite();
            testsuite.setName(suite.getName());
            testsuite.setId(suite.getPureId());
            // A node without a location gets one built from the event and the result file.
            if(suite.getTestLocation() != null) {
                testsuite.setLocation(suite.getTestLocation());
            } else {
                    testsuite.setId(suite.getPureId());
                    testsuite.setLocation(NoJavaFileUtil.createTestLocation(locationEvent, _testResultFile));
            }
            // The first suite created is the result; each later one becomes the parent of the one
            // before.
            if (lastSuite != null)
                lastSuite.setParent(testsuite);
            else
                result = testsuite;
            lastSuite = testsuite;
            suite = suite.getParentSuiteNode();
        }
        return result;
    }

    /**
     * Declares no checked exception: a missing source file is logged and yields an empty Optional,
     * as does a null name.
     */
    public Optional<TestSuite> makeRootFromName(String fqName) {
        if (fqName == null) return Optional.empty();

        TestSuite testsuite = new TestSuite();
        testsuite.setName(fqName);
        ITestLocation suiteLocation = null;
        try {
            suiteLocation = createTestSuiteLocation(_testResultFile, fqName);
            testsuite.setLocation(suiteLocation);
            testsuite.setId(IDSupplier.createTestSuiteUniqueId(suiteLocation, fqName));
            testsuite.setParent(makeEncloseTestSuite(testsuite));
        } catch (CannotFoundSourceFilesException e) {
            warn("No source file found for: " + fqName + " from: " + _testResultFile.getProject().getProjectDirectory());
            return Optional.empty();
        }

        return Optional.of(testsuite);
    }

    public Optional<TestSuite> makeRootForTestPlan(TestEvent event) {

        final TestSuite testsuite = new TestSuite();

        Optional<String> testPlanSuiteName = TENUtil.getTestPlanSuiteName(event);

        if (!testPlanSuiteName.isPresent()) return Optional.empty();

        final String suiteName = testPlanSuiteName.get();
        testsuite.setName(suiteName);
        ITestLocation suiteLocation = null;
        try {
            suiteLocation = createTestSuiteLocation(_testResultFile, suiteName);
            testsuite.setLocation(suiteLocation);
            testsuite.setId(IDSupplier.createTestSuiteUniqueId(suiteLocation, suiteName));
            testsuite.setParent(makeEncloseTestSuite(testsuite));
        } catch (CannotFoundSourceFilesException e) {
            warn("No source file found for: " + suiteName + " from: " + _testResultFile.getProject().getProjectDirectory());
            return Optional.empty();
        }

        // A location lookup that returns null without throwing also yields no suite.
        if (suiteLocation == null) {
            return Optional.empty();
        }
        return Optional.of(testsuite);
    }

    /**
     * A source-lookup failure is caught here, so the declared exception is not thrown from this
     * block.
     */
    public Optional<TestSuite> makeRoot(TestEvent event) throws CannotFoundSourceFilesException {

        TestSuite testsuite = new TestSuite();

        if (event.getClassName() == null) return Optional.empty();

        testsuite.setName(event.getClassName());
        try {
            ITestLocation suiteLocation = createTestSuiteLocation(_testResultFile, event.getClassName());
            testsuite.setLocation(suiteLocation);
            testsuite.setId(IDSupplier.createTestSuiteUniqueId(suiteLocation, event.getClassName()));
            testsuite.setParent(makeEncloseTestSuite(testsuite));
        } catch (CannotFoundSourceFilesException e) {
            warn("No source file found for: " + testsuite.getName() + " from: " + _testResultFile.getProject().getProjectDirectory());
            return Optional.empty();
        }
        return Optional.of(testsuite);
    }

    /**
     * Creates the suite of the enclosing class for a nested class suite.
     *
     * @param suite the suite
     * @return the enclosing TestSuite, or null if the suite is not a nested class
     */
    public TestSuite makeEncloseTestSuite(TestSuite suite) throws CannotFoundSourceFilesException {
        // Strips the last "$" segment and recurses. For example, "a.B$C$D" yields "a.B$C", whose
        // parent is "a.B", whose parent is null. Each enclosing suite reuses the nested suite's
        // location.
        if (suite.getName().contains("$")) {
            String className = suite.getName().substring(0, suite.getName().lastIndexOf("$"));
            TestSuite testsuite = new TestSuite();
            testsuite.setName(className);
            testsuite.setLocation(suite.getTestLocation());
            testsuite.setId(IDSupplier.createTestSuiteUniqueId(suite.getTestLocation(), className));
            testsuite.setParent(makeEncloseTestSuite(testsuite));
            return testsuite;
        }
        return null;
    }

    /**
     * Creates a new TestLocationUtil on each call.
     */
    public static ITestLocation createTestSuiteLocation(ITestResult result, String sQualifiedName) throws CannotFoundSourceFilesException {
        final TestLocationUtil testLocationUtil = new TestLocationUtil();
        return testLocationUtil.getTestLocation(result,sQualifiedName);
    }

    public Optional<TestSuite> getSuite(TestDefinitionEvent definitionEvent) {
        Optional<TestSuite> result = Optional.empty();
        suiteList.removeAll(Collections.singleton(null));

        if (definitionEvent.getClassName() == null) {
            return result;
        }
        // Among suites named like the event's class, keeps the one with the most parents; on a tie
        // the first in set iteration order stays.
        for (TestSuite testSuite : suiteList) {
            if (definitionEvent.getClassName() != null && definitionEvent.getClassName().equals(testSuite.getName())) {
                if (result.isEmpty()) {
                    result = Optional.of(testSuite);
                } else {
                    if (testSuite.numberOfParents() > result.get().numberOfParents()) {
                        result = Optional.of(testSuite);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first name match in set iteration order; className must be non-null.
     */
    public Optional<TestSuite> getSuite(String className) {
        suiteList.removeAll(Collections.singleton(null));

        for (TestSuite testSuite : suiteList) {
            if (className.equals(testSuite.getName())) {
                return Optional.of(testSuite);
            }
        }
            return Optional.empty();
    }



    public boolean canBeAppendedToLargerSuite(TestSuite suite) {
        suiteList.removeAll(Collections.singleton(null));
        // The lambda ignores its first argument and yields true only when the second and third
        // arguments are both non-null.
        final QuadConsumer<TestSuite,TestSuite,TestSuite,Boolean> quadConsumer = (f,s, t) -> {
            return (s!= null && t!= null);
        };
        String paramSuiteName = suite.getName();
        for (TestSuite testSuite : suiteList) {
            String suiteName = testSuite.getName();
            if(suiteName != null && suiteName.equals(paramSuiteName)) {
                // Stops at the first same-named suite that the utility reports as appended; if
                // none does, the result is false.
                Boolean appended = UTDataFinderUtil.appendToExistingSuiteWithConsumer(suite, testSuite, quadConsumer);
                if(appended) return true;
            }
        }
        return false;
    }

    /**
     * Returns the live shared set, not a copy.
     */
    public Set<TestSuite> getSuiteList() {
        return suiteList;
    }
}
