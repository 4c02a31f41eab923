/*
 * Collects executed line numbers per test case and lets test cases whose line sets turn out
 * identical share one set. Lines accumulate in _currentLines for the current test case; on a
 * switch to another test case, or in getExecuted, saveLinesToCache files the set under a LinesKey,
 * reusing an equal set already cached, and maps the test case to that key.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class OptimizedExecutedContainer extends ClassStatsBuilder.ExecutedContainer {

  private final Map<TestCaseId, LinesKey> _executed;

  private final Map<LinesKey, Set<Integer>> _linesCache = new HashMap<>();

  private TestCaseId _lastTestCase = null;

  private Set<Integer> _currentLines = new LinkedHashSet<>();

  OptimizedExecutedContainer() {
    _executed = new HashMap<>();
  }

  void addRuntimeData(String sTestId, String sTestCaseId, int... executedLine){
    for(int line : executedLine){
      addRuntimeData(sTestId,sTestCaseId,line);
    }
  }

  @Override
  void addRuntimeData(String sTestId, String sTestCaseId, int executedLine) {
    final TestCaseId testCaseId = new TestCaseId(sTestId, sTestCaseId);
    // A test case coming back after another one starts a fresh set; saveLinesToCache later merges
    // in the lines stored for it earlier.
    if (!testCaseId.equals(_lastTestCase)) {
      saveLinesToCache();
      _currentLines = new LinkedHashSet<>();
      _lastTestCase = testCaseId;
    }
    _currentLines.add(ClassStatsBuilder.getInteger(executedLine));
  }

  @Override
  public Map<TestCaseId, Set<Integer>> getExecuted() {
    saveLinesToCache();
    // Clearing _lastTestCase forces the next addRuntimeData to start a new set, so the set just
    // cached is never added to afterwards.
    _lastTestCase = null;
    Map<TestCaseId, Set<Integer>> result = new HashMap<>();
    _executed.forEach((testCaseId, linesKey) ->
        result.put(testCaseId, Collections.unmodifiableSet(_linesCache.get(linesKey)))
    );
    return result;
  }

  /**
   * Put calculated lines into cache, also calculate lines if any calculated for
   * {@link #_lastTestCase}. After the calculation, the test case is added to {@link #_executed}
   * map.
   */
  private void saveLinesToCache() {
    // _DUMMY_TESTCASE is looked up in place of null, as _executed only receives entries for a
    // non-null _lastTestCase.
    final LinesKey fromExecuted = _executed.get(_lastTestCase == null ? _DUMMY_TESTCASE : _lastTestCase);
    if (fromExecuted != null) {
      _currentLines.addAll(_linesCache.get(fromExecuted));
    }
    // Example: A adds {3,5}, then B adds {3,5}; on the switch away from B its key equals A's,
    // nothing new is cached, and both map to A's set.
    LinesKey key = LinesKey.of(_currentLines);
    Set<Integer> integers = _linesCache.get(key);
    if (integers == null) {
      _linesCache.put(key, _currentLines);
    }
    if (_lastTestCase != null) {
      _executed.put(_lastTestCase, key);
    }
  }

  private static final TestCaseId _DUMMY_TESTCASE = TestCaseId.of("##dummy##", "##dummy##");

  /**
   * Wrapper over the Set with hashCode pre-calculated
   */
  private static class LinesKey {

    final Set<Integer> lines;

    /**
     * Computed once, which holds only because a set is never changed after it becomes a key.
     */
    final int hashCode;

    private LinesKey(Set<Integer> lines) {
      this.lines = lines;
      this.hashCode = lines.hashCode();
    }

    public static LinesKey of(Set<Integer> lines) {
      return new LinesKey(lines);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      LinesKey lineKey = (LinesKey) o;
      return hashCode == lineKey.hashCode && lines.equals(lineKey.lines);
    }

    @Override
    public int hashCode() {
      return hashCode;
    }
  }

  @Override
  public String toString() {
    return "ExecutedContainer{" + "_executed=" + _executed + '}';
  }
}
