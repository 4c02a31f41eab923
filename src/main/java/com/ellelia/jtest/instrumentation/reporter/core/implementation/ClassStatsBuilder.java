/*
 * Turns the per-test lines recorded for one class at run time into a class coverage report.
 * Callers feed lines through addRuntimeData, which fills a class-wide ExecutedContainer keyed by
 * test and test case. build then reads each method from the class data, keeps only the recorded
 * lines that belong to that method, and wraps the resulting method stats in a ClassStats and a
 * MergableInfo. Lambda bodies are not kept as methods of their own: their executable and executed
 * lines are folded into the method that hosts them, found by name or by line range. When a
 * TestModifierCollector is given, test ids of its modules are pooled under the NO_TEST case before
 * that split.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.api.MethodNamingUtil;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMergableInfo;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;
import com.ellelia.jtest.instrumentation.reporter.core.util.ReportingUtil;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

public class ClassStatsBuilder {
    /**
     * Lines recorded for the whole class, not per method; createMethodsStatsFor splits them per
     * method at build time.
     */
    private final ExecutedContainer     _executedLines;
    private final IClassData            _classData;
    private final String                _sProjectName;
    /**
     * Only read and written through its getter and setter; build does not use it.
     */
    private ITestableInput              _testableInput;

    private static final String LAMBDA          = "lambda";
    private static final String STATIC          = "static";
    private static final String LAMBDA_DOLLAR   = "lambda$";
    private static final String METHOD_SEPARATOR = "#";
    private static final String CLINIT          = "<clinit>";
    private static final String INIT            = "<init>";

    /**
     * Test id string compared in addExecutedLines to route lambda lines that have no matching case
     * in the host.
     */
    private static final String         NO_TEST_ID   = "NO_TEST";
    /**
     * When empty, setTestModifier does nothing and flatMapToNO_TEST returns the recorded map as
     * is.
     */
    private final Optional<TestModifierCollector> _testModifier;

    /**
     * Line numbers 0 to 4095 get shared Integer instances from _intCache.
     */
    private static final int CACHE_SIZE = 4096;

    public ClassStatsBuilder(IClassData data, String sProjectName, ITestableInput input) {
        // Without a collector, test ids are never pooled under NO_TEST.
        this(data, sProjectName, input, Optional.empty());
    }

    public ClassStatsBuilder(IClassData data, String sProjectName, ITestableInput input, Optional<TestModifierCollector> testModifierCollector) {
        // Class data of the ClassData type gets the OptimizedExecutedContainer variant; any other
        // implementation gets the plain map-backed container.
        if (data instanceof ClassData) {
            _executedLines = new OptimizedExecutedContainer();
        }
        else {
            _executedLines = new ExecutedContainer();
        }
        _classData = data;
        _sProjectName = sProjectName;
        _testableInput = input;
        _testModifier = testModifierCollector;
    }

    public ClassStatsBuilder(IClassData data, String sProjectName) {
        // Passes a null testable input; build does not read it.
        this(data, sProjectName, null);
    }

    public void setTestModifier(ITestIdModifier testModifier) {
        // Has an effect only when a collector was given at construction.
        _testModifier.ifPresent(it -> it.addTestModifier(testModifier));
    }

    public void addRuntimeData(String sTestId, String sTestCaseId, int executedLine) {
        _executedLines.addRuntimeData(sTestId, sTestCaseId, executedLine);
    }

    public IMergableInfo build() {
        String sFullQualifiedClassName = _classData.getClassName();
        String sClassName = ReportingUtil.getClassName(sFullQualifiedClassName);
        // Lambdas are already folded into their host methods when this map returns, so it holds
        // only the methods whose names do not contain lambda.
        Map<String, ILanguageElement> methods = readMethods(sClassName);
        ClassStats currentClass = createClassStats(sClassName, methods);

        return new MergableInfo(_sProjectName, currentClass, sFullQualifiedClassName, _classData.getSourceFileName(),
                _classData.getEnclosingMethod(), _classData.getInnerClasses());
    }

    public String getProjectName() {
        return _sProjectName;
    }

    public String getClassName() {
        return _classData.getClassName();
    }

    public long getClassId() {
        return _classData.getClassId();
    }

    public IClassData getClassData() {
        return _classData;
    }

    public ITestableInput getTestableInput() {
        return _testableInput;
    }

    public void setTestableInput(ITestableInput testableInput) {
        _testableInput = testableInput;
    }

    /**
     * Returns the same builder without changing it.
     */
    public ClassStatsBuilder init() {
        return this;
    }

    private ClassStats createClassStats(String sClassName, Map<String, ILanguageElement> methods) {
        ClassStats currentClass = new ClassStats(sClassName, _sProjectName, _classData.getBytecodeAttributes(), _classData.getClassId(), _classData.getCRC());
        // Each method stat becomes a child of the class, in the map's iteration order.
        for (ILanguageElement it : methods.values()) {
            currentClass.addChild(it);
        }
        return currentClass;
    }

    public ExecutedContainer getExecuted() {
        return _executedLines;
    }

    public List<String> getInnerClasses() {
        return _classData.getInnerClasses();
    }

    public int getMaxExecutableLine() {
        // Stays Integer.MIN_VALUE when the class has no methods or none has executable lines, so
        // callers must treat that value as no line.
        int max = Integer.MIN_VALUE;
        for (IMethodData method : _classData.getMethods()) {
            for (Integer executableLine : method.getExecutableLines()) {
                if (executableLine > max) {
                    max = executableLine;
                }
            }
        }
        return max;
    }

    private Map<String, ILanguageElement> readMethods(String sClassName) {
        Map<String, ILanguageElement> methods = new HashMap<>(_classData.getMethods().size());
        List<MethodStats> lambdaStats = new ArrayList<>();
        verbose(sClassName);
        for (IMethodData method : _classData.getMethods()) {
            // The remapping is recomputed for each method; each call then keeps only the lines
            // inside this method's executable set.
            MethodStats ms = createMethodsStatsFor(method, flatMapToNO_TEST(_executedLines.getExecuted()), sClassName);
            String msName = ms.getName();
            // Any encoded name containing lambda is held back, because folding it needs all host
            // methods to be in the map first.
            if(msName.contains(LAMBDA)) {
                lambdaStats.add(ms);
            }
            else {
                methods.put(msName,ms);
            }
        }
        // Each lambda is folded into a host and never added to the map itself.
        for (MethodStats it : lambdaStats) {
            processLambda(methods, it, it.getName());
        }
        return methods;
    }

    private void verbose(String sClassName) {
        // The remapped map is only built when verbose logging is on.
        if(VerboseLogger.isEnabled()) {
            VerboseLogger.log(
                    new StringBuilder("Collected test ids for ").append(sClassName).append(": ")
                            .append(flatMapToNO_TEST(_executedLines.getExecuted()).toString())
                            .toString()
            );
        }
    }

    private void processLambda(Map<String, ILanguageElement> methods, MethodStats lambdaStat, String msName) {
        // For example lambda$run$3 becomes run$3, and the split on a dollar followed by digits
        // leaves run as the first part.
        String withoutLambda_dollar = msName.replace(LAMBDA_DOLLAR, "");
        String[] methodNameParts = withoutLambda_dollar.split("\\$[0-9]*");
        // A name that is only dollar signs after the prefix splits into an empty array, and the
        // lambda is then dropped.
        if(methodNameParts.length >= 1) {
            String namePart = methodNameParts[0];
            // A first part containing null or the separator gives no usable host name, so the host
            // is searched by line range instead.
            if(namePart.contains("null") || namePart.contains(METHOD_SEPARATOR)) {
                processUndefinedLambdaCall(methods, lambdaStat);
            }
            else {
                // Lambdas named after static go to the class initializer and those named after new
                // go to a constructor; a part containing both ends up as <init> because that check
                // runs last.
                if(namePart.contains(STATIC)) {
                    namePart = CLINIT;
                }
                if(namePart.contains("new")) {
                    namePart = INIT;
                }
                processKnownLambdaCall(methods, lambdaStat, namePart);
            }
        }
    }

    private void processUndefinedLambdaCall(Map<String, ILanguageElement> methods, MethodStats lambdaStat) {
        boolean bBelongsToInitializationBlock = true;
        Map<ITestCaseId, List<Integer>> lambdaExecuted = lambdaStat.getExecutedLines();
        List<Integer> lambdaExecutable = lambdaStat.getExecutableLines();
        // Without both executed and executable lines there is nothing to place, so the lambda is
        // dropped.
        if(lambdaExecuted == null || lambdaExecutable == null || lambdaExecutable.isEmpty() || lambdaExecuted.isEmpty()) {
            return;
        }
        // First and last entries are taken as the smallest and largest line, so executable lists
        // are expected in ascending order.
        Integer minLambdaLines = lambdaExecutable.get(0);
        Integer maxLambdaLines = lambdaExecutable.get(lambdaExecutable.size() - 1);

        // The first method whose range encloses the lambda's range wins; when more than one does,
        // the pick follows HashMap iteration order.
        for(ILanguageElement processedMethod : methods.values()) {
            Map<ITestCaseId, List<Integer>> executedLines = processedMethod.getExecutedLines();
            List<Integer> executableLines = processedMethod.getExecutableLines();
            // Methods with no executable lines have no range. A method with an empty executed map
            // can still be chosen, and then only its executable lines grow.
            if(executedLines == null || executableLines == null || executableLines.isEmpty()) {
                continue;
            }
            Integer minMethodLines = executableLines.get(0);
            Integer maxMethodLines = executableLines.get(executableLines.size() - 1);
            if(isLambdaInsideMethod(minMethodLines, maxMethodLines, minLambdaLines, maxLambdaLines)) {
                // Executed lines are merged before the host's executable lines grow, so the range
                // check in addLinesForUndefinedLambda still uses the host's own range.
                fillExecutedLinesWithLambda(lambdaExecuted, executedLines, executableLines);
                addLinesForUndefinedLambda(lambdaExecutable, executableLines, executableLines);
                bBelongsToInitializationBlock = false;
                break;
            }
        }
        // No enclosing method was found: the lambda goes to a constructor if one exists, otherwise
        // to the class initializer, otherwise it is dropped.
        if(bBelongsToInitializationBlock) {
            ILanguageElement interfaceInit = getLambdaByName(methods, CLINIT);
            ILanguageElement classInit = getLambdaByName(methods, INIT);
            if(classInit != null) {
                updateStats(lambdaStat, classInit);
            }
            else if(interfaceInit != null) {
                updateStats(lambdaStat, interfaceInit);
            }
        }
    }

    private void fillExecutedLinesWithLambda(Map<ITestCaseId, List<Integer>> lambdaExecuted, Map<ITestCaseId, List<Integer>> executedLines, List<Integer> executableLines) {
        // Lines are not matched by test case: each lambda case's lines are merged into each case
        // list of the host. For example, host cases A and B with lambda case C give A plus C and B
        // plus C.
        for(List<Integer> methodExecutedLines : executedLines.values()) {
            for(List<Integer> lambdaExecutedLines : lambdaExecuted.values()) {
                addLinesForUndefinedLambda(lambdaExecutedLines, methodExecutedLines, executableLines);
            }
        }
    }

    private void processKnownLambdaCall(Map<String, ILanguageElement> methods, MethodStats msLambda, String namePart) {
        // The host lookup is a substring match, so a namePart of run also matches a method whose
        // encoded name merely contains run.
        ILanguageElement msUpdate = getLambdaByName(methods, namePart);
        updateStats(msLambda, msUpdate);
    }

    private void updateStats(MethodStats msLambda, ILanguageElement msUpdate) {
        // No matching host means the lambda's lines are dropped.
        if(msUpdate != null) {
            addExecutableLines(msLambda, msUpdate);
            addExecutedLines(msLambda, msUpdate);
        }
    }

    private ILanguageElement getLambdaByName(Map<String, ILanguageElement> methods, String namePart) {
        ILanguageElement msUpdate = null;
        // Returns the first key containing namePart in HashMap iteration order, or null if none
        // does.
        for(String methodName : methods.keySet()) {
            if(methodName.contains(namePart)) {
                msUpdate = methods.get(methodName);
                break;
            }
        }
        return msUpdate;
    }

    /**
     * The merged lines are written back into methodLines, which must therefore be mutable.
     */
    private void addLinesForUndefinedLambda(List<Integer> lambdaLines, List<Integer> methodLines, List<Integer> methodExecutableLines) {
        // An empty list has no first or last entry to build a range from.
        if(lambdaLines.size() == 0 || methodExecutableLines.size() == 0) {
            return;
        }
        Integer min = methodExecutableLines.get(0);
        Integer max = methodExecutableLines.get(methodExecutableLines.size() - 1);
        Integer minMs = lambdaLines.get(0);
        Integer maxMs = lambdaLines.get(lambdaLines.size() - 1);
        if(isLambdaInsideMethod(min, max, minMs, maxMs)) {
            mergeSortedWithoutDuplicates(methodLines, lambdaLines);
        }
    }

    /**
     * The TreeSet sorts and deduplicates the union. The result is written back into lines,
     * which must therefore be mutable.
     */
    private static void mergeSortedWithoutDuplicates(List<Integer> lines, List<Integer> addedLines) {
        Set<Integer> set = new TreeSet<>(lines);
        set.addAll(addedLines);
        // The union is copied into the TreeSet before clearing, so clearing lines loses nothing.
        lines.clear();
        lines.addAll(set);
    }

    private boolean isLambdaInsideMethod(Integer min, Integer max, Integer minLambda, Integer maxLambda) {
        // Bounds are inclusive: a lambda spanning exactly 10 to 20 fits a method spanning 10 to
        // 20.
        if((min <= minLambda) && (max >= maxLambda)) {
            return true;
        }
        else {
            return false;
        }
    }

    private void addExecutedLines(MethodStats ms, ILanguageElement msUpdate) {
        Map<ITestCaseId, List<Integer>> executedLines = msUpdate.getExecutedLines();
        if(executedLines == null) {
            return;
        }
        Map<ITestCaseId, List<Integer>> msExecutedLines = ms.getExecutedLines();
        if(msExecutedLines == null) {
            return;
        }
        // Unlike the undefined-lambda path, lines here are matched by test case id.
        for(ITestCaseId testCaseId : msExecutedLines.keySet()) {
            List<Integer> lambdaExecutedLines = msExecutedLines.get(testCaseId);
            List<Integer> methodLines = executedLines.get(testCaseId);
            if(methodLines == null) {
                // Lambda lines of a NO_TEST case go to the host's first NO_TEST entry whatever its
                // case id, and are dropped if the host has none.
                if(NO_TEST_ID.equals(testCaseId.getTestId())) {
                    processingNoTestId(executedLines, lambdaExecutedLines);
                }
                else {
                    // A copy is stored, so the host list and the lambda list stay independent.
                    executedLines.put(testCaseId,new ArrayList<>(lambdaExecutedLines));
                }
            }
            else {
                // Appended without sorting or removing duplicates.
                methodLines.addAll(lambdaExecutedLines);
            }
        }
    }

    private void processingNoTestId(Map<ITestCaseId, List<Integer>> executedLines, List<Integer> lambdaExecutedLines) {
        for(ITestCaseId caseId : executedLines.keySet()) {
            if(NO_TEST_ID.equals(caseId.getTestId())) {
                executedLines.get(caseId).addAll(lambdaExecutedLines);
                break;
            }
        }
    }

    private void addExecutableLines(MethodStats ms, ILanguageElement msUpdate) {
        List<Integer> executableLines = msUpdate.getExecutableLines();
        if(executableLines == null) {
            return;
        }
        List<Integer> msExecutableLines = ms.getExecutableLines();
        if(msExecutableLines == null) {
            return;
        }
        // Merged sorted and without duplicates, as on the undefined-lambda path.
        mergeSortedWithoutDuplicates(executableLines, msExecutableLines);
    }

    private static MethodStats createMethodsStatsFor(IMethodData methodData, Map<TestCaseId, Set<Integer>> executedLines, String sClassName) {
        Map<ITestCaseId, List<Integer>> executed = new HashMap<>();
        for (Map.Entry<TestCaseId, Set<Integer>> entry : executedLines.entrySet()) {
            // The container holds lines of the whole class, and only those in this method's
            // executable set stay. Sorting gives ascending lists for the range checks used on
            // lambdas.
            List<Integer> integers = removeCrossingBordersLines(methodData.getExecutableLines(), entry.getValue());
            Collections.sort(integers);
            // Test cases that ran none of this method's lines get no entry.
            if (!integers.isEmpty()) {
                executed.put(entry.getKey(), integers);
            }
        }
        // ConstructorStats discards all constructor data when no list contains the constructor
        // line.
        if (methodData.isConstructor()) {
            Map<ITestCaseId,List<Integer>> validateExecutedLines = ConstructorStats.validateExecutedLines(methodData.getConstructorLine(), executed);
            return new ConstructorStats(MethodNamingUtil.encode(methodData.getName(), methodData.getDescriptor()), methodData.getAttributes(),
                    new ArrayList<>(methodData.getExecutableLines()), validateExecutedLines, sClassName);
        }
        // Executable lines are copied into a new list, which the later lambda merges write into.
        return new MethodStats(MethodNamingUtil.encode(methodData.getName(), methodData.getDescriptor()), methodData.getAttributes(),
                new ArrayList<>(methodData.getExecutableLines()), executed);
    }

    private Map<TestCaseId, Set<Integer>> flatMapToNO_TEST(Map<TestCaseId, Set<Integer>> map) {
        // Without a collector, the recorded map itself is returned, not a copy.
        if (!_testModifier.isPresent()) {
            return map;
        }
        Set<String> moduleNames = _testModifier.get().getModulesNames();
        HashMap<TestCaseId, Set<Integer>> result = new HashMap<>();
        Set<Map.Entry<TestCaseId,Set<Integer>>> entries = map.entrySet();
        // One set is shared by all replaced entries, so their lines are pooled under NO_TEST; the
        // recorded sets are not changed.
        Set<Integer> lines = new HashSet<>();
        for (Map.Entry<TestCaseId,Set<Integer>> entry : entries) {
            TestCaseId key = entry.getKey();
            // For module m, ids m#t1 and a|m#t2 are pooled, while x#t stays as it is.
            if (isSubjectOfReplacement(moduleNames, key.getTestId())) {
                lines.addAll(entry.getValue());
                result.put(TestCaseId.NO_TEST, lines);
            }
            else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private static boolean isSubjectOfReplacement(Set<String> moduleNames, String testId) {
        for (String moduleName : moduleNames) {
            // String.valueOf turns a null module name into the text null.
            if (testId.startsWith(new StringBuilder(String.valueOf(moduleName)).append(METHOD_SEPARATOR).toString())
                    || testId.contains(new StringBuilder("|").append(moduleName).append(METHOD_SEPARATOR).toString())) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> removeCrossingBordersLines(Set<Integer> executable, Set<Integer> executed) {
        List<Integer> results = new ArrayList<>(executable.size());
        for (Integer executedLine : executed) {
            // For example, executable 5, 6, 7 and executed 3, 6, 9 give the list 6.
            if (executable.contains(executedLine)) {
                results.add(executedLine);
            }
        }
        return results;
    }

    public static class ExecutedContainer {
        private final Map<TestCaseId, Set<Integer>>  _executed;

        ExecutedContainer() {
            _executed = new HashMap<>();
        }

        void addRuntimeData(String sTestId, String sTestCaseId, int executedLine) {
            // The lookup builds a fresh TestCaseId, so keys must compare by value for repeated
            // calls to reach the same set.
            Set<Integer> integers = _executed.get(new TestCaseId(sTestId, sTestCaseId));
            if (integers == null) {
                integers = new HashSet<>();
                _executed.put(new TestCaseId(sTestId, sTestCaseId), integers);
            }
            // The set keeps a single entry per line number, however often that line is recorded.
            integers.add(executedLine);
            integers.add(ClassStatsBuilder.getInteger(executedLine));
        }

        public Map<TestCaseId, Set<Integer>> getExecuted() {
            return _executed;
        }

        @Override
        public String toString() {
            return new StringBuilder("ExecutedContainer{")
                    .append("_executed=").append(_executed)
                    .append('}').toString();
        }
    }

    /**
     * Filled once in the static block, with each value from 0 to 4095 stored at its own index.
     */
    private static Integer[] _intCache = new Integer[CACHE_SIZE];

    static {
        for(int i = 0; i != CACHE_SIZE; i++) {
            _intCache[i] = i;
        }
    }

    static Integer getInteger(int value) {
        // For example, 10 returns the shared instance at index 10, while -1 or 5000 are boxed
        // normally.
        if (value >=0 && value < CACHE_SIZE) {
            return _intCache[value];
        } else {
            return value;
        }
    }
}
