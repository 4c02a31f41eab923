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

/**
 * Simple profiler.
 * <p>
 * Start and finish time of every string id was counted. Usage of profiler is quit simple
 * <pre>
 * JProfiler.Token token = JProfiler.begin("SUBMAIN: ", "some code");
 * try {
 *      //... some code ...//
 * } finally {
 *      token.finished();
 * }   
 * 
 * JProfiler.Token token = JProfiler.begin("TestHarness", informationString);
 * try {
 *      // run test //
 * } finally {
 *      token.finished();
 * }
 * </pre>
 * If you call finished for tokens in the wrong order you can get wrong usage time.   
 * <p>
 * Sample configuration properties.
 * <pre> 
 * jprofiler.trace.begin=1
 * jprofiler.trace.amount=10
 * jprofiler.trace.filenames.toskip=Token.java,Class.java,JProfiler.java
 * </pre>
 */
public class JProfiler 
{
    /**
     * Property names read by createConfiguration; the sample in the class comment shows the
     * expected value formats.
     */
    public static final String PROFILER_TRACE_BEGIN_KEY = "jprofiler.trace.begin";
    public static final String PROFILER_TRACE_AMOUNT_KEY = "jprofiler.trace.amount";
    public static final String PROFILER_TRACE_FILENAMES_TO_SKIP_KEY ="jprofiler.trace.filenames.toskip";

    /**
     * Totals for one id (group plus tag). The children are the tokens still open for that id.
     * Counter counts every begin. Virtual time adds each token's own duration, so overlapping
     * tokens are counted twice. Real time counts only wall time while at least one token is open.
     * Example: tokens open 0–10 and 5–15 give virtual 20 and real 15.
     */
    public static class Data extends AbstractParent<Token> implements Comparable<Data> {

        private final String _sTag;
        private final Group _group;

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
        public int getCounter() {
            return _iCounter;
        }
        public long getVirtualTime() {
            return _lVirtualTime;
        }

        /**
         * The id is registered with the group only when this Data goes from idle to busy, so the
         * group holds each active id once. Token has no equals override, so every token is a
         * distinct child.
         */
        private synchronized void add(Token token) {
            if (!isInProgress()) {
                _group.addChild(token.getId());
            }
            addChild(token);
            _iCounter++;
        }
        /**
         * The child is removed first so that isInProgress tells whether other tokens of this id
         * are still open. The group drops the id only when the last one closes.
         */
        private synchronized void remove(Token token) {
            removeChild(token);
            if (!isInProgress()) {
                _group.removeChild(token.getId());
            }
            long lCurrentTime = System.currentTimeMillis();
            long lCurrentPeriod = lCurrentTime - token.getCreationTime();
            _lVirtualTime += lCurrentPeriod;
        }

        @Override
        public int compareTo(Data data) {
            // Orders by tag alone, regardless of group. Tags built by begin are never null,
            // because null becomes "".
            return (getTag() != null) ? getTag().compareTo(data.getTag()) : 1;
        }
    }

    /**
     * The children are the ids of this group's Data that are currently in progress. Real time runs
     * while any of them is open.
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

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(JProfiler.class.getName());

    /**
     * Keyed by createId(group, tag). Entries stay until logSummary(true) clears them. Both maps
     * are read and written under the lock on this map.
     */
    private static final HashMap<String, Data> _hTokenIdData = new HashMap<String, Data>();
    private static final HashMap<String, Group> _hGroupIdGroup = new HashMap<String, Group>();

    /**
     * Ids with at least one unfinished token. The TreeSet keeps getActiveIds in sorted order.
     */
    private static final Set<String> _hsActiveTokenId = Collections.synchronizedSet(new TreeSet<String>());

    /**
     * Defaults until configure is called: begin 1, amount 3, no skipped files.
     */
    private static Configuration _configuration = createConfiguration(new Properties());

    /**
     * Notify {@link JProfiler} about start of certain work for specified perspective ID. 
     * After work is done {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} method should be called.
     * Default implementation of {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} 
     * notify {@link JProfiler} about end of work.
     * @param sGroupId string ID of perspective (one might be: SUBMAIN: ...., Loading Action class, ...).   
     * @param sTag any string to distinguish this work.
     * @return Token - after work is done method {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} 
     * should be called.
     */
    public static Token begin(String sGroupId, String sTag) {
        // Null and "" map to the same group and tag.
        sGroupId = sGroupId == null ? "" : sGroupId;
        sTag = sTag == null ? "" : sTag;

        Token token = new Token(sGroupId, sTag, true);

        String sId = token.getId();
        // The lookup is done under the lock, so two threads starting the same new id share one
        // Data.
        Data data;
        synchronized (_hTokenIdData) {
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

        // Under the Data's lock, so a concurrent finish of this id cannot drop it from the active
        // set after it was added here.
        synchronized (data) {
            _hsActiveTokenId.add(sId);
            data.add(token);
        }

        return token;
    }

    /**
     * Notify {@link JProfiler} about start of certain work for specified perspective ID, 
     * appending part of the current stack trace to the tag. 
     * After work is done {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} method should be called.
     * Default implementation of {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} 
     * notify {@link JProfiler} about end of work.
     * @param sGroupId string ID of perspective (one might be: SUBMAIN: ...., Loading Action class, ...).   
     * @param sTag any string to distinguish this work.
     * @return Token - after work is done method {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} 
     * should be called.
     * @see Configuration#_iBeginTrace
     * @see Configuration#_iTraceAmount
     * @see Configuration#_hsTraceFileNameToSkip
     */
    public static Token beginTrace(String sGroupId, String sTag) {
        // Created only to capture the stack. Index 0 is this method.
        Exception trace = new Exception();

        StackTraceElement[] aElement = trace.getStackTrace(); 
        StringBuffer sb = new StringBuffer(sTag == null ? "" : sTag );
        int amount = _configuration._iTraceAmount;
        int beginIndex = _configuration._iBeginTrace;
        // Values below 1 are raised to 1, so this method's own frame is never appended.
        beginIndex = Math.max(1, beginIndex); //1 is default starting point to have logic where is real invocation 
        for (int idx = beginIndex; idx < aElement.length; idx++) {
            StackTraceElement element = aElement[idx];
            String sFileName = element.getFileName();
            // Skipped frames do not count against the amount.
            if (_configuration._hsTraceFileNameToSkip.contains(sFileName)) {
                continue;
            }
            sb.append(">");
            sb.append(element.getMethodName()).append("(").append(sFileName).append(":").append(element.getLineNumber()).append(")");
            // With an amount of 0 or less the counter never reaches 0, so the whole remaining
            // stack is appended. Example: tag "load" with amount 2 gives
            // "load>run(A.java:10)>main(B.java:5)".
            amount--;
            if (amount == 0) {
                break;
            }
        }

        // Each distinct call path yields its own tag and therefore its own Data.
        return begin(sGroupId, sb.toString());
    }    
    /**
     * Notify {@link JProfiler} about end of work represented by token.
     * Default implementation of {@link com.ellelia.jtest.util.profiler.JProfiler.Token#finished()} notify {@link JProfiler} about 
     * end of work.
     * @param token work token (<code>null</code> is ignored).
     */
    public static void finish(Token token){

        if(token == null){
            return;
        }

        // Tokens whose Data was cleared by logSummary(true) are ignored.
        Data data = getData(token);
        if (data == null) {
            return;
        }

        synchronized (data) {
            data.remove(token);

            // The id leaves the active set only when no token of it remains open.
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
    public static List<Data> getDatas(){
        List<Data> list;
        synchronized (_hTokenIdData) {
            list = new ArrayList<Data>(_hTokenIdData.values());
        }
        Collections.sort(list);
        return list;
    }
    /**
     * A null group keeps every Data. Groups are compared by identity.
     */
    public static List<Data> getDatas(Comparator<Data> comparator, Group group){
        List<Data> list;
        synchronized (_hTokenIdData) {
            list = new ArrayList<Data>(_hTokenIdData.values());
        }
        for (Iterator<Data> itr = list.iterator(); itr.hasNext(); ) {
            Data data = itr.next();
            if (group != null && data.getGroup() != group) {
                itr.remove();
            }
        }
        Collections.sort(list, comparator);
        return list;
    }
    public static String[] getActiveIds() {
        return _hsActiveTokenId.toArray(new String[0]);
    }

    /**
     * Method has to be called when service is configuring with JProfiler initialization!    
     * @param context parasoft service context.
     */
    public static void configure(IParasoftServiceContext context) {
        // The previous configuration stays in effect.
        if(context == null){
            _LOGGER.error("Null context passed!");
            return;
        }

        // Affects only later beginTrace calls; tags already built keep their frames.
        _configuration = createConfiguration(context.getPreferences());

    }

    /**
     * Method to move data to logger.
     * @param bCleanup set true if you would like cleanup data, (note data will be cleared).
     * @return the summary text
     */
    public static String logSummary(boolean bCleanup) {

        // Closes open tokens first so their time is included in the totals below.
        if(bCleanup){
            enforceFinish();
        }

        StringBuilder sbSummary = new StringBuilder(TextUtil.END_LINE);

        MessageFormat tableSummary = new MessageFormat(new StringBuilder("Group: {0} time: {1}").append(TextUtil.END_LINE).toString());
        MessageFormat groupFormat = new MessageFormat("Group: {0} real: {1}");
        MessageFormat form = new MessageFormat("Data: {0} counts: {1} real(virtual): {2}({3})");

        List<Group> groups;
        synchronized (_hTokenIdData) {
            groups = new ArrayList<Group>(_hGroupIdGroup.values());
        }
        for (Group group : groups) {
            TextTable textTable = new TextTable("ID", "COUNT", "REAL [s]", "VIRTUAL [s]");
            
            _LOGGER.debug(groupFormat.format(new String[] { group.getGroupId(), FormatterUtil.formatTimePeriod(group.getRealTime()) }));
            // Ascending by real time, so the longest entries come last in each table.
            Comparator<Data> comparator = new Comparator<Data>() {
                @Override
                public int compare(Data o1, Data o2) {
                        return Long.valueOf(o1.getRealTime()).compareTo(Long.valueOf(o2.getRealTime()));
                }
            };
            List<JProfiler.Data> dateList = getDatas(comparator, group);
            for (JProfiler.Data data : dateList) {
                _LOGGER.debug(form.format(new String[] { data.getTag(), "" + data.getCounter(), "" + data.getRealTime(), "" + data.getVirtualTime() }));
                textTable.addRow(data.getTag(), "" + data.getCounter(), FormatterUtil.formatTimePeriodInSecond(data.getRealTime()), FormatterUtil.formatTimePeriodInSecond(data.getVirtualTime()));
            }
            String sTableContent =textTable.createTable();
            sbSummary.append(sTableContent);

            String sTableSummary = tableSummary.format(new String[] { group.getGroupId(), FormatterUtil.formatTimePeriod(group.getRealTime()) });
            sbSummary.append(sTableSummary);
            sbSummary.append(TextUtil.END_LINE);
        }

        _LOGGER.debug(sbSummary.toString());

        // Cleared only after the summary is built. Tokens still open afterwards are ignored by
        // finish.
        if(bCleanup){
            synchronized (_hTokenIdData) {
                _hGroupIdGroup.clear();
                _hTokenIdData.clear();
            }
            _hsActiveTokenId.clear();
        }

        return sbSummary.toString();
    }

    /**
     * Example: group "a>b" with tag "c" and group "a" with tag "b>c" both give "a>b>c" and share
     * one Data.
     */
    private static String createId(String sGroupId, String sTag) {
        return sGroupId + ">" + sTag ;
    }
    /**
     * getChildreen returns a copy, so remove can change the live set during the loop. The
     * active-id set is not touched here.
     */
    private static void enforceFinish() {
        List<Map.Entry<String, Data>> entries;
        synchronized (_hTokenIdData) {
            entries = new ArrayList<Map.Entry<String, Data>>(_hTokenIdData.entrySet());
        }
        for (Map.Entry<String, Data> entry : entries) {
            List<Token> cChildreen = entry.getValue().getChildreen();
            if (cChildreen.isEmpty()) {
                continue;
            }
            _LOGGER.warn("Enforce finish: " + entry.getKey() + " amount:"+cChildreen.size());
            for (Token child : cChildreen) {
                entry.getValue().remove(child);
            }
        }
    }
    private static Configuration createConfiguration(Properties properties) {
        int iBeginTrace = PreferenceValuesUtil.getInt(properties.getProperty(PROFILER_TRACE_BEGIN_KEY), 1);
        int iTraceAmount = PreferenceValuesUtil.getInt(properties.getProperty(PROFILER_TRACE_AMOUNT_KEY), 3);
        String[] aFileNamesToSkip = PreferenceValuesUtil.getStringArray(properties.getProperty(PROFILER_TRACE_FILENAMES_TO_SKIP_KEY),",", new String[]{});

        return (new Configuration(iBeginTrace, iTraceAmount, aFileNamesToSkip));
    }

    /**
     * Fixed at creation. Identity equality makes each token a separate child in its Data.
     */
    public static class Token {

        private final long _creationTime;
        private final String _sTag;
        private final String _sGroupId;

        private Exception _trace = null;

        public  Token(String sGroupId, String sTag, boolean bTrace) {

            _creationTime = System.currentTimeMillis();
            _sTag = sTag;
            _sGroupId = sGroupId;

            // begin always passes true, so every token captures a stack.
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
            JProfiler.finish(this);
        }
        public String getId() {
            return createId(getGroupId(), getTag());
        }
    }
    /**
     * Real time accumulates from the moment the child set becomes non-empty until it becomes empty
     * again.
     */
    private static abstract class AbstractParent<T> {
        private final HashSet<T> _hsChild = new HashSet<T>();

        private long _lRealTime = 0;
        private final long _lUsageBegin = System.currentTimeMillis();
        private long _lUsageFinished = 0;
        private long _lInProgress = 0;

        private AbstractParent() {}

        public synchronized void addChild(T child) {
            _hsChild.add(child);
            // The start is stamped only by the first child of a busy period.
            if (_lInProgress == 0) {
                _lInProgress = System.currentTimeMillis();
            }
        }
        public synchronized void removeChild(T child) {
            long lCurrentTime = System.currentTimeMillis();
            boolean bRemoved = _hsChild.remove(child);
            // A period closes only when the last child leaves. Example: children added at 0 and 5
            // and removed at 10 and 15 add 15.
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
        /**
         * Returns -1 while in progress and 0 if no period has finished yet.
         */
        public long getUsageFinished() {
            if (isInProgress()) {
                return -1;
            } else {
                return _lUsageFinished;
            }
        }

        /**
         * A copy, so callers can remove children while iterating.
         */
        protected synchronized List<T> getChildreen() {
            return new ArrayList<T>(_hsChild);
        }
    }

    /**
     * Defines configuration struct.
     *
     */
    protected static class Configuration {
        /**
         * Start of tracing
         */
        private final int _iBeginTrace;
        /**
         * Amount of tracing depending on starting point see {@link #_iBeginTrace} 
         */
        private final int _iTraceAmount;
        /**
         * File names to skip collecting trace info.
         */
        private final Set<String> _hsTraceFileNameToSkip = new HashSet<String>();


        protected Configuration(int iBeginTrace, int iTraceAmount){
            this (iBeginTrace, iTraceAmount, new String[]{});
        }
        
        protected Configuration(int iBeginTrace, int iTraceAmount, String[] aFileNamesToSkip) {
            _iBeginTrace = iBeginTrace;
            _iTraceAmount = iTraceAmount;
            // A null array leaves the skip set empty.
            if (aFileNamesToSkip != null) {
                _hsTraceFileNameToSkip.addAll(Arrays.asList(aFileNamesToSkip));
            }
        }
    }
}
