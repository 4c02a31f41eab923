/*
 * Attaches analyzer services to streams of testable inputs, grouped by scope, and returns their
 * results as lazily chained iterables. attachAll takes the analyzers the per-scope attachers
 * already hold, asks each scope for its enabled analyzers of a given type, and adds those not
 * already held. Each attacher then ranks the analyzers, hooks them to progress tracking and, for
 * three of the five scopes, pipes their output through result post-processors. The attachers live
 * in a shared map that init fills and reset rebuilds, so init must run before attachAll, as the
 * factory does. Each attachAll ends with reset, so the next call starts from freshly built
 * attachers.
 */
package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.internal.iterators.MultiAnalyzersIterable;
import com.ellelia.jtest.util.ServiceHelper;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;
import com.ellelia.xtest.common.collections.CompositeIterable;
import com.ellelia.xtest.common.controller.AnalyzersUtil;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.xtest.common.iterators.CountableIterable;
import com.ellelia.xtest.common.iterators.IteratorUtil;
import com.ellelia.xtest.common.iterators.MultipleIterator;
import com.ellelia.xtest.common.math.UInteger;
import com.ellelia.xtest.common.progress.AnalyzersProgressManager;
import com.ellelia.xtest.common.progress.MainTestablesProgressManager;
import com.ellelia.xtest.common.progress.ResultPostProcessorsProgressManager;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultPostProcessorService;
import com.ellelia.xtest.services.api.IServiceRef;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Also implements IJtestLogger, which supplies the warn and error calls used when analyzer lookups
 * come back empty or fail.
 */
class AnalyzerAttacherServiceImpl implements IAnalyzerAttacherService, IJtestLogger {

   private final static Object UNMATCHED_COV_WORKAROUND = new Object();

   private final IJtestApplicationContext _context;

   /**
    * Set per scope in init: TRUE makes Attacher.attach chain the result post-processors after the
    * analyzers, FALSE returns the analyzer results as they are.
    */
   enum ATTACH_POSTPROCESSORS {
      TRUE,
      FALSE,
   }

   /**
    * EnumMap keyed by ScopeType, wrapped so single get, put and clear calls are synchronized;
    * values() iterates in ScopeType declaration order.
    */
   private final Map<ScopeType, Attacher> _attachers = Collections.synchronizedMap(new EnumMap<>(ScopeType.class));

   AnalyzerAttacherServiceImpl(IJtestApplicationContext context) {
      _context = context;
   }

   /**
    * Builds every scope's result iterable up front, but analyzers only run as the returned
    * iterable is consumed. Analyzer scopes split analyzersTicks among themselves, while the
    * classpath scope gets its own classpathTicks budget. mainTestableProgressManager must be a
    * MainTestablesProgressManager or the cast fails.
    */
   @Override
   public Iterable<IResult> attachAll(Iterable<ITestableInput> externalPathInputs,
                                      Iterable<ITestableInput> completeInputs,
                                      Iterable<ITestableInput> filteredInputs,
                                      Iterable<ITestableInput> executionOutcomes,
                                      IProgressMonitor mainProgress,
                                      int analyzersTicks,
                                      int postprocessorsTicks,
                                      int classpathTicks,
                                      Object mainTestableProgressManager) {
      registerAnalyzers();
      // After init this holds at most the scope analyzer, because only attachScopeAnalyzer ever
      // adds to an attacher. filter uses it so that analyzer is not attached twice to the
      // project-files scope.
      List<IAnalyzerService> registeredAnalyzers = getRegisteredAnalyzers();

      MainTestablesProgressManager testablesProgressManager = (MainTestablesProgressManager) mainTestableProgressManager;

      // The split depends on which attachers already hold analyzers; right after init only
      // PROJECT_FILES_FILTERED can be non-empty, and only if the scope analyzer was found.
      IProgressDistribution progressDistribution = getProgressDistribution(analyzersTicks);

      Iterable<IResult> attachProjectFilesFilteredAnalyzers = attachProjectFilesFilteredAnalyzers(filteredInputs, registeredAnalyzers,
                                                                                                  mainProgress, progressDistribution.getProjectFilesFiltered(),
                                                                                                  testablesProgressManager);

      Iterable<IResult> attachExecutionOutcomesAnalyzers = attachExecutionOutcomesAnalyzers(executionOutcomes, registeredAnalyzers,
                                                                                            mainProgress, progressDistribution
                                                                                            .getExecutionOutcomes(),
                                                                                            testablesProgressManager);

      Iterable<IResult> attachPreanalysisAnalyzers = attachPreanalyzersAnalyzers(completeInputs, registeredAnalyzers,
                                                                                 mainProgress, progressDistribution.getComplete(),
                                                                                 testablesProgressManager);

      Iterable<IResult> attachSelfInputAnalyzers = attachSelfInputAnalyzers(registeredAnalyzers,
                                                                            mainProgress, progressDistribution.getSelfInput(), testablesProgressManager);

      // The classpath scope takes the COMPLETE share of a second distribution computed from
      // classpathTicks, not from analyzersTicks.
      IProgressDistribution progressDistributionForClasspath = getProgressDistribution(classpathTicks);
      Iterable<IResult> attachClasspathAnalyzers = attachClasspathAnalyzers(externalPathInputs, registeredAnalyzers, mainProgress,
                                                                            progressDistributionForClasspath.getComplete(), testablesProgressManager);

      // The list order fixes the order in which the parts are handed to CompositeIterable:
      // classpath, pre-analysis, project files, execution outcomes, then self input.
      List<Iterable<IResult>> iterators = new ArrayList<>();
      iterators.add(attachClasspathAnalyzers);
      iterators.add(attachPreanalysisAnalyzers);
      iterators.add(attachProjectFilesFilteredAnalyzers);
      iterators.add(attachExecutionOutcomesAnalyzers);
      iterators.add(attachSelfInputAnalyzers);
      // Safe to run before returning, because each attach call already copied its analyzers into a
      // local list. The attachers used above are simply dropped from the map.
      reset();
      return new CompositeIterable<>(iterators);
   }

   public IAnalyzerAttacher getAttacherFor(ScopeType attacherType) {
      return _attachers.get(attacherType);
   }

   /**
    * Sums per-scope counts, so an analyzer held by two attachers counts twice; after init the
    * result is 0 or 1.
    */
   @Override
   public int getNumberOfTraceableAnalyzers() {
      int result = 0;
      for (Attacher attacher : _attachers.values()) {
         result += attacher.getNumberOfRegisteredAnalyzers();
      }
      return result;
   }

   /**
    * Concatenates each attacher's snapshot in ScopeType order, keeping duplicates across scopes.
    */
   List<IAnalyzerService> getRegisteredAnalyzers() {
      List<IAnalyzerService> registeredAnalyzers = new ArrayList<>();
      for (Attacher attacher : _attachers.values()) {
         registeredAnalyzers.addAll(attacher.getAttachedAnalyzers());
      }
      return registeredAnalyzers;
   }

   /**
    * COMPLETE and CLASSPATH skip post-processing, the other three scopes get it. The scope
    * analyzer is placed only in PROJECT_FILES_FILTERED. Returns this so the factory can chain
    * construction and init.
    */
   AnalyzerAttacherServiceImpl init() {
      _attachers.put(ScopeType.COMPLETE, new Attacher(_context, ATTACH_POSTPROCESSORS.FALSE));
      _attachers.put(ScopeType.CLASSPATH, new Attacher(_context, ATTACH_POSTPROCESSORS.FALSE));

      _attachers.put(ScopeType.EXECUTION_OUTCOMES, new Attacher(_context, ATTACH_POSTPROCESSORS.TRUE));
      _attachers.put(ScopeType.PROJECT_FILES_FILTERED, new Attacher(_context, ATTACH_POSTPROCESSORS.TRUE));
      _attachers.put(ScopeType.SELF_INPUT, new Attacher(_context, ATTACH_POSTPROCESSORS.TRUE));

      attachScopeAnalyzer(_attachers.get(ScopeType.PROJECT_FILES_FILTERED));

      return this;
   }

   /**
    * clear then init leaves a short window in which getAttacherFor returns null for every scope.
    */
   void reset() {
      _attachers.clear();
      init();
   }

   /**
    * Results are discarded. The three lookups only query the analyzer services and log a warning
    * or error when a type has none or an analyzer fails.
    */
   void registerAnalyzers() {
      getEnabledAnalyzers("static");
      getEnabledAnalyzers("execution");
      getEnabledAnalyzers("pre-analysis");
   }

   /**
    * The classpath attacher holds no analyzers of its own, so only the enabled pre-analysis
    * analyzers not already registered run here, with _context.getClasspathAmount() as the expected
    * input count. The result is wrapped with the full enabled list and the flag true.
    */
   private Iterable<IResult> attachClasspathAnalyzers(Iterable<ITestableInput> classpathInputs,
                                                      List<IAnalyzerService> registeredAnalyzers,
                                                      IProgressMonitor progress,
                                                      int ticks,
                                                      MainTestablesProgressManager testablesProgressManager) {
      Attacher attacher = _attachers.get(ScopeType.CLASSPATH);
      List<IAnalyzerService> enabledAnalyzers = getEnabledAnalyzers("pre-analysis");
      List<IAnalyzerService> additionalAnalyzersToAttach = filter(enabledAnalyzers, registeredAnalyzers);

      return new MultiAnalyzersIterable(
         attacher.attach(classpathInputs, additionalAnalyzersToAttach, progress, ticks, testablesProgressManager, _context.getClasspathAmount()), enabledAnalyzers, true);
   }

   /**
    * Same analyzers as the classpath scope, but run over the complete inputs, counted by
    * getPreanalysisAmount, and wrapped with the flag false.
    */
   private Iterable<IResult> attachPreanalyzersAnalyzers(Iterable<ITestableInput> preanalysisInputs,
                                                         List<IAnalyzerService> registeredAnalyzers,
                                                         IProgressMonitor progress,
                                                         int ticks,
                                                         MainTestablesProgressManager testablesProgressManager) {
      Attacher attacher = _attachers.get(ScopeType.COMPLETE);
      List<IAnalyzerService> enabledAnalyzers = getEnabledAnalyzers("pre-analysis");
      List<IAnalyzerService> additionalAnalyzersToAttach = filter(enabledAnalyzers, registeredAnalyzers);

      return new MultiAnalyzersIterable(
         attacher.attach(preanalysisInputs, additionalAnalyzersToAttach, progress, ticks, testablesProgressManager, _context.getPreanalysisAmount()), enabledAnalyzers, false);
   }

   /**
    * Runs with no inputs and no extra analyzers, so only analyzers already held by the SELF_INPUT
    * attacher would run. After init it holds none, so attach returns an empty list. The amount is
    * fixed at 100.
    */
   private Iterable<IResult> attachSelfInputAnalyzers(List<IAnalyzerService> registeredAnalyzers,
                                                                 IProgressMonitor progress,
                                                                 int ticks,
                                                                 MainTestablesProgressManager testablesProgressManager) {
      Attacher attacher = _attachers.get(ScopeType.SELF_INPUT);
      List<IAnalyzerService> additionalAnalyzersToAttach = new ArrayList<>();
      Iterable<ITestableInput> inputs = new ArrayList<>();

      return attacher.attach(inputs, additionalAnalyzersToAttach, progress, ticks, testablesProgressManager, 100);
   }

   /**
    * Unlike the pre-analysis scopes, the result is not wrapped in MultiAnalyzersIterable, and the
    * post-processors are chained inside attach.
    */
   private Iterable<IResult> attachExecutionOutcomesAnalyzers(Iterable<ITestableInput> executionOutcomes,
                                                              List<IAnalyzerService> registeredAnalyzers,
                                                              IProgressMonitor progress,
                                                              int ticks,
                                                              MainTestablesProgressManager testablesProgressManager) {
      Attacher attacher = _attachers.get(ScopeType.EXECUTION_OUTCOMES);
      List<IAnalyzerService> enabledAnalyzers = getEnabledAnalyzers("execution");
      List<IAnalyzerService> additionalAnalyzersToAttach = filter(enabledAnalyzers, registeredAnalyzers);

      return attacher.attach(executionOutcomes, additionalAnalyzersToAttach, progress, ticks, testablesProgressManager, _context.getTestablesAmount());
   }

   /**
    * The attacher already holds the scope analyzer when it was found. filter drops it from the
    * enabled static analyzers so it runs once, ahead of or among the others depending on rank.
    */
   private Iterable<IResult> attachProjectFilesFilteredAnalyzers(Iterable<ITestableInput> filteredInputs,
                                                                 List<IAnalyzerService> registeredAnalyzers,
                                                                 IProgressMonitor progress,
                                                                 int ticks,
                                                                 MainTestablesProgressManager testablesProgressManager) {
      Attacher attacher = _attachers.get(ScopeType.PROJECT_FILES_FILTERED);
      List<IAnalyzerService> enabledAnalyzers = getEnabledAnalyzers("static");
      List<IAnalyzerService> additionalAnalyzersToAttach = filter(enabledAnalyzers, registeredAnalyzers);
      return attacher.attach(filteredInputs, additionalAnalyzersToAttach, progress, ticks, testablesProgressManager, _context.getTestablesAmount());
   }

   /**
    * Does nothing when no service with the scope analyzer id exists; addAnalyzer also ignores a
    * repeat.
    */
   private void attachScopeAnalyzer(Attacher attacher) {
      IAnalyzerService scope = findScopeAnalyzer();
      if (scope != null) {
         attacher.addAnalyzer(scope);
      }
   }

   /**
    * Keeps enabled analyzers that are absent from registeredAnalyzers, compared with equals, in
    * their original order. For example, enabled [A, S, B] and registered [S] give [A, B].
    * Duplicates inside enabledAnalyzers are kept.
    */
   private List<IAnalyzerService> filter(List<IAnalyzerService> enabledAnalyzers, List<IAnalyzerService> registeredAnalyzers) {
      List<IAnalyzerService> additionalAnalyzers = new ArrayList<>();

      for (Iterator<IAnalyzerService> iterator = enabledAnalyzers.iterator(); iterator.hasNext(); ) {
         IAnalyzerService next = iterator.next();
         if (!registeredAnalyzers.contains(next)) {
            additionalAnalyzers.add(next);
         }

      }
      return additionalAnalyzers;
   }

   /**
    * Returns the first service whose analyzer id matches, in the order ServiceUtil lists them, or
    * null when none does.
    */
   private IAnalyzerService findScopeAnalyzer() {
      List<IAnalyzerService> services = ServiceUtil.getServices(IAnalyzerService.class, _context);
      for (IAnalyzerService service : services) {
         if ("com.ellelia.xtest.scope.analyzer".equals(service.getAnalyzerInfo().getId())) {
            return service;
         }
      }
      return null;
   }

   /**
    * An empty lookup logs a warning and returns an empty list. An analyzer whose isEnabled throws
    * is logged and skipped, and the loop goes on with the rest, so one bad analyzer cannot stop
    * the others.
    */
   private List<IAnalyzerService> getEnabledAnalyzers(String sAnalyzerType) {
      List<IAnalyzerService> analyzers = AnalyzersUtil.getAnalyzersOfType(_context, new String[] { sAnalyzerType });
      List<IAnalyzerService> filteredAnalyzers = new ArrayList<>(analyzers.size());
      if (analyzers.size() == 0) {
         warn("Cannot find any static IAnalyzerService");
         return filteredAnalyzers;
      }

      for (IAnalyzerService analyzer : analyzers) {
         try {
            if (analyzer.isEnabled(_context, _context.getConsole())) {
               filteredAnalyzers.add(analyzer);
            }
         } catch (Throwable t) {
            error("Could not access analyzer: " + analyzer.getAnalyzerInfo().getId(), t);
         }
      }
      return filteredAnalyzers;
   }

   /**
    * Pairs a service with the rank read from its service reference, so the list can be sorted by
    * rank.
    */
   private static class AnalyzerRank {
      final int ranking;
      final IAnalyzerService service;

      public AnalyzerRank(int rankingParam, IAnalyzerService serviceParam) {
         ranking = rankingParam;
         service = serviceParam;
      }

      @Override
      public String toString() {
         return service.toString();
      }
   }

   /**
    * Holds the analyzers that always run for one scope. Their list is synchronized so addAnalyzer
    * and the snapshot copies can run from different threads. attach never changes this list; it
    * works on a copy plus the extra analyzers passed in.
    */
   private static class Attacher implements IAnalyzerAttacher, IJtestLogger {
      private final IJtestApplicationContext _context;

      private final List<IAnalyzerService> _registeredAnalyzers = Collections.synchronizedList(new ArrayList<IAnalyzerService>());

      /**
       * Service reference property keys read for progress weight and ordering. The defaults below
       * apply when UInteger.parseInt cannot use the property value.
       */
      private static final String ANALYZER_WEIGHT_KEY = "analyzer.weight"; //$NON-NLS-1$
      private static final String ANALYZER_RANK_KEY = "service.ranking"; //$NON-NLS-1$
      private static final int ANALYZER_DEFAULT_WEIGHT = 3;
      private static final int ANALYZER_DEFAULT_RANK = 100;

      private final ATTACH_POSTPROCESSORS _attach;

      Attacher(IJtestApplicationContext context, ATTACH_POSTPROCESSORS attach) {
         _context = context;
         _attach = attach;
      }

      /**
       * The equals-based check keeps each analyzer at most once in this attacher.
       */
      public void addAnalyzer(IAnalyzerService analyzer) {
         if (!_registeredAnalyzers.contains(analyzer)) {
            _registeredAnalyzers.add(analyzer);
         }
      }

      /**
       * With no analyzers at all it returns an empty list before creating any progress manager, so
       * nothing is registered with testablesProgressManager.
       */
      Iterable<IResult> attach(Iterable<ITestableInput> inputs,
                               List<IAnalyzerService> additionalAnalyzers,
                               IProgressMonitor progress,
                               int ticks,
                               MainTestablesProgressManager testablesProgressManager,
                               int testablesAmount) {
         List<IAnalyzerService> registeredAnalyzers = new ArrayList<>(_registeredAnalyzers);
         registeredAnalyzers.addAll(additionalAnalyzers);

         if (registeredAnalyzers.size() == 0) {
            return Collections.emptyList();
         }

         List<Iterator<IResult>> resultsIterators = new LinkedList<>();
         IProgressMonitor analyzersProgress = progress.subTask(ticks);
         AnalyzersProgressManager progressManager = new AnalyzersProgressManager(
            testablesAmount,
            analyzersProgress,
            getAnalyzersWeightMap(registeredAnalyzers, _context)
         );

         testablesProgressManager.addSubProgressManager(progressManager);

         // Each analyzer below receives this iterable wrapped in a CountableIterable that reports
         // testablesAmount as its size.
         Iterable<ITestableInput> testables = IteratorUtil.lazyIterable(inputs.iterator());

         // Analyzers with no matching service reference are dropped here and never attached,
         // though they still count in registeredAnalyzers.size() below.
         List<AnalyzerRank> sortedAnalyzers = sortAnalyzers(registeredAnalyzers);

         // Attaches in descending rank order. If one analyzer throws while attaching, it is
         // reported and left out, and the others still attach.
         for (AnalyzerRank analyserRank : sortedAnalyzers) {
            try {
               info("Attaching analyser: " + analyserRank.toString());
               IProgressMonitor subtask = progressManager.createSubTaskFor(analyserRank.service.getAnalyzerInfo().getId());
               subtask.setDisplayHints(ProgressDisplayHints.severity(MessageSeverity.LOW));
               Iterable<IResult> itResults = analyserRank.service.attachAnalyzer(new CountableIterable<ITestableInput>(testables, testablesAmount), _context, subtask);

               resultsIterators.add(itResults.iterator());
            } catch (Throwable thr) {
               ServiceHelper.reportErrorInService(analyserRank, thr);
            }
         }

         // Merges every attached analyzer's results into one iterator; exitIterator then wraps it
         // so the progress manager sees the results as they are drawn.
         Iterator<IResult> allResultsIterator = new MultipleIterator<>(resultsIterators);

         Iterator<IResult> exitIterator = progressManager.exitIterator(allResultsIterator);
         switch (_attach) {
            case TRUE:
               // Post-processing gets its own 1000-tick subtask of the caller's monitor, and the
               // number of analyzers before the unreferenced ones were dropped.
               return attachResultsProcessors(IteratorUtil.singletonIterable(exitIterator), _context, _context.getConsole(), progress.subTask(1000L), registeredAnalyzers.size(), testablesProgressManager);
            case FALSE:
               return IteratorUtil.singletonIterable(exitIterator);
            default:
               return IteratorUtil.singletonIterable(exitIterator);
         }
      }

      private List<AnalyzerRank> sortAnalyzers(List<? extends IAnalyzerService> registeredAnalyzers) {
         return getAnalyzersRankMap(registeredAnalyzers, _context);
      }

      List<IAnalyzerService> getAttachedAnalyzers() {
         return new ArrayList<>(_registeredAnalyzers);
      }

      int getNumberOfRegisteredAnalyzers() {
         return _registeredAnalyzers.size();
      }

      boolean isEmpty() {
         return _registeredAnalyzers.isEmpty();
      }

      /**
       * Chains the processors in the order ServiceUtil returns them, each one consuming the
       * previous one's output. The processor named "Coverage Processor" gets its input wrapped in
       * CoverageResultsIterable first. Progress is sized from context.getTestablesAmount(), not
       * from the caller's testablesAmount.
       */
      private static Iterable<IResult> attachResultsProcessors(Iterable<IResult> inputs,
                                                               IJtestApplicationContext context,
                                                               IConsole console,
                                                               IProgressMonitor progress,
                                                               int numberOfEnabledAnalyzers,
                                                               MainTestablesProgressManager testablesProgressManager) {

         IteratorsProgressManager<IResult> progressManager = new ResultPostProcessorsProgressManager(context.getTestablesAmount(), progress, numberOfEnabledAnalyzers);

         testablesProgressManager.addSubProgressManager(progressManager);

         Iterable<IResult> results = IteratorUtil.singletonIterable(inputs.iterator());

         List<IResultPostProcessorService> processors = ServiceUtil.getServices(IResultPostProcessorService.class);

         for (IResultPostProcessorService processor : processors) {
            IProgressMonitor actualSubTask = progress.subTask();
            actualSubTask.setDisplayHints(ProgressDisplayHints.severity(MessageSeverity.LOW));
            if ("Coverage Processor".equals(processor.getName())) {
               CoverageResultsIterable coverageEventsIterable = new CoverageResultsIterable(results, "CoverageProcessor", context);
               results = processor.attachProcessor(coverageEventsIterable, context, actualSubTask);
            } else {
               results = processor.attachProcessor(results, context, actualSubTask);
            }
         }

         Iterator<IResult> exitIterator = progressManager.exitIterator(results.iterator());
         return IteratorUtil.singletonIterable(exitIterator);
      }

      /**
       * Scans every IAnalyzerService reference and matches it to the given service with equals. It
       * returns null when no reference's service matches or when a reference yields no service. It
       * runs once per analyzer for the weight map and again for the rank list.
       */
      private static IServiceRef<IAnalyzerService> findCorrespondingReference(IAnalyzerService iAnalyzerService, IJtestApplicationContext context) {
         List<IServiceRef<IAnalyzerService>> staticAnalyzerRef = ServiceUtil.getServiceReferences(IAnalyzerService.class, context, null);
         for (IServiceRef<IAnalyzerService> iServiceRef : staticAnalyzerRef) {
            IAnalyzerService service = iServiceRef.getService();
            if (service != null && service.equals(iAnalyzerService)) {
               return iServiceRef;
            }
         }
         return null;
      }

      /**
       * Maps analyzer id to weight, defaulting to 3. Analyzers without a reference get no entry,
       * and if two analyzers share an id, the later one's weight wins.
       */
      private static Map<String, Integer> getAnalyzersWeightMap(List<? extends IAnalyzerService> analyzerServices, IJtestApplicationContext context) {
         Map<String, Integer> result = new HashMap<>();
         for (IAnalyzerService iAnalyzerService : analyzerServices) {
            IServiceRef<? extends IAnalyzerService> reference = findCorrespondingReference(iAnalyzerService, context);
            if (reference == null) {
               continue;
            }

            Integer weight = UInteger.parseInt(reference.getProperty(ANALYZER_WEIGHT_KEY), ANALYZER_DEFAULT_WEIGHT);
            result.put(iAnalyzerService.getAnalyzerInfo().getId(), weight);
         }
         return result;
      }

      /**
       * Sorts by descending rank. Collections.sort is stable, so equal ranks keep their input
       * order: the attacher's own analyzers first, then the extra ones. For example, ranks 100,
       * 200, 100 give 200 first, then the two 100s as given.
       */
      private static List<AnalyzerRank> getAnalyzersRankMap(List<? extends IAnalyzerService> analyzerServices, IJtestApplicationContext context) {
         List<AnalyzerRank> result = new ArrayList<>();
         for (IAnalyzerService analyzerService : analyzerServices) {
            IServiceRef<? extends IAnalyzerService> reference = findCorrespondingReference(analyzerService, context);
            if (reference == null) {
               continue;
            }

            final Integer rank = UInteger.parseInt(reference.getProperty(ANALYZER_RANK_KEY), ANALYZER_DEFAULT_RANK);
            result.add(new AnalyzerRank(rank, analyzerService));
         }

         Collections.sort(result, new Comparator<AnalyzerRank>() {
            @Override
            public int compare(AnalyzerRank o1, AnalyzerRank o2) {
               Integer rank1 = o1.ranking;
               Integer rank2 = o2.ranking;
               //reverse comparision order to get descending order of analyzer ranking
               return rank2.compareTo(rank1);
            }
         });

         return result;
      }

   }

   /**
    * Tells the factory which of the five scopes currently hold analyzers, so it can divide the
    * ticks between them. Every scope key must be present, which init ensures, or get returns null
    * and isEmpty throws.
    */
   private IProgressDistribution getProgressDistribution(int analyzersTicks) {
      return ProgressDistributionFactory.createDistributionFor(
         !_attachers.get(ScopeType.CLASSPATH).isEmpty(),
         !_attachers.get(ScopeType.COMPLETE).isEmpty(),
         !_attachers.get(ScopeType.PROJECT_FILES_FILTERED).isEmpty(),
         !_attachers.get(ScopeType.EXECUTION_OUTCOMES).isEmpty(),
         !_attachers.get(ScopeType.SELF_INPUT).isEmpty(),
         analyzersTicks);
   }

}
