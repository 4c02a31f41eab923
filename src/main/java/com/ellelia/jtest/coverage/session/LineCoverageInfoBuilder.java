/*
 * Collects one input's line coverage in two streams that can interleave: start, add and end calls
 * build coverable items on a stack, while covered lines are grouped per test case and item id
 * until drained. getStaticInfos wraps each finished item as a StaticCoverageInfo whose elements
 * hold one line each. getDynamicInfos hands out the pending covered lines as DynamicCoverageInfo
 * objects and then clears them. CoverageXmlReporter reads the items' start lines and each dynamic
 * info's test case and lines. The state-changing and reading methods are synchronized on the
 * builder.
 */
package com.ellelia.jtest.coverage.session;

import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.coverage.api.results.ICoverableElement;
import com.ellelia.xtest.coverage.api.results.IDynamicCoverageInfo;
import com.ellelia.xtest.coverage.api.results.ILineCoverageInfoBuilder;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;
import com.ellelia.xtest.testcases.api.TestCaseIdentifier;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Line coverage of one input: the coverable items with their lines, and the lines each test case covered. The
 * session counts its figures from what the builders hold.
 */
class LineCoverageInfoBuilder
    implements ILineCoverageInfoBuilder
{
  private final ITestableInput _input;
  /**
   * Items still open, innermost on top. An item moves to _items only when it ends, so inner items
   * are listed before the items that enclose them.
   */
  private final Deque<Item> _openItems = new ArrayDeque<>();
  private final List<Item> _items = new ArrayList<>();
  /**
   * Every coverable line of the input, whether or not it is in an item. It gives getCoverableCount
   * and is the filter for getCoveredCount.
   */
  private final Set<Integer> _coverableLines = new TreeSet<>();
  /**
   * All covered lines ever added. They are kept after getDynamicInfos drains the pending map.
   */
  private final Set<Integer> _coveredLines = new TreeSet<>();
  /** Covered lines per test case and item id (null for the whole input) not yet given out as dynamic infos. */
  private final Map<TestCaseIdentifier, Map<String, Set<Integer>>> _pendingCovered = new LinkedHashMap<>();

  LineCoverageInfoBuilder( ITestableInput input )
  {
    _input = input;
  }

  @Override
  public synchronized void startCoverableItem( String sName, String sId )
  {
    _openItems.push(new Item(sName, sId));
  }

  @Override
  public synchronized void addCoverableLine( int iLine )
  {
    // A line added while no item is open counts for the input but belongs to no item.
    if (!_openItems.isEmpty()) {
      _openItems.peek()._lines.add(iLine);
    }
    _coverableLines.add(iLine);
  }

  @Override
  public synchronized void endCoverableItem()
  {
    // An end with no item open throws NoSuchElementException from pop.
    _items.add(_openItems.pop());
  }

  @Override
  public void addCoveredLines( TestCaseIdentifier testCase, List<Integer> lines )
  {
    // A null item id records the lines against the whole input. The lock is taken by the overload
    // this delegates to.
    addCoveredLines(testCase, null, lines);
  }

  @Override
  public synchronized void addCoveredLines( TestCaseIdentifier testCase, String sItemId, List<Integer> lines )
  {
    // Repeated calls for the same test case and item merge into one sorted set, so duplicates
    // collapse: [5, 3] then [3, 7] give {3, 5, 7}.
    _pendingCovered.computeIfAbsent(testCase, key -> new LinkedHashMap<>())
        .computeIfAbsent(sItemId, key -> new TreeSet<>()).addAll(lines);
    _coveredLines.addAll(lines);
  }

  @Override
  public synchronized List<IStaticCoverageInfo> getStaticInfos()
  {
    List<IStaticCoverageInfo> result = new ArrayList<>(_items.size());
    for (Item item : _items) {
      result.add(new StaticCoverageInfo(_input, item));
    }
    return result;
  }

  /**
   * The covered lines added since the last call, one info per test case and item.
   */
  @Override
  public synchronized List<IDynamicCoverageInfo> getDynamicInfos()
  {
    List<IDynamicCoverageInfo> result = new ArrayList<>();
    for (Map.Entry<TestCaseIdentifier, Map<String, Set<Integer>>> testCase : _pendingCovered.entrySet()) {
      for (Map.Entry<String, Set<Integer>> item : testCase.getValue().entrySet()) {
        // Copying the TreeSet gives the ascending order that getLines promises and detaches the
        // list from the set cleared below.
        result.add(new DynamicCoverageInfo(_input, testCase.getKey(), item.getKey(), new ArrayList<>(item.getValue())));
      }
    }
    // Clearing means each batch of covered lines goes out once. A second call with nothing added
    // in between returns an empty list.
    _pendingCovered.clear();
    return result;
  }

  ITestableInput getInput()
  {
    return _input;
  }

  synchronized int getCoverableCount()
  {
    return _coverableLines.size();
  }

  /**
   * Covered lines that are coverable lines of the input.
   */
  synchronized int getCoveredCount()
  {
    // Intersects a copy so _coveredLines is left unchanged: coverable {1, 2, 3} and covered {2, 9}
    // give 1.
    Set<Integer> covered = new TreeSet<>(_coveredLines);
    covered.retainAll(_coverableLines);
    return covered.size();
  }

  private static final class Item
  {
    private final String _sName;
    private final String _sId;
    private final Set<Integer> _lines = new TreeSet<>();

    Item( String sName, String sId )
    {
      _sName = sName;
      _sId = sId;
    }
  }

  /**
   * One whole line as a source range, with both offsets 0.
   */
  private static final class LineRange
      implements ISourceRange
  {
    private final int _iLine;

    LineRange( int iLine )
    {
      _iLine = iLine;
    }

    @Override
    public int getStartLine()
    {
      return _iLine;
    }

    @Override
    public int getStartLineOffset()
    {
      return 0;
    }

    @Override
    public int getEndLine()
    {
      return _iLine;
    }

    @Override
    public int getEndLineOffset()
    {
      return 0;
    }
  }

  private static final class CoverableElement
      implements ICoverableElement
  {
    private final String _sId;
    private final ISourceRange[] _ranges;

    CoverableElement( String sId, Set<Integer> lines )
    {
      _sId = sId;
      _ranges = new ISourceRange[lines.size()];
      int i = 0;
      for (int iLine : lines) {
        _ranges[i++] = new LineRange(iLine);
      }
    }

    @Override
    public String getId()
    {
      return _sId;
    }

    @Override
    public ISourceRange[] getSourceRanges()
    {
      return _ranges;
    }
  }

  static final class StaticCoverageInfo
      implements IStaticCoverageInfo
  {
    private final ITestableInput _input;
    private final String _sName;
    private final ICoverableElement _item;
    private final ICoverableElement[] _elements;

    private StaticCoverageInfo( ITestableInput input, Item item )
    {
      _input = input;
      _sName = item._sName;
      // The item becomes one element holding all its lines, plus one element per line with the
      // same id. The reporter collects start lines from the per-line elements.
      _item = new CoverableElement(item._sId, item._lines);
      _elements = new ICoverableElement[item._lines.size()];
      int i = 0;
      for (int iLine : item._lines) {
        _elements[i++] = new CoverableElement(item._sId, Set.of(iLine));
      }
    }

    @Override
    public ITestableInput getInput()
    {
      return _input;
    }

    @Override
    public ICoverableElement getCoverableItem()
    {
      return _item;
    }

    @Override
    public ICoverableElement[] getCoverableElements()
    {
      return _elements;
    }

    @Override
    public String getMessage()
    {
      // The count is the number of distinct lines in the item, since there is one element per
      // line.
      return MessageFormat.format("{0}: {1} coverable lines", _sName, Integer.valueOf(_elements.length)); //$NON-NLS-1$
    }
  }

  static final class DynamicCoverageInfo
      implements IDynamicCoverageInfo
  {
    private final ITestableInput _input;
    private final TestCaseIdentifier _testCase;
    private final String _sItemId;
    private final List<Integer> _lines;

    private DynamicCoverageInfo( ITestableInput input, TestCaseIdentifier testCase, String sItemId, List<Integer> lines )
    {
      _input = input;
      _testCase = testCase;
      _sItemId = sItemId;
      _lines = lines;
    }

    TestCaseIdentifier getTestCase()
    {
      return _testCase;
    }

    /**
     * Ascending.
     */
    List<Integer> getLines()
    {
      return _lines;
    }

    @Override
    public ITestableInput getInput()
    {
      return _input;
    }

    @Override
    public String getMessage()
    {
      // A null item id means the lines were added for the whole input, so the input's name is
      // shown instead.
      return MessageFormat.format("{0} covered lines {1} of {2}", _testCase, _lines, //$NON-NLS-1$
          _sItemId == null ? _input.getName() : _sItemId);
    }
  }
}
