/*
 * Merges a static coverage XML file with runtime coverage data files, both named by application
 * preferences, into per-class dynamic line-coverage results. CoverageMerger checks the preferences
 * and the license and registers itself as an analyzer. Each iterable it hands out is a
 * MergerIterableProxy that, on first use, starts a producer thread. The thread imports the static
 * coverage, maps class ids to locations, reads the runtime files and pushes results through a
 * bounded blocking queue to the consuming iterator. An end marker always closes the queue so the
 * consumer stops waiting.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.common.StateHolder;
import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.common.RuntimeEventProcessor;
import com.ellelia.jtest.util.problems.ConfigurationSetupProblem;
import com.ellelia.jtest.util.problems.CoverageMergingSetupProblem;
import com.ellelia.jtest.util.problems.CoverageNoTestsInfoSetupProblem;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ILocationDescriptor;
import com.ellelia.xtest.common.api.ILocationInfo;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;
import com.ellelia.xtest.common.api.progress.ProgressMonitorUtil;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.coverage.api.ICoverable;
import com.ellelia.xtest.coverage.api.ICoverableStructureHandler;
import com.ellelia.xtest.coverage.api.ICoverageDataProvider;
import com.ellelia.xtest.coverage.api.ICoverageImportSummary;
import com.ellelia.xtest.coverage.api.ICoverageMetricsProvider;
import com.ellelia.xtest.coverage.api.ICoverageService;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.coverage.api.ILocationCoverable;
import com.ellelia.xtest.coverage.api.results.ICoverableElement;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.coverage.api.results.IDynamicCoverageInfo;
import com.ellelia.xtest.coverage.api.results.ILineCoverageInfoBuilder;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;
import com.ellelia.xtest.testcases.api.TestCaseIdentifier;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

public class CoverageMerger implements IAnalyzerService, IJtestLogger {

  /**
   * Iterator for coverage results. Internally launches thread providing
   * results.
   */
  private class MergerIterableProxy implements Iterable<IResult>, Iterator<IResult>, IQueuedStorage, IJtestLogger {
    /**
     * Progress monitor handed to the producer thread when the queue is first created.
     */
    private IProgressMonitor _monitor = null;
    /**
     * Created lazily by init; stays null until the first hasNext or next call.
     */
    private LinkedBlockingQueue<IResult> _queue = null;
    /**
     * One-element lookahead: holds the result taken from the queue but not yet returned by next,
     * or the end marker once reached.
     */
    private IResult _next = null;

    /**
     * Monitor shared by both threads: the producer waits on it while the queue is over its limit,
     * and the consumer wakes it when it finds the queue empty.
     */
    private final Object _LOCK = new Object();

    private MergerIterableProxy(IProgressMonitor monitor) {
      _monitor = monitor;
    }

    public Iterator<IResult> iterator() {
      return this;
    }

    public boolean hasNext() {
      init();
      // Only takes from the queue when no lookahead is held, so repeated hasNext calls never
      // consume extra elements.
      if (_next == null) {
        try {
          // When the consumer has drained the queue, any producer paused in addToQueue is woken so
          // it can refill before the consumer blocks on take.
          if (_queue.size() == 0) {
            synchronized (_LOCK) {
              _LOCK.notifyAll();
            }
          }
          _next = _queue.take();
        } catch (InterruptedException e) {
          warn("Closing queue", e);
          // An interrupt is treated like the end of results, so iteration stops instead of
          // failing.
          _next = _END;
        }
      }

      if (_next != _END) {
        return true;
      } else {
        return false;
      }
    }

    public IResult next() {
      init();
      // hasNext fills _next; clearing it afterwards lets the following hasNext take the next
      // queued element.
      if (hasNext()) {
        IResult ret = _next;
        _next = null;
        return ret;
      } else {
        throw new NoSuchElementException("No more element!");
      }
    }

    public void remove() {
      throw new UnsupportedOperationException("Elements cannot be removed!");
    }

    private void init() {
      // The first call creates the queue and starts the producer thread, so no work is done until
      // iteration actually begins.
      if (_queue == null) {
        _queue = new LinkedBlockingQueue<IResult>();
        launchCollectingResults(this, _monitor);
      }
    }

    @Override
    public synchronized void addToQueue(List<? extends IResult> cResult) {
      int size = _queue.size();
      while (size > _QUEUE_LIMIT) {
        debug("Queue size exceed " + _QUEUE_LIMIT + " limit: " + size);
        try {
          synchronized (_LOCK) {
            _LOCK.wait(60000);
          }
        } catch (InterruptedException exc) {
          warn(exc);
        }
        size = _queue.size();
      }
      _queue.addAll(cResult);
    }

    @Override
    public void finishQueue(IAnalyzerInfo analyserInfo) {
      // Analyzer info goes in ahead of the end marker through a raw cast, so the consumer receives
      // it as the last element before iteration ends.
      if (analyserInfo != null) {
        ((LinkedBlockingQueue) _queue).add(analyserInfo);
      }
      _queue.add(_END);
    }

    /**
     * Sentinel compared by identity in hasNext. It marks the end of the stream and is never
     * returned by next.
     */
    private final IResult _END = new IResult() {
      public String getMessage() {
        return null;
      }
    };

    /**
     * Queue size above which addToQueue makes the producer wait.
     */
    private static final int _QUEUE_LIMIT = 200;
  }

  ///////////////////////////////////////////////////////////////////////////////////////

  final IAnalyzerInfo _ANALYZER_INFO = CoverageMergerInfoFactory.initAnalyzerInfo();

  private final IJtestApplicationContext _context;
  private final ICoveragePreferences _preferences;

  /**
   * Holds the computed enablement result; the state stays unset until isEnabled first runs, so the
   * preferences and the license are checked only once.
   */
  private StateHolder<Boolean> _enabled = new StateHolder<>(false);

  /**
   * Volatile so the unsynchronized first check in init sees a registration finished by another
   * thread.
   */
  private volatile boolean _bInitialized = false;

  public CoverageMerger(IJtestApplicationContext context, ICoveragePreferences preferences) {
    _context = context;
    _preferences = preferences;
  }

  /**
   * Results come from the files named in the preferences, not from the given inputs; a null
   * monitor is replaced before it reaches the producer thread.
   */
  public Iterable<IResult> attachAnalyzer(Iterable<ITestableInput> inputs, IResultsServiceContext context,
                                          IProgressMonitor monitor) {

    return new MergerIterableProxy(ProgressMonitorUtil.nonNull(monitor));
  }

  public boolean isEnabled(ITestConfigurationServiceContext context, IConsole console) {
    // Enabled requires both preferences to be present, even as empty strings, and a license for
    // "Coverage". If the license is missing, a message is written to the console and false is
    // stored and returned.
    if (_enabled.isNotSet()) {
      String sCoverageXml = _context.getPreference("jtest.staticcoverage");
      String sRuntimeData = _context.getPreference("jtest.runtimecoverage");
      // don't care if value is not exist or empty string, just check if is not null
      if (_enabled.set(sCoverageXml != null && sRuntimeData != null)) {
        ILicenseService licenseService = ServiceUtil.getLicenseService(context);
        if (licenseService != null && licenseService.isEnabled("Coverage")) {
          // Registration happens only on the licensed path; the context parameter is cast to the
          // application context type, so callers must pass one.
          init((IJtestApplicationContext) context);
        } else {
          String sMessage = MessageFormat.format(Messages.ANALYSIS_NOT_LICENSED, getAnalyzerInfo().getName());
          console.writeln(sMessage, MessageSeverity.HIGH);
          return _enabled.set(false);
        }
      }
    }

    return _enabled.value();
  }

  public IAnalyzerInfo getAnalyzerInfo() {
    return _ANALYZER_INFO;
  }

  private void init(IJtestApplicationContext context) {
    // Double-checked locking: the flag is set inside the lock before registering, so this merger
    // is added to the SELF_INPUT attacher at most once.
    if (!_bInitialized) {
      synchronized (this) {
        if (!_bInitialized) {
          _bInitialized = true;
          IAnalyzerAttacherService attacherService = ServiceUtil.getService(IAnalyzerAttacherService.class, context);
          attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.SELF_INPUT).addAnalyzer(this);
        }
      }
    }
  }

  /**
   * Runs provideResults on a new thread. Throwables are only logged here, because provideResults'
   * own finally has already closed the queue.
   */
  private void launchCollectingResults(final IQueuedStorage queuedStorage, final IProgressMonitor monitor) {

    Runnable runnable = new Runnable() {
      public void run() {
        try {
          provideResults(queuedStorage, monitor);
        } catch (Throwable thr) {
          error(thr);
        }
      }
    };

    Thread thread = new Thread(runnable);
    thread.start();
  }

  private void provideResults(IQueuedStorage queuedStorage, IProgressMonitor monitor) {
    // Progress is split 10 units for importing the static XML and 90 for the runtime files.
    monitor.startTask(_ANALYZER_INFO.getShortName(), 100L);
    ProgressDisplayHints hints = ProgressDisplayHints.severity(MessageSeverity.LOW);
    hints.bSuppressTicks = true;
    monitor.setDisplayHints(hints);
    try {

      // read static coverage xml file
      String sCoverageXml = _context.getPreference("jtest.staticcoverage");
      File coverageFile = new File(sCoverageXml);

      // A missing static file is reported as a setup problem; the finally block still closes the
      // queue, so the iterator ends with no coverage results.
      if (!coverageFile.exists()) {
        _context.reportSetupResult(new ConfigurationSetupProblem(Messages.NO_STATIC_COVERAGE_XML_SETUP_PROBLEM + coverageFile.getPath()));
        return;
      }

      URL coverageURL = coverageFile.toURI().toURL();
      monitor.currentDetail(Messages.LOADING_STATIC_COVERAGE, MessageSeverity.HIGH);
      ICoverageSessionManager sessionManager = prepareCoverageManager(coverageURL, _context, monitor.subTask(10L), queuedStorage);

      // read runtime file
      createRuntimeCoverageResults(sessionManager, monitor.subTask(90L), queuedStorage);
    } catch (OutOfMemoryError error) {
      error(error);
      _context.reportSetupResult(new CoverageMergingSetupProblem(MessageFormat.format(Messages.MERGING_COVERAGE_PROBLEM_OOM, error.getMessage())));
    } catch (Throwable thr) {
      error(thr);
      _context.reportSetupResult(new CoverageMergingSetupProblem(MessageFormat.format(Messages.MERGING_COVERAGE_PROBLEM, thr.getMessage())));
    } finally {
      // Must run on every path: without the end marker the consumer would block forever in take.
      queuedStorage.finishQueue(getAnalyzerInfo());
      monitor.endTask();
    }
  }

  /**
   * Provide results method reading runtime data
   *
   * @param sessionManager - coverage session manager
   * @param progress - progress monitor
   * @param queuedStorage - class synchronizing results and errors
   */
  private void createRuntimeCoverageResults(ICoverageSessionManager sessionManager, IProgressMonitor progress, IQueuedStorage queuedStorage) {
    try {
      progress.startTask(100);
      progress.currentDetail(Messages.PROCESSING_RUNTIME_COVERAGE, MessageSeverity.HIGH);
      // All lookups use the "LC" metric; the same key is passed to readStaticCoverage and the
      // builder factory below.
      ICoverageMetricsProvider metricsProvider = sessionManager.getMetricsProvider("LC");
      ICoverableStructureHandler handler = metricsProvider.getCoverableStructureHandler();

      // <classId, locationInfo>
      Map<Long, ILocationInfo> hLocationInfo = new HashMap<>();
      List<ICoverable> rootCoverables = handler.getRootCoverables();

      // Builds the classId-to-location map. Its key set also filters which classes the runtime
      // processor keeps.
      collectLocations(handler, rootCoverables, hLocationInfo);

      // getting coverage data files
      String sCoverageRuntimePath = _context.getPreference("jtest.runtimecoverage");
      List<File> cRuntimeDataFile = CoverageUtil.getCmdlineRuntimeDataFiles(sCoverageRuntimePath);
      cRuntimeDataFile = CoverageUtil.expandDirectories(cRuntimeDataFile, CoverageUtil.RUNTIME_COVERAGE_FILTER);
      // An empty file list is reported but processing continues, so no dynamic results are
      // produced.
      if (cRuntimeDataFile.size() == 0) {
        _context.reportSetupResult(new ConfigurationSetupProblem(Messages.NO_RUNTIME_COVERAGE_DATA_SETUP_PROBLEM + sCoverageRuntimePath));
      }

      int iFileCounter = 0;
      RuntimeEventProcessor runtimeEventProcessor = new RuntimeEventProcessor(_context);
      progress.currentDetail(Messages.LOADING_STATIC_COVERAGE, MessageSeverity.HIGH);

      List<String> errorFiles = new ArrayList<>();
      for (File runtimeDataFile : cRuntimeDataFile) {
        iFileCounter++;
        progress.currentDetail(MessageFormat.format(Messages.LOADING_RUNTIME_COVERAGE_FILE, iFileCounter,
                                                    cRuntimeDataFile.size(), runtimeDataFile.getName()),
                               MessageSeverity.NORMAL);
        RuntimeEventProcessor.ProcessInfo processInfo = null;
        try {
          // A file that fails to parse is recorded and skipped; all such files are reported
          // together in one problem after the loop.
          processInfo = runtimeEventProcessor.processFile(runtimeDataFile, hLocationInfo.keySet());
        } catch (DataFileException e) {
          errorFiles.add(runtimeDataFile.getAbsolutePath());
          error("Exception reading file: " + runtimeDataFile.getAbsolutePath(), e);
          continue;
        }
        // Flags a file whose covered lines all lack test ids, meaning coverage cannot be
        // attributed to tests.
        if (processInfo.getLinesWithNoTestId() > 0 && processInfo.getLinesWithTestId() == 0) {
          _context.reportSetupResult(new CoverageNoTestsInfoSetupProblem(runtimeDataFile));
        }
      }
      if (!errorFiles.isEmpty()) {
        _context.reportSetupResult(new RuntimeDataProblem(errorFiles,
            com.ellelia.jtest.instrumentation.reporter.core.Messages.DataTypeExceptionMessage));
      }

      int iClassCounter = 0;
      int iProcessingPercent = 0;
      Map<Long, LocationStaticCoverage> hClassIdLocationStaticCoverage = new HashMap<>();

      List<IDynamicCoverageInfo> dynamicInfos;
      Long[] aClassId = runtimeEventProcessor.getClassIds();
      // for each <classId, testCaseId> creates dynamic result
      for (Long classId : aClassId) {
        iClassCounter++;
        // report progress
        int iCurrentProcent = 100 * iClassCounter / aClassId.length;
        if (iCurrentProcent > iProcessingPercent) { // 1% to reduce the number of debug messages
          progress.tick();
          iProcessingPercent = iCurrentProcent;
          String sMessage = MessageFormat.format(Messages.RUNTIME_COVERAGE_PROCESSING, iProcessingPercent);
          progress.currentDetail(sMessage, MessageSeverity.NORMAL);
        }
        // read and parse static coverage xml file for given classId
        LocationStaticCoverage locStatCov = hClassIdLocationStaticCoverage.get(classId);
        // Static line-to-id data is built once per class id and cached; classes with no known
        // location are skipped.
        if (locStatCov == null) {
          ILocationInfo locationInfo = hLocationInfo.get(classId);
          if (locationInfo == null) {
            continue;
          }
          locStatCov = readStaticCoverage(sessionManager, locationInfo, "LC");
          hClassIdLocationStaticCoverage.put(classId, locStatCov);
        }

        ICoverageInfoBuilderFactory coverageInfoBuilderFactory = sessionManager.getCoverageInfoBuilderFactory();
        // A new builder per class collects lines for every test of that class, and its dynamic
        // infos are queued once the class is done.
        ILineCoverageInfoBuilder cvgBuilder = (ILineCoverageInfoBuilder) coverageInfoBuilderFactory.getBuilder("LC",
                                                                                                               locStatCov.getInput());

        List<RuntimeEventProcessor.TestCoverageInfo> cInfo = runtimeEventProcessor.removeTestCoverageInfos(classId);
        int cInfoSize = cInfo.size();
        for (int covIndex = 0; covIndex < cInfoSize; covIndex++) {
          RuntimeEventProcessor.TestCoverageInfo testCoverageInfo = cInfo.get(covIndex);
          String sTestCaseId = runtimeEventProcessor.getTestCaseId(testCoverageInfo.getTestCaseId());
          String sTestId = runtimeEventProcessor.getTestId(testCoverageInfo.getTestId());
          TestCaseIdentifier testCaseIdentifier = new TestCaseIdentifier(sTestId, sTestCaseId, null);
          // The default test case id literal means the lines belong to the test as a whole, so the
          // identifier is rebuilt without a test case part.
          if ("__default__parasoft__".equals(sTestCaseId)) {
            testCaseIdentifier = new TestCaseIdentifier(sTestId, null, null);
          }

          // <id, sorted line numbers>
          HashMap<String, Set<Integer>> hIdLines = new HashMap<>();
          // for each line for current data = test case/classId
          for (int iLine : testCoverageInfo.getLines()) {
            // return Set<Sid> for iLine
            Set<String> sId = locStatCov.getIdForLine(iLine);
            if (sId == null) {
              continue;
            }
            // for each sId add line to List<Integer>
            for (String internalSid : sId) {
              Set<Integer> hsSortedLines = hIdLines.get(internalSid);
              if (hsSortedLines == null) {
                hsSortedLines = new TreeSet<>();
                hIdLines.put(internalSid, hsSortedLines);
              }
              hsSortedLines.add(iLine);
            }
          }
          for (String sId : hIdLines.keySet()) {
            Set<Integer> hsSortedLines = hIdLines.get(sId);
            cvgBuilder.addCoveredLines(testCaseIdentifier, sId, createList(hsSortedLines));
          }
          // free memory
          cInfo.set(covIndex, null);

        } // end of for -- processing test coverage info for class-test
        // Processed entries were nulled above; the class's infos are removed again from the
        // processor before its results are queued.
        runtimeEventProcessor.removeTestCoverageInfos(classId);
        dynamicInfos = cvgBuilder.getDynamicInfos();
        // Raw cast so the builder's list fits the queue's parameter; this call may block under
        // back-pressure.
        queuedStorage.addToQueue((List) dynamicInfos);
      } // end of for each classId
    } finally {
      progress.endTask();
    }
  }

  private List<Integer> createList(Set<Integer> hsLines) {
    // Copies in the set's iteration order, which is ascending for the TreeSet built by the caller.
    ArrayList<Integer> cLines = new ArrayList<>();
    for (Integer line : hsLines) {
      cLines.add(line);
    }
    return cLines;
  }

  private LocationStaticCoverage readStaticCoverage(ICoverageSessionManager manager, ILocationInfo locationInfo, String sCoverageType) {
    // convert location to a mapping of lines and coverable ids
    ArrayList<ILocationDescriptor> cLocationDescriptors = new ArrayList<>();
    ((ArrayList) cLocationDescriptors).add(locationInfo);

    ICoverageDataProvider coverageDataProvider = manager.getDataProvider(sCoverageType);

    List<IStaticCoverageInfo> cStaticCoverageInfo = coverageDataProvider.getStaticInfos(cLocationDescriptors);
    // mapping of line and Sid owners

    LocationStaticCoverage locationStaticCoverage = new LocationStaticCoverage();

    // for each Collection<StaticCoverageInfo>
    for (IStaticCoverageInfo sci : cStaticCoverageInfo) {

      // set input
      if (locationStaticCoverage.getInput() == null) {
        locationStaticCoverage.setInput(sci.getInput());
      }

      // Sid of the coverable item
      String sId = sci.getCoverableItem().getId();

      // for each element get id and lines and store
      for (ICoverableElement element : sci.getCoverableElements()) {
        for (ISourceRange sourceRange : element.getSourceRanges()) {
          // foreach line build map<line, Set<Sid>>
          locationStaticCoverage.add(sId, sourceRange.getStartLine());
        }
      }
    }
    return locationStaticCoverage;
  }

  /**
   * Recurrent iteration through all coverables and collecting <br/>
   * <b>classId</b> <br/>
   * <b>locationInfo</b>
   *
   * @param handler - coverable structure
   * @param rootCoverables - root coverables - non leaf
   * @param hClassIdLocation - map <classId, locationInfo>
   */
  private void collectLocations(ICoverableStructureHandler handler, List<ICoverable> rootCoverables,
                                Map<Long, ILocationInfo> hClassIdLocation) {
    // A null child list ends the recursion for that branch.
    if (rootCoverables == null) {
      return;
    }

    for (ICoverable cvg : rootCoverables) {
      // Location coverables are leaves for this walk and are not descended; every other coverable
      // is searched through its children. If two locations yield the same id, the later one
      // replaces the earlier.
      if (cvg instanceof ILocationCoverable) {
        ILocationInfo loc = ((ILocationCoverable) cvg).getLocationInfo();
        for (long id : getCovIds(loc)) {
          hClassIdLocation.put(id, loc);
        }
      } else {
        collectLocations(handler, handler.getCoverableChildren(cvg), hClassIdLocation);
      }
    }
  }

  /**
   * Reads coverage ids from the symHash, sym or covId attribute of the location, in that order.
   */
  protected List<Long> getCovIds(ILocationInfo locInfo) {
    // The first source that yields a non-empty list wins, so a valid symHash hides sym and covId.
    List<Long> covIdFromSymHash = getCovIdFromSymHash(locInfo);
    if (!covIdFromSymHash.isEmpty()) {
      return covIdFromSymHash;
    }
    List<Long> idFromSym = getIdFromSym(locInfo);
    if (!idFromSym.isEmpty()) {
      return idFromSym;
    }
    return createClassIdfromAttribute(locInfo.getAttribute("covId"));
  }

  private List<Long> getCovIdFromSymHash(ILocationInfo locInfo) {
    String symHash = locInfo.getAttribute("symHash");
    try {
      // Long.parseLong throws NumberFormatException for null as well as malformed text, so a
      // missing attribute also gives an empty list after a warning.
      return Collections.singletonList(Long.parseLong(symHash));
    } catch (NumberFormatException nfe) {
      warn("Got invalid long number: " + symHash);
      return Collections.emptyList();
    }
  }

  private List<Long> getIdFromSym(ILocationInfo locationInfo) {
    String attrValue = locationInfo.getAttribute("sym");
    if (attrValue == null) {
      warn("Got null sym attribute");
      return Collections.emptyList();
    }
    // A value ending in ':' is rejected as a whole rather than parsed item by item.
    if (attrValue.endsWith(":")) {
      warn("Got invalid sym attribute: >" + attrValue + "<");
      return Collections.emptyList();
    }
    // Items are separated by ';' and the number follows the first ':'. For example, "a:12;b:34"
    // gives [12, 34]; items without ':' or with a bad number are dropped.
    return Arrays.stream(attrValue.split(";"))
                 .map(item -> {
                   int index = item.indexOf(':');
                   if (index < 0) {
                     return null;
                   }
                   try {
                     return Long.parseLong(item.substring(index + 1));
                   } catch (NumberFormatException nfe) {
                     StaticLogger.warn("Got invalid number >" + item.substring(index + 1) + "<");
                     return null;
                   }
                 })
                 .filter(number->number != null)
                 .collect(Collectors.toList());
  }

  private List<Long> createClassIdfromAttribute(String sCovId) {
    if (sCovId == null || sCovId.length() == 0) {
      return Collections.emptyList();
    }
    try {
      // Comma-separated ids with surrounding blanks trimmed. For example, "1, 2,3" gives [1, 2,
      // 3], but a single bad token makes the whole result empty.
      StringTokenizer st = new StringTokenizer(sCovId, ",");
      List<Long> cId = new ArrayList<Long>();
      while (st.hasMoreTokens()) {
        String sId = st.nextToken();
        cId.add(Long.valueOf(Long.parseLong(sId.trim())));
      }
      return cId;
    } catch (NumberFormatException e) {
      return Collections.emptyList();
    }
  }

  private ICoverageSessionManager prepareCoverageManager(URL coverageURL, IJtestApplicationContext context,
                                                         IProgressMonitor progress, IQueuedStorage queuedStorage)
                                                                                                                  throws MalformedURLException {
    try {
      progress.startTask();

      ICoverageService service = ServiceUtil.getService(ICoverageService.class, context);
      ICoverageSessionManager importSessionManager = service.getSessionManager();
      // Clear previously imported coverage
      importSessionManager.clear();
      ICoverageImportSummary importSummary = importSessionManager.importCoverage(coverageURL, null);

      // The import result is queued first, so consumers receive it before any per-class dynamic
      // results.
      queuedStorage.addToQueue(Arrays.asList(importSummary.getImportResult()));
      return importSessionManager;
    } finally {
      progress.endTask();
    }
  }

  /**
   * Contract between the producer and its storage: addToQueue may be called many times, then
   * finishQueue is called once to end the stream.
   */
  public static interface IQueuedStorage {
    void addToQueue(List<? extends IResult> cResult);

    void finishQueue(IAnalyzerInfo analyserInfo);
  }

  // internal class for coverage storage and manipulation
  static class LocationStaticCoverage {
    /**
     * Key is line number, value contains ids of the coverable items on that line
     */
    private Map<Integer, Set<String>> _dataLineToKey = new HashMap<Integer, Set<String>>();
    private ITestableInput _input = null;

    private int iLastAskedLine = 0;
    private Set<String> _last = new HashSet<String>();

    void setInput(ITestableInput input) {
      _input = input;
    }

    ITestableInput getInput() {
      return _input;
    }

    void add(String sId, int iLine) {
      if (iLine == 0) {
        return;
      }
      Set<String> hsSid = _dataLineToKey.get(iLine);
      if (hsSid == null) {
        hsSid = new HashSet<String>();
        _dataLineToKey.put(iLine, hsSid);
      }
      hsSid.add(sId);
    }

    Set<String> getIdForLine(int iLine) {
      Set<String> localCache = _last;
      if (iLastAskedLine == iLine) {
        return localCache;
      }
      // The cache is cleared before the lookup, so a set returned earlier changes even when this
      // call returns null.
      localCache.clear();
      if (_dataLineToKey.get(iLine) == null) {
        // cache was cleared, so it no longer belongs to the previously asked line
        iLastAskedLine = 0;
        return null;
      }
      localCache.addAll(_dataLineToKey.get(iLine));
      _last = localCache;
      iLastAskedLine = iLine;
      return localCache;
    }

    @Override
    public String toString() {
      // Groups lines under each id; both levels are hash-based, so the order of ids and of lines
      // in the output is unspecified.
      Map<String, Set<Integer>> _dataKeyToLine = revertLinesAndKeys(_dataLineToKey);
      StringBuffer sb = new StringBuffer("");
      for (String sKey : _dataKeyToLine.keySet()) {
        sb.append("ID: ");
        sb.append(sKey);
        sb.append("[");
        Iterator<Integer> it = _dataKeyToLine.get(sKey).iterator();
        boolean bComa = false;
        while (it.hasNext()) {
          if (bComa) {
            sb.append(",");
          }
          sb.append(it.next());
          bComa = true;
        }
        sb.append("] ");
      }
      return sb.toString();
    }

    private Map<String, Set<Integer>> revertLinesAndKeys(Map<Integer, Set<String>> input) {
      // Inverts line -> ids into id -> lines; an id appearing on several lines collects all of
      // them in one set.
      Map<String, Set<Integer>> localData = new HashMap<String, Set<Integer>>();
      for (Map.Entry<Integer, Set<String>> entry : input.entrySet()) {
        for (String key : entry.getValue()) {
          Set<Integer> values = localData.get(key);
          if (values == null) {
            values = new HashSet<Integer>();
          }
          values.add(entry.getKey());
          localData.put(key, values);
        }
      }
      return localData;
    }
  }
}
