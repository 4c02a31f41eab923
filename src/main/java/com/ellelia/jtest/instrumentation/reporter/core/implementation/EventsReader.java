/*
 * Turns a stream of runtime events into per-test line coverage, adding each covered line to a
 * ClassStatsBuilder under a test id and a test case id. Covered-line events, plain or decoded from
 * a Jacoco binary stream, are either added right away or held in a buffer. They are held while the
 * current test's raw id is unresolved or while the hold flag is set. Test, manual-test, suite and
 * class markers later resolve that raw id through TestFileMatcher and IIDCreatorService, prefix it
 * with the current suite path, and flush the buffer under the result. initProcess must run before
 * any event, because it creates both buffers and supplies the parallel-tests detector that
 * encodeTestId relies on.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.controller.api.ClassData;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService.ETestType;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService.TestType;
import com.ellelia.jtest.execution.instrumentator.IJacocoCoveredLine;
import com.ellelia.jtest.execution.instrumentator.JacocoReader;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.api.IJacocoBinaryCoverage;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestCaseBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestCaseEndMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeTestInfo;
import com.ellelia.jtest.instrumentation.data.runtime.api.ISuiteBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ISuiteEndMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestSkippedMarker;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil.TestId;
import com.ellelia.xtest.common.api.ITestableInput;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;

public class EventsReader extends AbstractEventsReader implements IJtestLogger {
    /**
     * Static class data keyed by class id; covered lines are matched against it first.
     */
    private final Map<Long, ClassStatsBuilder> _static;
    /**
     * The same builders keyed by class name, used for the name-based Jacoco fallback; if two
     * builders share a name, the later one in iteration order wins.
     */
    private final Map<String, ClassStatsBuilder> _staticClassNames;
    /**
     * Detector passed to the constructor; when null, the superclass detector is reported instead.
     */
    private final IParallelTestsExecutionDetector _testExecutionDetector;
    private IIDCreatorService _idCreatorService;
    /**
     * Class id of the last covered line that had no static data, so that a run of lines from the
     * same missing class is counted once.
     */
    private long _lastMissingClassIdCache = 0;
    /**
     * Incremented each time the missing class id changes; interleaved lines from classes A, B, A
     * count three.
     */
    private int _numberOfMissingClasses = 0;

    private final TestFileMatcher _testFileMatcher;

    /**
     * Distinct raw test ids that were pending while lines were being buffered. Flushing at a
     * marker only happens when this set holds exactly one id.
     */
    private Set<String> _temporaryBufferForRawTestIds;
    /**
     * Covered lines waiting for a test id; always cleared together with the raw-id set.
     */
    List<ICoveredLine> _temporaryBuffer;

    /**
     * Raw id of a started test that is not yet resolved; while it is non-null, every covered line
     * is buffered.
     */
    private String _rawTestId = null;

    /**
     * Detector received in initProcess; it is pushed into every ClassStatsBuilder and told about
     * each module seen by encodeTestId.
     */
    protected IParallelTestsExecutionDetector _parallelTestsDetector;

    /**
     * Passes a null detector, so getParallelTestsExecutionDetector falls back to the superclass.
     */
    public EventsReader(IReader reader, Map<Long, ClassStatsBuilder> staticData, IIDCreatorService idCreatorService,
            TestFileMatcher testFileMatcher) {
        this(reader, staticData, idCreatorService, testFileMatcher, null);
    }

    public EventsReader(IReader reader, Map<Long, ClassStatsBuilder> staticData, IIDCreatorService idCreatorService,
            TestFileMatcher testFileMatcher, IParallelTestsExecutionDetector testsExecutionDetector) {
        super(reader);

        _static = staticData;
        // Must follow the assignment of _static, because buildNameMap iterates it.
        _staticClassNames = buildNameMap();
        _idCreatorService = idCreatorService;
        _testFileMatcher = testFileMatcher;
        _testExecutionDetector = testsExecutionDetector;
    }

    @Override
    public IParallelTestsExecutionDetector getParallelTestsExecutionDetector() {
        // Prefers the injected detector and otherwise defers to the superclass.
        return (_testExecutionDetector == null)
            ? super.getParallelTestsExecutionDetector()
            : _testExecutionDetector;
    }

    private Map<String, ClassStatsBuilder> buildNameMap() {
        HashMap<String, ClassStatsBuilder> map = new HashMap<>();

        for (ClassStatsBuilder classStatsBuilder : _static.values()) {
            map.put(classStatsBuilder.getClassName(), classStatsBuilder);
        }
        return map;
    }

    /**
     * Wires a reader in the order it needs: inputs and context first, then test files are parsed
     * into the id creator, and only then are events read.
     */
    static void readEvents(IReader reader, Map<Long, ClassStatsBuilder> staticData, IIDCreatorService context,
        Set<ClassData> classData, TestFileMatcher testFileMatcher, Collection<? extends ITestableInput> inputs) throws DataFileException {
        EventsReader eventsReader = new EventsReader(reader, staticData, context, testFileMatcher);
        eventsReader.setInputs(inputs);
        eventsReader.setContext(context.getContext());
        eventsReader.parseTestFiles(classData);
        eventsReader.readEvents();
    }

    private void parseTestFiles(Set<ClassData> classData) {
        // Skips the id creator entirely when there is no class data to parse.
        if (!classData.isEmpty()) {
            _idCreatorService.parseTestFiles(classData);
        }
    }

    @Override
    protected void initProcess(IParallelTestsExecutionDetector parallelTestsExecutionDetector) {
        // Fresh buffers per run, so nothing carries over from an earlier process.
        _temporaryBufferForRawTestIds = new LinkedHashSet<>();
        _temporaryBuffer = new ArrayList<>();

        _rawTestId = null;
        _parallelTestsDetector = parallelTestsExecutionDetector;
        // Every class builder gets the same detector before any coverage is added to it.
        _static.values().stream().forEach(it -> it.setTestModifier(_parallelTestsDetector));
    }

    @Override
    protected void coveredLine(IRuntimeEvent event) {
        // Records which pending test these lines belong to, so a later marker can tell whether the
        // buffer holds exactly one test.
        if (_rawTestId != null) {
            _temporaryBufferForRawTestIds.add(_rawTestId);
        }

        ICoveredLine coveredLine = (ICoveredLine) event;
        // A line is added directly only when nothing is held and no raw id awaits resolution;
        // otherwise it waits for processTest or a flush at a marker.
        if (!_bHoldInTemporary && _rawTestId == null ) {
            addCoveredLineEvent(coveredLine, _currentTestId, _currentTestCaseId);
        }
        else {
            //events are held or the test id is not resolved yet, so the coveredLine event is buffered
            _temporaryBuffer.add(coveredLine);
        }
    }

    @Override
    protected void jacocoCoveredLine(IRuntimeEvent event) {
        if (_rawTestId != null) {
            _temporaryBufferForRawTestIds.add(_rawTestId);
        }

        IJacocoBinaryCoverage binaryCoverage = (IJacocoBinaryCoverage)event;
        // The reader receives the known class ids and names and, per fully qualified name, the
        // class's highest executable line, with -1 for a name that has no static data.
        List<ICoveredLine> coveredLines = JacocoReader.readJacocoCoverage(binaryCoverage.getBinaryStream(), getJacocoClassDumpDir(),
            _static.keySet(), _staticClassNames.keySet(), fqName -> {
                ClassStatsBuilder classStatsBuilder = _staticClassNames.get(fqName);
                return classStatsBuilder == null ? -1 : classStatsBuilder.getMaxExecutableLine();
            });
        // Uses the same direct-versus-buffered rule as coveredLine, applied to the whole decoded
        // batch.
        if (!_bHoldInTemporary && _rawTestId == null ) {
            for (ICoveredLine coveredLine : coveredLines) {
                addCoveredLineEvent(coveredLine, _currentTestId, _currentTestCaseId);
            }
        }
        else {
            //events are held or the test id is not resolved yet, so the covered lines are buffered
            _temporaryBuffer.addAll(coveredLines);
        }
    }

    @Override
    protected void runtimeTestInfo(IRuntimeEvent event) {
        // Test info without a pending raw id is dropped with a debug message.
        if (_rawTestId == null) {
            debug("Invalid state. rawTestId is not present");
            return;
        }
        processTest(((IRuntimeTestInfo) event).getClassId());
        // Cleared after resolution, so later lines go straight to the resolved test.
        _rawTestId = null;
    }

    private void processTest(long classId) {
        // Releases any hold, because a resolved id now exists for the buffered lines.
        _bHoldInTemporary = false;

        // Resolution uses the class id from the test info event, so the matcher can use class data
        // and the Jacoco flag.
        TestIdTestCaseId ids = findTestAndTestCaseId(_rawTestId, classId);
        _currentTestId = getTestId(ids);
        _currentTestCaseId = getTestCaseId(ids);
        emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, _currentTestId, _currentTestCaseId);
    }

    @Override
    protected void testBeginMarker(IRuntimeEvent event) {
        // Flushes lines of the previous test, if the buffer holds exactly its id, before the new
        // raw id replaces it.
        processBeginTest();
        _rawTestId = returnTestId(event, false);
    }

    @Override
    protected void manualTestBeginMarker(IRuntimeEvent event) {
        _bHoldInTemporary = false;
        // Manual test ids are used as-is, without decoding or resolution, and buffered lines are
        // flushed under them with the default case id.
        _currentTestId = returnTestId(event, true);
        _currentTestCaseId = "__default__parasoft__";
        emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, _currentTestId, _currentTestCaseId);
    }

    private String returnTestId(IRuntimeEvent event, boolean manualTest) {
        String propertyValue = null;
        if (_context != null && _context.getPreferences() != null) {
            propertyValue = _context.getPreferences().getProperty("jtest.coverage.testid.enabled");
        }
        // A missing preference means enabled; any value other than "true" (case-insensitive)
        // disables test ids, and every test then becomes NO_TEST.
        final boolean bTestIdEnabled = (propertyValue == null) ? true : Boolean.parseBoolean(propertyValue);
        if (bTestIdEnabled) {
            return manualTest ? ((IManualTestBeginMarker) event).getTestId() : ((ITestBeginMarker) event).getTestId();
        }

        return "NO_TEST";
    }

    @Override
    protected void manualTestCaseBeginMarker(IRuntimeEvent event) {
        _bHoldInTemporary = false;
        // Lines buffered before the case began are flushed under the new case id.
        _currentTestCaseId = ((IManualTestCaseBeginMarker) event).getTestCaseId();
        emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, _currentTestId, _currentTestCaseId);
    }

    @Override
    protected void manualTestCaseEndMarker(IRuntimeEvent event) {
        // The current case reverts to the default, while the buffer is flushed under the id
        // carried by the end marker.
        _bHoldInTemporary = false;
        _currentTestCaseId = "__default__parasoft__";
        // Lines buffered so far are flushed under the test case that just ended.
        emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, _currentTestId, ((IManualTestCaseEndMarker) event).getTestCaseId());
    }

    @Override
    protected void beforeBeginMarker(IRuntimeEvent event) {
        // Any finished test is flushed first; after that, lines are held with no raw id until a
        // class-begin marker decides where they go.
        processBeginTest();
        _rawTestId = null;
        _bHoldInTemporary = true;
    }

    @Override
    protected void afterClassBeginMarker(IRuntimeEvent event) {
        // With exactly one pending raw id, the buffered lines belong to that test and are resolved
        // without a class id.
        if (isSomeUnprocessedTestInBuffer(_temporaryBufferForRawTestIds)) {
            String sTestId = getUnprocessedTestIdFromBuffer(_temporaryBufferForRawTestIds);

            TestIdTestCaseId testAndTestCaseId = findTestAndTestCaseId(sTestId);
            _currentTestId = getTestId(testAndTestCaseId);
            _currentTestCaseId = getTestCaseId(testAndTestCaseId);
            emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, getTestId(testAndTestCaseId),
                getTestCaseId(testAndTestCaseId));
        }
        else {
            // Without a single pending test, later lines go to NO_TEST with the default case.
            _currentTestId = "NO_TEST";
            _currentTestCaseId = "__default__parasoft__";
            // Lines held since a before-marker are flushed to NO_TEST with a warning. When nothing
            // was held, the buffer is left as it is.
            if (_bHoldInTemporary && !_temporaryBuffer.isEmpty()) {
                warn("Temporary events buffer is not empty");
                emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, _currentTestId, _currentTestCaseId);
            }
        }
        // The hold ends here in both branches, so later lines are added directly.
        _bHoldInTemporary = false;
    }

    @Override
    protected void testSkippedMarker(IRuntimeEvent event) {
        // A skipped test becomes the pending raw id, so lines that follow are attributed to it
        // once resolved.
        String skippedTestId = ((ITestSkippedMarker)event).getTestId();
        warn(skippedTestId + " test is skipped");
        processBeginTest();
        _rawTestId = skippedTestId;
    }

    @Override
    protected void finishProcess() {
        // The final flush happens only when the leftover lines belong to exactly one test.
        if (isSomeUnprocessedTestInBuffer(_temporaryBufferForRawTestIds)) {
            String sRawTestId = getUnprocessedTestIdFromBuffer(_temporaryBufferForRawTestIds);
            TestIdTestCaseId testAndTestCaseId = findTestAndTestCaseId(sRawTestId);
            emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, getTestId(testAndTestCaseId),
                getTestCaseId(testAndTestCaseId));
        }

        // The missing-class count is reported once, at the end.
        if (_numberOfMissingClasses > 0) {
            warn("When reading the coverage.xml file: " + _numberOfMissingClasses + " classes which had been instrumented "
                    +  "were not found in the workspace");
        }
    }

    private String getTestId(TestIdTestCaseId testAndTestCaseId) {
        if (_utDataToCoverageService != null) {
            String preIdForTest = "";
            // Attributed URI tests get their prefix from the attribute list instead of the suite
            // path.
            if (!testAndTestCaseId.attributes.isEmpty()) {
                return _utDataToCoverageService.getPreIdForAttributedTest(testAndTestCaseId.testId, null,
                    testAndTestCaseId.attributes);
            }
            else {
                // correctSuiteId may append class names to _suiteId, so the suite path grows as
                // tests are resolved. For suite path "S" and test id "t", the result is "S|+|t"
                // style prefixing with the "|+|" separator, or just "t" when the prefix is empty.
                preIdForTest = _utDataToCoverageService.getPreIdForTest(correctSuiteId(_suiteId, testAndTestCaseId.testId),
                    testAndTestCaseId.testId);
                if (preIdForTest.length() == 0) {
                    return testAndTestCaseId.testId;
                }
                else {
                    return preIdForTest + "|+|" + testAndTestCaseId.testId;
                }
            }
        }
        else {
            return testAndTestCaseId.testId;
        }
    }

    private String getTestCaseId(TestIdTestCaseId testAndTestCaseId) {
        if (_utDataToCoverageService != null) {
            // Null, empty and default case ids pass through unprefixed.
            if (testAndTestCaseId.testCaseId == null || testAndTestCaseId.testCaseId.length() == 0
                || testAndTestCaseId.testCaseId.contains("__default__parasoft__")) {
                return testAndTestCaseId.testCaseId;
            }
            // Non-default case ids get the same suite-based prefix as test ids.
            String preIdForTest =
                _utDataToCoverageService.getPreIdForTest(correctSuiteId(_suiteId, testAndTestCaseId.testCaseId),
                    testAndTestCaseId.testCaseId);
            if (preIdForTest.length() == 0) {
                return testAndTestCaseId.testCaseId;
            }
            else {
                return preIdForTest + "|+|" + testAndTestCaseId.testCaseId;
            }
        }
        else {
            return testAndTestCaseId.testCaseId;
        }
    }

    /**
     * Needs at least four '#'-separated parts and uses the third one as a class name; it appends
     * to the caller's builder as well as returning it. For suite "S|+|" and part "Outer$Inner",
     * the builder becomes "S|+|Outer|+|Outer$Inner|+|". The endsWith checks stop repeated calls
     * for the same test from appending twice.
     */
    private String correctSuiteId(StringBuilder suiteId, String testId) {
        String[] testIdParts = testId.split("#");
        if (testIdParts.length < 4) {
            return "";
        }
        List<String> nestedClassNameResolve = nestedClassNameResolve(testIdParts[2]);
        String preIdForNestedClass = getPreIdForNestedClass(nestedClassNameResolve, suiteId.toString());
        if (preIdForNestedClass.length() == 0) {
            if (suiteId.toString().endsWith(testIdParts[2] + "|+|")) {
                return suiteId.toString();
            }
            return suiteId.append(testIdParts[2]).append("|+|").toString();
        }
        else {
            if (suiteId.toString().endsWith(preIdForNestedClass)) {
                return suiteId.toString();
            }
            return suiteId.append(preIdForNestedClass).toString();
        }
    }

    private String getPreIdForNestedClass(List<String> nestedHierarchy, String suiteID) {
        StringBuilder builder = new StringBuilder();
        // Walks from the outermost name inward and skips names already in the suite path. For
        // ["A$B", "A"] with "A|+|" already present, it yields "A$B|+|".
        for (int i = nestedHierarchy.size() - 1; i >= 0; i--) {
            String nestedClassName = nestedHierarchy.get(i);
            if (!suiteID.contains(nestedClassName + "|+|")) {
                builder.append(nestedClassName).append("|+|");
            }
        }
        return builder.toString();
    }

    /**
     * Returns an empty list for a name without '$'. For "A$B$C" it returns "A$B$C", "A$B", "A",
     * innermost first.
     */
    private List<String> nestedClassNameResolve(String name) {
        List<String> nestedHierarchy = new ArrayList<>();
        if (name.contains("$")) {
            nestedHierarchy.add(name);
            String nestedName = cutNestedName(name);
            while (nestedName != null) {
                nestedHierarchy.add(nestedName);
                nestedName = cutNestedName(nestedName);
            }
        }
        return nestedHierarchy;
    }

    private String cutNestedName(String name) {
        String separator = "$";
        if (name.contains(separator)) {
            // Cuts at the last '$', removing one nesting level per call.
            return name.substring(0, name.lastIndexOf(separator));
        }
        else {
            return null;
        }
    }

    @Override
    protected void suiteBeginMarker(IRuntimeEvent event) {
        String eventId = ((ISuiteBeginMarker)event).getSuiteId();
        // Bracketed ids, the id "classes" and ids already on the path do not change the suite
        // path.
        if (eventId.startsWith("[") && eventId.endsWith("]") || _suiteId.toString().contains(eventId + "|+|") || eventId.equals("classes")) {
            return;
        }
        _suiteId.append(eventId).append("|+|");
    }

    @Override
    protected void suiteEndMarker(IRuntimeEvent event) {
        String suiteId = _suiteId.toString();
        String suffix = ((ISuiteEndMarker)event).getSuiteId() + "|+|";
        if (suiteId.contains(suffix)) {
            int indexOf = suiteId.indexOf(suffix);
            if (indexOf >= 0) {
                // Removes everything from the first occurrence of the ending suite onward, so
                // nested suites opened after it go too. For "A|+|B|+|C|+|", ending B leaves
                // "A|+|".
                String replace = suiteId.replace(suiteId.substring(indexOf), "");
                _suiteId = new StringBuilder().append(replace);
            }
        }
    }

    private void processBeginTest() {
        // Flushes only when the buffered lines belong to exactly one test and that test is the one
        // still pending in _rawTestId.
        if(isSomeUnprocessedTestInBuffer(_temporaryBufferForRawTestIds) && _temporaryBufferForRawTestIds.contains(_rawTestId)) {

            TestIdTestCaseId testAndTestCaseId = findTestAndTestCaseId(_rawTestId);
            _currentTestId = getTestId(testAndTestCaseId);
            _currentTestCaseId = getTestCaseId(testAndTestCaseId);
            emptyTemporaryBuffer(_temporaryBuffer, _temporaryBufferForRawTestIds, getTestId(testAndTestCaseId),
                getTestCaseId(testAndTestCaseId));
        }
    }

    /**
     * True only for exactly one distinct id; an empty set or a mix of tests is treated as nothing
     * to resolve.
     */
    private boolean isSomeUnprocessedTestInBuffer(Set<String> bufferForTestIds) {
        if(bufferForTestIds.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless exactly one id is buffered, matching isSomeUnprocessedTestInBuffer.
     */
    private String getUnprocessedTestIdFromBuffer(Set<String> bufferForRawTestIds) {
        return bufferForRawTestIds.size() == 1 ? bufferForRawTestIds.iterator().next() : null;
    }

    /**
     * Resolves a raw id without class data; a null id or a test whose file cannot be matched
     * becomes NO_TEST.
     */
    protected TestIdTestCaseId findTestAndTestCaseId(String rawTestId) {
        if (rawTestId == null) {
            warn("rawTestId is null");
            return TestIdTestCaseId.empty();
        }
        // URI-style ids skip decoding and file matching.
        if (rawTestId.startsWith("[URI]:")) {
            return getAttributedTestCaseId(rawTestId);
        }
        TestId decoded = TestIdEncDecUtil.decode(rawTestId);
        IFile file = _testFileMatcher.matchTestFile(decoded.sFullyQualifiedName);
        if (file == null) {
            warn("IFile was not found for testId=" + rawTestId);
            return TestIdTestCaseId.empty();
        }
        return getTestIdTestCaseId(rawTestId, decoded, file, null);
    }

    /**
     * Splits at the first '#': for "[URI]:x#m" the test id is "m" and the one attribute is
     * "[URI]:x".
     */
    private TestIdTestCaseId getAttributedTestCaseId(String rawTestId) {
        int firstSep = rawTestId.indexOf("#");
        TestIdTestCaseId testIdTestCaseId = TestIdTestCaseId.withTestId(rawTestId.substring(firstSep + 1));
        testIdTestCaseId.attributes.add(rawTestId.substring(0, firstSep));
        return testIdTestCaseId;
    }

    protected TestIdTestCaseId findTestAndTestCaseId(String rawTestId, long classId) {
        // Expects a non-null id, which runtimeTestInfo guarantees; a disabled test id gives
        // NO_TEST directly.
        if ("NO_TEST".equals(rawTestId)) {
            return TestIdTestCaseId.empty();
        }
        if (rawTestId.startsWith("[URI]:")) {
            return getAttributedTestCaseId(rawTestId);
        }
        TestId decoded = TestIdEncDecUtil.decode(rawTestId);
        // Matching here also uses the class id and whether the reader holds a Jacoco stream.
        IFile file = _testFileMatcher.matchTestFile(classId, decoded.sFullyQualifiedName, _reader.isJacocoStream());
        if (file == null) {
            warn("IFile was not found for testId=" + rawTestId);
            return TestIdTestCaseId.empty();
        }
        return getTestIdTestCaseId(rawTestId, decoded, file, getClassData(classId));
    }

    private IClassData getClassData(long classId) {
        ClassStatsBuilder classStatsBuilder = _static.get(classId);
        // A class id with no static data yields null, which selects the classification without
        // class data.
        return classStatsBuilder != null ? classStatsBuilder.getClassData() : null;
    }

    private TestIdTestCaseId getTestIdTestCaseId(String rawTestId, TestId decoded, IFile file, IClassData classData) {
        String[] nameArray = recalculateTestId(rawTestId, decoded, file, _idCreatorService, classData);
        // Two names mean a parameterized test, so the second becomes the test case id; a single
        // name gets the default case.
        if (nameArray.length > 1) {
            return TestIdTestCaseId.withAll(nameArray[0], nameArray[1]);
        }
        return TestIdTestCaseId.withTestId(nameArray[0]);
    }

    /**
     * Pairs a resolved test id with a case id; the attribute list starts empty and is filled only
     * for URI ids.
     */
    private static class TestIdTestCaseId {
        public final String testId;
        public final String testCaseId;
        public final List<String> attributes;

        public TestIdTestCaseId(String testId, String testCaseId) {
            this.testId = testId;
            this.testCaseId = testCaseId;
            this.attributes = new ArrayList<>();
        }

        static TestIdTestCaseId withTestId(String testId) {
            return new TestIdTestCaseId(testId, "__default__parasoft__");
        }

        static TestIdTestCaseId withAll(String testId, String testCaseId) {
            return new TestIdTestCaseId(testId, testCaseId);
        }

        static TestIdTestCaseId empty() {
            return new TestIdTestCaseId("NO_TEST", "__default__parasoft__");
        }
    }

    private void addCoveredLineEvent(ICoveredLine coveredLine, String currentTestId, String currentTestCaseId) {
        // Lookup by class id first; if that fails and the line is a Jacoco line, lookup by class
        // name.
        ClassStatsBuilder classStatsBuilder = _static.get(coveredLine.getClassId());
        if (classStatsBuilder == null) {
        	classStatsBuilder = tryJacocoWay(coveredLine);
	        if (classStatsBuilder == null) {
	            // Lines for classes that cannot be found are dropped and only counted.
	            if (_lastMissingClassIdCache != coveredLine.getClassId()) {
	                _lastMissingClassIdCache = coveredLine.getClassId();
	                _numberOfMissingClasses++;
	            }
	        	return;
	        }
        }

        classStatsBuilder.addRuntimeData(currentTestId, currentTestCaseId, coveredLine.getLine());
    }

    private ClassStatsBuilder tryJacocoWay(ICoveredLine coveredLine) {
    	// Only Jacoco lines carry a class name; a match found this way is logged at info level.
    	if (coveredLine instanceof IJacocoCoveredLine) {
    		IJacocoCoveredLine jacocoCoveredLine = ((IJacocoCoveredLine)coveredLine);
    		String className = jacocoCoveredLine.getClassName();
			ClassStatsBuilder classStatsBuilder = _staticClassNames.get(className);
			if (classStatsBuilder != null) {
				info("Coverage for classname="+className+" was matched by name, and the coverage results may be incorrect");
			}
			return classStatsBuilder;
    	}

    	return null;
    }

    private void emptyTemporaryBuffer(@Nonnull List<ICoveredLine> temporaryBuffer, @Nonnull Set<String> temporaryBufferForRawTestIds, @Nonnull String _currentTestId, @Nonnull String _currentTestCaseId) {
        // Every buffered line goes under the one test id and case id given here.
        debug(MessageFormat.format("Emptying temporary buffer for testId: {0}", _currentTestId));
        try {
            for (ICoveredLine coveredLine : temporaryBuffer) {
                addCoveredLineEvent(coveredLine, _currentTestId, _currentTestCaseId);
            }
        }finally
        {
            // Both buffers are cleared even if adding a line throws, so stale lines and ids cannot
            // be attributed to a later test.
            temporaryBuffer.clear();
            temporaryBufferForRawTestIds.clear();
        }
    }

    /**
     * Looks up the file by fully qualified name in the given map and resolves without class data;
     * it uses _parallelTestsDetector, so initProcess must have run.
     */
    String[] recalculateTestId(String testId, ContextUtil.FQNameToFileMap fqNameMap, IIDCreatorService idCreatorService) {
        TestId decoded = TestIdEncDecUtil.decode(testId);
        IFile file = fqNameMap.get(decoded.sFullyQualifiedName);

        return recalculateTestId(testId, decoded, file, idCreatorService, null);
    }

    String[] recalculateTestId(String originalTestId, TestId decoded, IFile file, IIDCreatorService idCreatorService, IClassData classData) {
        // An unknown file leaves the id unchanged as a single element.
        if (file == null) {
            debug("File was not found in context for fqname: " + decoded.sFullyQualifiedName);
            return new String[]{originalTestId};
        }
        final TestType testType = classifyTest(decoded, file, idCreatorService, classData);
        if (testType == null) {
            final String newTestId = encodeTestId(decoded, file, idCreatorService, decoded.sMethodName);
            return new String[]{newTestId};
        }else {
            // For a parameterized method, the first element is encoded with the extracted test
            // method name and the second with the invocation's own method name.
            if (testType.getTestType() == ETestType.PARAMETERIZED) {
                String sExtractedMethodName = testType.getTestMethodName();
                // second element keeps the original method name as the test case id
                return new String[]{encodeTestId(decoded, file, idCreatorService, sExtractedMethodName), encodeTestId(decoded, file, idCreatorService, decoded.sMethodName)};
            } else {
                final String newTestId = encodeTestId(decoded, file, idCreatorService, decoded.sMethodName);
                return new String[]{newTestId};
            }
        }
    }

    private static IIDCreatorService.TestType classifyTest(TestId decoded, IFile file, IIDCreatorService idCreatorService, IClassData classData) {
        // Class data, when present, is passed to the id creator as an extra input.
        return classData == null ?
            idCreatorService.toBaseTestName(file, decoded.sFullyQualifiedName, decoded.sMethodName)
            : idCreatorService.toBaseTestName(file, decoded.sFullyQualifiedName, decoded.sMethodName, classData);
    }

    private String encodeTestId(TestId decoded, IFile file, IIDCreatorService idCreatorService, String sMethodName) {
        final String moduleName = idCreatorService.fixProjectName(file);
        IFile sourceFile = file;
        // For a class file with an available source, the source's resource name is encoded instead
        // of the class file's.
        if (file instanceof IClassFile) {
            final Optional<ITestableInput> sourceFileForClass = ((IClassFile) file).getSourceFile();
            if (sourceFileForClass.isPresent()) {
                sourceFile = (IFile) sourceFileForClass.get();
            }
        }
        // Each module that contributes a test id is reported to the detector.
        this._parallelTestsDetector.processedModule(moduleName);
        return TestIdEncDecUtil.encode(moduleName, sourceFile.getResource().getName(), decoded.sFullyQualifiedName, sMethodName);
    }

    @SuppressWarnings("unused")
    private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
