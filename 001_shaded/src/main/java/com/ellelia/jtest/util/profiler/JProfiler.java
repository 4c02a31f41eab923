package com.ellelia.jtest.util.profiler;

import com.ellelia.jtest.util.PreferenceValuesUtil;
import com.ellelia.jtest.util.TextUtil;
import com.ellelia.jtest.util.text.TextTable;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class JProfiler {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(JProfiler.class.getName());

  /**
   * The key is "group>tag", so all tokens with the same group and tag share one Data.
   */
  private static final HashMap<String, Data> _hTokenIdData = new HashMap<String, Data>();
  private static final HashMap<String, Group> _hGroupIdGroup = new HashMap<String, Group>();
  /**
   * The set is a sorted TreeSet wrapped for thread access, so getActiveIds returns ids in lexical
   * order.
   */
  private static final Set<String> _hsActiveTokenId = Collections.synchronizedSet(new TreeSet<String>());
  /**
   * Until configure is called, an empty property set gives begin index 1, amount 3 and no skipped
   * files.
   */
  private static Configuration _configuration = createConfiguration(new Properties());

  public static final String PROFILER_TRACE_BEGIN_KEY = "jprofiler.trace.begin";
  public static final String PROFILER_TRACE_AMOUNT_KEY = "jprofiler.trace.amount";
  public static final String PROFILER_TRACE_FILENAMES_TO_SKIP_KEY = "jprofiler.trace.filenames.toskip";

  /**
   * Start profiling.
   * Profiling must ended up by method {@link JProfiler#finish(Token)}.
   * 
   * @param sGroupId
   * @param sTag
   * @return token for stepping this profiling
   */
  public static Token begin(String sGroupId, String sTag) {
    // A null group or tag becomes "", so begin(null, "x") gets the id ">x".
    sGroupId = (sGroupId == null ? "" : sGroupId);
    sTag = (sTag == null ? "" : sTag);
    Token token = new Token(sGroupId, sTag, true);

    String sId = token.getId();
    Data data;
    synchronized (_hTokenIdData) {
      // The lookup is done under the lock so that two threads starting the same id for the
      // first time create only one Data and one Group.
      data = _hTokenIdData.get(sId);
      if (data == null) {
        Group group = _hGroupIdGroup.get(sGroupId);
        if (group == null) {
          group = new Group(sGroupId);
          _hGroupIdGroup.put(sGroupId, group);
        }
        data = new Data(group, token);
        _hTokenIdData.put(sId, data);
      }
    }
    synchronized (data) {
      _hsActiveTokenId.add(sId);
      // Adding the token counts the call and opens a busy interval if none of this id's tokens was
      // running.
      data.add(token);
    }

    return token;
  }

  /**
   * Works like {@link JProfiler#begin(String, String)} but additionally create stacktrace.
   * Nested trace could be configurated by
   * {@link IParasoftServiceContext#getPreferences()} property keys:
   * <ul>
   * <li>{@value JProfiler#PROFILER_TRACE_BEGIN_KEY}</li>
   * <li>{@value JProfiler#PROFILER_TRACE_AMOUNT_KEY}</li>
   * <li>{@value JProfiler#PROFILER_TRACE_FILENAMES_TO_SKIP_KEY}</li>
   * </ul>
   * 
   * @param sGroupId
   * @param sTag
   * @return token for stepping this profiling
   */
  public static Token beginTrace(String sGroupId, String sTag) {
    // Element 0 of this trace is beginTrace itself, so the start index is raised to at least 1.
    Exception trace = new Exception();
    StackTraceElement[] aElement = trace.getStackTrace();
    StringBuffer sb = new StringBuffer(sTag == null ? "" : sTag);
    int amount = _configuration._iTraceAmount;
    int beginIndex = _configuration._iBeginTrace;
    beginIndex = Math.max(1, beginIndex);

    for (int idx = beginIndex; idx < aElement.length; idx++) {
      StackTraceElement element = aElement[idx];
      String sFileName = element.getFileName();
      // Frames from skipped files are not appended and do not use up the amount.
      if (!_configuration._hsTraceFileNameToSkip.contains(sFileName)) {
        sb.append(">");
        sb.append(element.getMethodName())
            .append("(").append(sFileName).append(":").append(element.getLineNumber())
            .append(")");

        --amount;
        // The check runs after decrementing, so an amount of zero or less never stops the loop and
        // every remaining frame is appended.
        if (amount == 0) {
          break;
        }
      }
    }

    // The tag grows into something like "t>run(A.java:10)>main(B.java:5)", so each distinct call
    // path gets its own Data.
    return begin(sGroupId, sb.toString());
  }

  /**
   * Finish profiling.
   * Setting end time of profiling for given token.
   * 
   * @param token
   *          returned from method {@link JProfiler#begin(String, String)}
   */
  public static void finish(Token token) {
    // A null token is ignored so callers can finish unconditionally.
    if (token == null) {
      return;
    }
    Data data = getData(token);
    // There is no Data once logSummary(true) has cleared the maps. Tokens begun before that are
    // then ignored.
    if (data == null) {
      // already turned off
      return;
    }
    synchronized (data) {
      data.remove(token);
      // The id stays active until the last overlapping token with that id finishes.
      if (!data.isInProgress()) {
        _hsActiveTokenId.remove(token.getId());
      }
    }
  }

  protected static Data getData(Token token) {
    synchronized (_hTokenIdData) {
      return _hTokenIdData.get(token.getId());
    }
  }

  protected static Group getGroup(Token token) {
    synchronized (_hTokenIdData) {
      return _hGroupIdGroup.get(token.getGroupId());
    }
  }

  public static List<Data> getDatas() {
    ArrayList<JProfiler.Data> list;
    synchronized (_hTokenIdData) {
      list = new ArrayList<JProfiler.Data>(_hTokenIdData.values());
    }
    // Sorted by tag through Data.compareTo.
    Collections.sort(list);
    return list;
  }

  /**
   * Get sorted list of Data items
   * 
   * @param comparator
   *          (optional) to set sorting rule
   * @param group
   *          (optional) if set != null then only members of the group
   * @return list of sorted data
   */
  public static List<Data> getDatas(Comparator<Data> comparator, Group group) {
    // The values are copied so that filtering never removes anything from the map.
    ArrayList<JProfiler.Data> list;
    synchronized (_hTokenIdData) {
      list = new ArrayList<JProfiler.Data>(_hTokenIdData.values());
    }

    Iterator<Data> it = list.iterator();
    while (it.hasNext()) {
      Data data = it.next();
      if (group != null && data.getGroup() != group) {
        it.remove();
      }
    }

    // A null comparator sorts by the natural ordering, which is by tag.
    Collections.sort(list, comparator);

    return list;
  }

  /**
   * Get id'es of item that still not finished.
   * 
   * @return id'es of active monitoring
   */
  public static String[] getActiveIds() {
    return _hsActiveTokenId.toArray(new String[0]);
  }

  /**
   * Configuration of profiler: trace etc.
   * 
   * @param context
   */
  public static void configure(IParasoftServiceContext context) {
    if (context == null) {
      _LOGGER.error("Null context passed");
      return;
    }
    _configuration = createConfiguration(context.getPreferences());
  }

  /**
   * Make string formatting of created data.
   * 
   * @param bCleanup
   *          if true all data will be removed from profiler
   * @return String value of summary for profiler:<br/>
   *         <table border="1">
   *         <tr>
   *         <td>All data were separated into groups.<br/>
   *         Group in this case is entire profiling.
   *         </td>
   *         </tr>
   *         <tr>
   *         <td>About group</td>
   *         <td>Summary in form: Group:{0} real:{1}<br/>
   *         where {0} is id of group and {1} is real time of group measurements</td>
   *         </tr>
   *         <tr>
   *         <td>Inner data for group</td>
   *         <td>Summery in form Data:{0} counts:{1} real (virtual):{2} ({3})<br/>
   *         where:
   *         <ul>
   *         <li>{0} id of data
   *         <li>{1} amount of start stop measurements for given data
   *         <li>{2} real time in millisecond, time of all active measurements
   *         <li>{3} virtual time in millisecond, sum of duration of all inner measurements
   *         </ul>
   *         </tr>
   *         </table>
   */
  public static String logSummary(boolean bCleanup) {
    if (bCleanup) {
      // Tokens still running are closed first, so their time up to now appears in the summary.
      enforceFinish();
    }
    StringBuilder sbSummary = new StringBuilder(TextUtil.END_LINE);
    MessageFormat tableSummary = new MessageFormat("Group: {0} time: {1}" + TextUtil.END_LINE);
    MessageFormat groupFormat = new MessageFormat("Group: {0} real: {1}");
    MessageFormat form = new MessageFormat("Data: {0} counts: {1} real(virtual): {2}({3})");
    // Groups are visited in HashMap order, which is unspecified.
    List<Group> groups;
    synchronized (_hTokenIdData) {
      groups = new ArrayList<Group>(_hGroupIdGroup.values());
    }
    for (Group group : groups) {
      TextTable textTable = new TextTable("ID", "COUNT", "REAL [s]", "VIRTUAL [s]");
      _LOGGER.debug(groupFormat.format(new String[] {
          group.getGroupId(),
          FormatterUtil.formatTimePeriod(group.getRealTime())
      }));

      // Within a group, the rows are ordered by ascending real time.
      Comparator<Data> comparator = new Comparator<Data>() {

        @Override
        public int compare(Data o1, Data o2) {
          return Long.valueOf(o1.getRealTime()).compareTo(Long.valueOf(o2.getRealTime()));
        }

      };

      for (Data data : getDatas(comparator, group)) {
        // The debug line prints raw milliseconds, while the table shows seconds.
        _LOGGER.debug(form.format(new String[] {
            data.getTag(),
            new StringBuilder().append(data.getCounter()).toString(),
            new StringBuilder().append(data.getRealTime()).toString(),
            new StringBuilder().append(data.getVirtualTime()).toString()
        }));
        textTable.addRow(data.getTag(), new StringBuilder().append(data.getCounter()).toString(),
            FormatterUtil.formatTimePeriodInSecond(data.getRealTime()), FormatterUtil
                .formatTimePeriodInSecond(data.getVirtualTime()));
      }

      String sTableContent = textTable.createTable();
      sbSummary.append(sTableContent);
      String sTableSummary = tableSummary.format(new String[] {
          group.getGroupId(), FormatterUtil.formatTimePeriod(group.getRealTime())
      });
      sbSummary.append(sTableSummary);
      sbSummary.append(TextUtil.END_LINE);
    }

    _LOGGER.debug(sbSummary.toString());

    // Clearing happens only after the summary is built, so the cleared data is still reported.
    if (bCleanup) {
      synchronized (_hTokenIdData) {
        _hGroupIdGroup.clear();
        _hTokenIdData.clear();
      }
      _hsActiveTokenId.clear();
    }

    return sbSummary.toString();
  }

  private static String createId(String sGroupId, String sTag) {
    // For example, group "db" and tag "query" give "db>query".
    return sGroupId + ">" + sTag;
  }

  /**
   * Enforce finish the monitoring.
   */
  private static void enforceFinish() {
    List<Map.Entry<String, Data>> entries;
    synchronized (_hTokenIdData) {
      entries = new ArrayList<Map.Entry<String, Data>>(_hTokenIdData.entrySet());
    }
    for (Map.Entry<String, Data> entry : entries) {
      // This is a copy, so removing tokens while iterating does not disturb the child set.
      List<Token> cChildreen = entry.getValue().getChildreen();
      if (cChildreen.isEmpty()) {
        continue;
      }
      _LOGGER.warn(new StringBuilder("Enforce finish: ").append(entry.getKey()).append(" amount:").append(
          cChildreen.size()).toString());
      for (Token token : cChildreen) {
        entry.getValue().remove(token);
      }
    }
  }

  private static Configuration createConfiguration(Properties properties) {
    int iBeginTrace = PreferenceValuesUtil.getInt(properties.getProperty(PROFILER_TRACE_BEGIN_KEY), 1);
    int iTraceAmount = PreferenceValuesUtil.getInt(properties.getProperty(PROFILER_TRACE_AMOUNT_KEY), 3);
    String[] aFileNamesToSkip = PreferenceValuesUtil.getStringArray(properties
        .getProperty(PROFILER_TRACE_FILENAMES_TO_SKIP_KEY), ",", new String[0]);

    return new Configuration(iBeginTrace, iTraceAmount, aFileNamesToSkip);
  }

  /**
   * Token is ticket for profiling stuff.
   */
  public static class Token {
    private final long _creationTime;
    private final String _sTag;
    private final String _sGroupId;
    private Exception _trace = null;

    public Token(String sGroupId, String sTag, boolean bTrace) {
      // The creation time is the start of this token's own period in Data.remove.
      _creationTime = System.currentTimeMillis();
      _sTag = sTag;
      _sGroupId = sGroupId;
      if (bTrace) {
        _trace = new Exception();
      }
    }

    public long getCreationTime() {
      return _creationTime;
    }

    public String getGroupId() {
      return _sGroupId;
    }

    public String getTag() {
      return _sTag;
    }

    public Exception getTrace() {
      return _trace;
    }

    public void finished() {
      finish(this);
    }

    public String getId() {
      return createId(getGroupId(), getTag());
    }
  }

  private static abstract class AbstractParent<T> {
    /**
     * Tokens are stored by reference, so each token is a separate child. A group's children are id
     * strings, so each id is held once.
     */
    private final HashSet<T> _hsChild = new HashSet<T>();
    private long _lRealTime = 0;
    private final long _lUsageBegin = System.currentTimeMillis();
    private long _lUsageFinished = 0;
    private long _lInProgress = 0;

    public synchronized void addChild(T child) {
      _hsChild.add(child);
      // Real time is measured from when the set first became non-empty, not from each child.
      if (_lInProgress == 0) {
        _lInProgress = System.currentTimeMillis();
      }
    }

    public synchronized void removeChild(T child) {
      long lCurrentTime = System.currentTimeMillis();
      boolean bRemoved = _hsChild.remove(child);
      // Only wall-clock time with at least one child running is added. If A runs 0–10 and B runs
      // 5–15, real time is 15.
      if (bRemoved && _hsChild.isEmpty()) {
        _lUsageFinished = lCurrentTime;
        _lRealTime += lCurrentTime - _lInProgress;
        _lInProgress = 0;
      }
    }

    public long getRealTime() {
      return _lRealTime;
    }

    public long getUsageBegin() {
      return _lUsageBegin;
    }

    public boolean isInProgress() {
      return !_hsChild.isEmpty();
    }

    public long getUsageFinished() {
      if (isInProgress()) {
        // -1 means an interval is still open.
        return -1;
      }
      return _lUsageFinished;
    }

    protected List<T> getChildreen() {
      return new ArrayList<T>(_hsChild);
    }
  }

  /**
   * Data is time counter for one unique line of code with tag. Tag should be unique to distinguish this code place.
   * Data may be call many times with the same tag and will be summarized into one set.
   * This class creates time metrics for code that marked as monitored and tagged.
   */
  public static class Data extends AbstractParent<Token> implements Comparable<Data> {
    private final String _sTag;
    private final Group _group;

    public int getCounter() {
      return _iCounter;
    }

    private int _iCounter = 0;
    private long _lVirtualTime = 0;

    private Data(Group group, Token token) {
      _group = group;
      _sTag = token.getTag();
    }

    public Group getGroup() {
      return _group;
    }

    public String getTag() {
      return _sTag;
    }

    public long getVirtualTime() {
      return _lVirtualTime;
    }

    private synchronized void add(Token token) {
      // The group gets this id only when the Data becomes busy, so the group is busy while any of
      // its Data is busy.
      if (!isInProgress()) {
        // first added into group
        _group.addChild(token.getId());
      }
      addChild(token);
      _iCounter++;
    }

    private synchronized void remove(Token token) {
      removeChild(token);
      if (!isInProgress()) {
        // The group drops the id only when the last token of this Data finishes.
        _group.removeChild(token.getId());
      }

      long lCurrentTime = System.currentTimeMillis();
      // Virtual time sums every token's own duration. For A 0–10 and B 5–15 it is 20, against real
      // time 15.
      long lCurrentPeriod = lCurrentTime - token.getCreationTime();
      _lVirtualTime += lCurrentPeriod;
    }

    @Override
    public int compareTo(Data data) {
      // A null tag sorts after everything. Tags created by begin are never null.
      return getTag() != null ? getTag().compareTo(data.getTag()) : 1;
    }
  }

  /**
   * Group keep the group of every data monitored metrics.
   */
  public static class Group extends AbstractParent<String> {
    private final String _sGroupId;

    private Group(String sGroupId) {
      _sGroupId = sGroupId;
    }

    public String getGroupId() {
      return _sGroupId;
    }
  }

  /**
   * Configuration of profiling.
   */
  protected static class Configuration {

    /** Index for StackTraceElement array. Position were nested stacktrace will be begin @see StackTraceElement */
    private final int _iBeginTrace;
    /** Amount of nested trace. If value is higher then this then lasts will be omit.*/
    private final int _iTraceAmount;
    /** List file name that shall be omit from trace. */
    private final Set<String> _hsTraceFileNameToSkip = new HashSet<String>();

    protected Configuration(int iBeginTrace, int iTraceAmount) {
      this(iBeginTrace, iTraceAmount, new String[0]);
    }

    protected Configuration(int iBeginTrace, int iTraceAmount, String[] aFileNamesToSkip) {
      _iBeginTrace = iBeginTrace;
      _iTraceAmount = iTraceAmount;
      if (aFileNamesToSkip != null) {
        _hsTraceFileNameToSkip.addAll(Arrays.asList(aFileNamesToSkip));
      }
    }

  }
}
