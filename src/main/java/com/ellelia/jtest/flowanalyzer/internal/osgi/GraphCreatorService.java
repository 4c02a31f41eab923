/*
 * Builds control flow graphs for Java files during static analysis and keeps them in a repository
 * that other analyzers read through getRepository. init checks the license, the companion flow
 * analyzer and the enabled rules, and then registers this analyzer. initializeAnalyzer then
 * creates the nested engine, the shared input list, the testables map and the processing mode,
 * which it reads from a system property. process parses each group of accepted inputs and,
 * depending on that mode, keeps graphs in memory, dumps them to a JSON repository, or reads them
 * back, returning one result per Java unit. postAnalyze writes or reads the global language model
 * file and closes the engine, so it must follow all groups.
 */
package com.ellelia.jtest.flowanalyzer.internal.osgi;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.flowanalyzer.JavaJsonLangReader;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.ControlFlowGraphFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.JavaTypeInfoProvider;
import com.ellelia.jtest.flowanalyzer.configuration.JtestFlowAnalyzerPreferences;
import com.ellelia.jtest.flowanalyzer.internal.progress.GraphMessagesProvider;
import com.ellelia.jtest.flowanalyzer.rules.framework.Logger;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.CompilationSetupProblemFactory;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.common.TestableInputUtil;
import com.ellelia.xtest.common.UIO;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.common.controller.AnalyzerProgressManager;
import com.ellelia.xtest.common.controller.TestableInfo;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.flowanalysis.analyser.AggregatedGraphsRepository;
import com.ellelia.xtest.flowanalysis.analyser.IAggregatedGraphsRepository;
import com.ellelia.xtest.flowanalysis.api.FatalGraphCreationException;
import com.ellelia.xtest.flowanalysis.api.IControlFlowGraphBundleFactory;
import com.ellelia.xtest.flowanalysis.api.IGraphCreationResult;
import com.ellelia.xtest.flowanalysis.api.UConfiguration;
import com.ellelia.xtest.flowanalysis.api.cfg.DefaultCfgIdentifierFactory;
import com.ellelia.xtest.flowanalysis.api.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.api.cfg.UCfg;
import com.ellelia.xtest.flowanalysis.api.cfg.UCfgIdentifier;
import com.ellelia.xtest.flowanalysis.api.dumping.json.LanguageElementProcessor;
import com.ellelia.xtest.flowanalysis.api.dumping.repository.ICfgRepository;
import com.ellelia.xtest.flowanalysis.api.dumping.repository.JsonRevisionHandler;
import com.ellelia.xtest.flowanalysis.api.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.jtest.language.repository.CompactClassSerializationPolicy;
import com.ellelia.xtest.flowanalysis.incremental.DummyLanguageSerializationPolicy;
import com.ellelia.xtest.flowanalysis.repository.CfgRepositoryFactory;
import com.ellelia.xtest.flowanalysis.repository.CfgSerializationPolicy;
import com.ellelia.xtest.flowanalysis.repository.GraphsRepository;
import com.ellelia.xtest.language.api.IModelAtom;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.models.LanguageModelRepository;
import com.ellelia.xtest.repository.api.IRepository;
import com.ellelia.xtest.repository.impl.ElementSerializer;
import com.ellelia.xtest.repository.impl.InMemoryRepository;
import com.ellelia.xtest.repository.impl.SoftReferenceRepository;
import com.ellelia.xtest.repository.impl.jcs.JcsRepositoryGroup;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class GraphCreatorService extends AbstractAnalyzer {

  // graphs processing modes setting up
  private boolean _bGraphIsDumpReadMode = false;
  /**
   * These mode flags stay false unless initializeAnalyzer selects a dump/read mode; process
   * consults them for each unit, and postAnalyze uses the write and read flags to decide what to
   * do with the global language file.
   */
  private boolean _bGraphRead = false;
  private boolean _bGraphWrite = false;
  private boolean _bGraphProcessWrite = false;
  private boolean _bGraphProcessRead = false;

  /**
   * Owns the graph factory, the graph storage and the optional JSON cfg repository; it is created
   * by initializeAnalyzer and closed in postAnalyze.
   */
  private final static class GraphCreatorEngine {

    /**
     * Cleared after the first successful well-known-type initialization in
     * readGraphsFromSingleUnit, so that step runs once per engine.
     */
    public boolean _generateWellKnownTypes = true;
    private final ControlFlowGraphFactory _factory;
    private final GraphsRepository _repository; // stores created graphs
    private final IAggregatedGraphsRepository _repo;
    /**
     * Not final because it is set to null when opening fails; dumpGraphsFromSingleUnit and close
     * check for null before using it.
     */
    private ICfgRepository _cfgRepository; // stores created cfgs
    private final IParserService _parser;

    /**
     * Creates graphs repository to store them in.
     * 
     * @param graphBundleFactory to access its classloader
     */
    private static GraphsRepository createGraphsRepository(IControlFlowGraphBundleFactory graphBundleFactory) {
      // With swapping off, graphs live in an in-memory map. With swapping on, they go to a
      // disk-backed store under the cache directory, wrapped in soft references. It falls back to
      // memory when the directory is missing after mkdir or when the store fails with IOException.
      if (!FAGlobalProperties.INSTANCE.isGraphSwappingEnabled()) {
        return getInMemoryRepository();
      }

      File cacheDir = new File(getGraphCachePath());
      // mkdir also returns false when the directory already exists, so the exists check below, not
      // this result, decides whether disk swapping is tried.
      cacheDir.mkdir(); // ignore unsuccessful
      if (cacheDir.exists()) {
        try {
          JcsRepositoryGroup group =
              new JcsRepositoryGroup(FAGlobalProperties.INSTANCE.getToolId(), FAGlobalProperties.INSTANCE.getToolVersion(), cacheDir);
          // Clearing at start means graphs left on disk by an earlier run are never served in this
          // one.
          group.clear(); // could store data from previous run

          // The class loader of the graph factory's class is handed to the class serialization
          // policy, so classes reachable from that loader can be resolved when graphs are read
          // back from disk.
          ElementSerializer serializer = new ElementSerializer(
              new CfgSerializationPolicy(new DummyLanguageSerializationPolicy(), false), 
              new CompactClassSerializationPolicy(graphBundleFactory.getClass().getClassLoader())
              );

          IRepository persistentRepository = group.createRepository("graphs", 0, serializer);
          // The soft-reference layer in front of the persistent store lets cached graphs be
          // reclaimed under memory pressure while the disk copy remains.
          IRepository repository = new SoftReferenceRepository(persistentRepository);
          return new GraphsRepository(repository);
        } catch (IOException e) {
          Logger.INSTANCE.warn("Failed to create runtime graphs cache, disk swapping is disabled", e);
        }
      }

      return getInMemoryRepository();
    }

    /**
     * A configured swapping path wins only when it has non-blank content. For example, a value of
     * "  " trims to length 0, so the local storage directory plus graph_cache is used instead.
     */
    private static String getGraphCachePath() {
      String graphSwappingPath = FAGlobalProperties.INSTANCE.graphSwappingPath();
      if (graphSwappingPath.trim().length() > 0) {
        return graphSwappingPath;
      }
      return FAGlobalProperties.INSTANCE.getCustomKeyValue("local.storage.dir") + File.separator + _GRAPH_CACHE_DIR;
    }

    /**
     * The JSON cfg repository and the global.lang.json file handled in postAnalyze share this
     * directory.
     */
    private static String getJsonCfgDirPath() {
      return FAGlobalProperties.INSTANCE.getCustomKeyValue("local.storage.dir") + File.separator + _JSON_CFG_DIR;
    }

    private GraphCreatorEngine(List<ITestableInput> inputs, IResultsServiceContext context) {
      // These process-wide settings are installed before the factory and repositories are built,
      // and each new engine sets them again.
      UConfiguration.setTypeInfoProvider(new JavaTypeInfoProvider());
      UCfgIdentifier.setCfgIdentifierFactory(DefaultCfgIdentifierFactory.INSTANCE);
      _factory = new ControlFlowGraphFactory(context);
      _repository = createGraphsRepository(_factory);
      try {
        _cfgRepository =
            CfgRepositoryFactory.instance().getRepository(new File(getJsonCfgDirPath()), LanguageElementProcessor.FACTORY,
                new JsonRevisionHandler(context), getVersionImpl());
        _cfgRepository.open();
      } catch (IOException e) {
        Logger.INSTANCE.error(e);
        _cfgRepository = null;
      }

      // The aggregated repository receives the same list object that isTestableAccepted fills
      // later, so inputs accepted after construction are visible to it.
      _repo = new AggregatedGraphsRepository(inputs, _repository);
      // The engine's parser service comes from the unmodified context, unlike the outer _parser,
      // which uses a context with the adjusted method-binding property.
      _parser = (IParserService) ServiceUtil.getService(IParserService.class, context);
    }

    @SuppressWarnings("hiding")
    private ControlFlowGraphFactory getFactory() {
      return _factory;
    }

    @SuppressWarnings("hiding")
    private IAggregatedGraphsRepository getRepository() {
      return _repo;
    }

    /**
     * Creates graphs for the given unit and stores them in the repository.
     * 
     * @param rootNode the unit to create graphs for
     * @return the number of created graphs
     */
    int processSingleUnit(IXCompilationUnit rootNode) {
      // Default mode stores the language model project first, so it is in place before graph
      // creation. The factory then builds all graphs for the unit, and they go into the aggregated
      // repository under the file. The returned count only feeds progress statistics.
      int resultGraphsNumber;
      try {
        IJavaFile javaFile = (IJavaFile) rootNode.getResource();
        LanguageModelRepository.store(JavaModelFactory.INSTANCE.getModelProject(javaFile.getProject(), javaFile));
        IGraphCreationResult[] graphsResults = _factory.create(rootNode, null);
        resultGraphsNumber = graphsResults.length;
        _repo.store(javaFile, UCfg.toCollection(graphsResults));
      } catch (FatalGraphCreationException e) {
        // A missing class during creation is logged as a warning with just that error's message.
        // Any other fatal failure is logged at info with the file name and the exception, and the
        // unit counts as 0 graphs.
        if (e.getCause() instanceof NoClassDefFoundError) {
          Logger.INSTANCE.warn(((NoClassDefFoundError) e.getCause()).getMessage());
        } else {
          Logger.INSTANCE.info(MessageFormat.format("Graphs creation failed on file: {0}", rootNode.getResource().getName()), e);
        }
        resultGraphsNumber = 0;//stats, not important
      }

      return resultGraphsNumber;
    }

    /**
     * The returned count is always 0. When bAnalyseObtaintedGraphs is true, the graphs are loaded
     * from the JSON repository into the aggregated repository by readCompactData.
     */
    int readGraphsFromSingleUnit(IXCompilationUnit rootNode, boolean bAnalyseObtaintedGraphs) {
      int resultGraphsNumber = 0 /*stats, not important*/;
      try {
        IJavaFile javaFile = (IJavaFile) rootNode.getResource();
        IModelProject project = JavaModelFactory.INSTANCE.getModelProject(javaFile.getProject(), javaFile);
        LanguageModelRepository.store(project);
        // The well-known types are built from the parsed unit of the first file this engine reads,
        // fetched through the engine's own parser.
        if (_generateWellKnownTypes) {
          JavaModelFactory.INSTANCE.initWellKnownTypes((IXCompilationUnit) _parser.getNodeWrapper(javaFile, true).getParsedUnit(), project);
          _generateWellKnownTypes = false;
        }
        if (bAnalyseObtaintedGraphs) {
          // Loads this file's stored graphs from the JSON repository into the aggregated
          // repository.
          _cfgRepository.readCompactData(javaFile, _repo);
        }
      } catch (Exception e) {
        if (e.getCause() instanceof NoClassDefFoundError) {
          Logger.INSTANCE.warn(((NoClassDefFoundError) e.getCause()).getMessage());
        } else {
          Logger.INSTANCE.info(MessageFormat.format("Graphs creation failed on file: {0}", rootNode.getResource().getName()), e);
        }
      }

      return resultGraphsNumber;
    }

    /**
     * Write mode creates graphs like processSingleUnit and persists them to the JSON repository
     * when it opened. It also stores them for analysis only when the flag is true; otherwise the
     * graphs are dropped after writing and 0 is returned. Example: a unit yielding 4 method graphs
     * returns 4 in mode 3 and 0 in mode 1.
     */
    int dumpGraphsFromSingleUnit(IXCompilationUnit rootNode, boolean bAnalyseObtaintedGraphs) {
      int resultGraphsNumber;
      try {
        IJavaFile javaFile = (IJavaFile) rootNode.getResource();
        LanguageModelRepository.store(JavaModelFactory.INSTANCE.getModelProject(javaFile.getProject(), javaFile));
        IGraphCreationResult[] graphsResults = _factory.create(rootNode, null);
        Collection<IMethodCfg> graphs = UCfg.toCollection(graphsResults);
        if (_cfgRepository != null) {
          _cfgRepository.storeCfgs(javaFile, graphs);
        }
        if (bAnalyseObtaintedGraphs) {
          resultGraphsNumber = graphs.size();
          _repo.store(javaFile, graphs);
        } else {
          resultGraphsNumber = 0;
        }

      } catch (FatalGraphCreationException e) {
        if (e.getCause() instanceof NoClassDefFoundError) {
          Logger.INSTANCE.warn(((NoClassDefFoundError) e.getCause()).getMessage());
        } else {
          Logger.INSTANCE.info(MessageFormat.format("Graphs creation failed on file: {0}", rootNode.getResource().getName()), e);
        }
        resultGraphsNumber = 0;//stats, not important
      }
      return resultGraphsNumber;
    }

    /**
     * Called from postAnalyze; it is skipped when the cfg repository failed to open.
     */
    void close() {
      if (_cfgRepository != null) {
        _cfgRepository.close();
      }
    }
  }

  /**
   * Static description of this analyzer. Its id tags every TestableInfo created in process, and
   * its version comes from the cached bundle version.
   */
  private final static IAnalyzerInfo _ANALYZER_INFO = new IAnalyzerInfo() {
    public String[] getAnalysisTypes() {
      return ParasoftConstants.STATIC_ANALYIS;
    }

    @Override
    public String getId() {
      return "com.ellelia.jtest.flowanalyzer.graphservice";
    }

    public String getMessage() {
      return Messages.GRAPH_ANALYZER_MESSAGE;
    }

    @Override
    public String getName() {
      return Messages.GRAPH_ANALYZER_NAME;
    }

    @Override
    public String getShortName() {
      return Messages.GRAPH_ANALYZER_SHORT_NAME;
    }

    @Override
    public String getVersion() {
      return getVersionImpl();
    }

  };

  /**
   * Both collections are created in initializeAnalyzer and are null before that, so
   * isTestableAccepted and getTestablesMap depend on that call coming first.
   */
  private Map<File, ITestableInput> _testablesMap = null;
  private List<ITestableInput> _inputList = null;
  /**
   * Filled lazily by getVersionImpl from the bundle info and then reused.
   */
  private static String _sVersion = null;

  private static final String _GRAPH_CACHE_DIR = "graph_cache"; //$NON-NLS-1$
  private static final String _JSON_CFG_DIR = "fa_cfgs"; //$NON-NLS-1$


  private GraphCreatorEngine _graphEngine = null;

  private JtestFlowAnalyzerPreferences _preferences = null;
  private IParserService _parser = null;

  private boolean _bInit = false;
  private boolean _bEnabled = false;

  /**
   * Returns a new repository backed by a ConcurrentHashMap; it is used when swapping is off or the
   * disk store cannot be set up.
   */
  private static GraphsRepository getInMemoryRepository() {
    return new GraphsRepository(new InMemoryRepository(new ConcurrentHashMap<>()));
  }

  /**
   * The bundle version is looked up once and cached. If no bundle info exists, the field stays
   * null, the lookup repeats on later calls, and the literal fallback is returned.
   */
  private static String getVersionImpl() {
    if (_sVersion == null) {
      IBundleInfo bundleInfo = ServiceUtil.getServicesProvider().getBundleInfo(GraphCreatorService.class);
      if (bundleInfo != null) {
        _sVersion = bundleInfo.getVersion();
      }
    }
    return _sVersion == null ? "10.0" : _sVersion;
  }

  /**
   * Reads preferences set in initializeAnalyzer, so it is valid only after that call.
   */
  protected boolean allowParallelProcessing() {
    return _preferences.isGraphsParallelEnabled();
  }

  /**
   * Works on a clone of the context preferences, so the adjusted property does not leak into the
   * shared context. The flow-side property is normalized to exactly "true" or "false": a missing
   * key, "TRUE" or "yes" all become "false". The result is then copied to the parser-side key.
   */
  JtestParserServiceContext createParserServiceContext(IResultsServiceContext context) {
    Properties parserProperties = (Properties) context.getPreferences().clone();

    // Get value for flow analysis flag, 
    //  by default use false
    String parserMethodDeclarationProperty =
        parserProperties.getProperty(JtestParserServiceContext.FLOW_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY, "false");
    if (!"true".equals(parserMethodDeclarationProperty)) {
      parserMethodDeclarationProperty = "false";
    }
    // Use the parser side setting for this option.
    parserProperties.setProperty(JtestParserServiceContext.PARSER_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY, parserMethodDeclarationProperty);

    JtestParserServiceContext parserServiceContext = new JtestParserServiceContext(parserProperties);
    return parserServiceContext;
  }

  @Override
  public IAnalyzerInfo getAnalyzerInfo() {
    return _ANALYZER_INFO;
  }

  public ControlFlowGraphFactory getFactory() {
    return _graphEngine.getFactory();
  }

  /**
   * Batches inputs into file groups whose size is capped by the graph group processing limit from
   * the preferences.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected GroupingIterator<ITestableInput> getGroupingIterator(Iterator<ITestableInput> it, IResultsServiceContext context) {
    return (GroupingIterator) new AbstractAnalyzer.FileGroupingIterator(it, _preferences.getGraphGroupProcessingLimit());
  }

  protected PerformanceMeter getProfileMeter(String sMethodName) {
    return Profiler.getProfiler("Analyzers Profiler").getMeter(GraphCreatorService.class, sMethodName);
  }

  /**
   * Progress is reported under the analyzer's short name with graph-specific messages.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected IteratorsProgressManager<IResult> getProgressManager(AbstractProgressStats stats, IProgressMonitor monitor, long totalTestablesCount) {
    return (IteratorsProgressManager) new AnalyzerProgressManager(getAnalyzerInfo().getShortName(), totalTestablesCount, stats, monitor, new GraphMessagesProvider());
  }

  /**
   * Returns repository populated with control flow graphs.
   */
  public IAggregatedGraphsRepository getRepository() {
    // Valid only after initializeAnalyzer has built the engine. In modes 1 and 2, which do not
    // analyze, process puts no graphs into this repository.
    return _graphEngine.getRepository();
  }

  /**
   * Holds every file testable offered to isTestableAccepted, keyed by file location in arrival
   * order, whether or not it was accepted.
   */
  public Map<File, ITestableInput> getTestablesMap() {
    return _testablesMap;
  }

  public boolean initializeAnalyzer(IResultsServiceContext context, IProgressMonitor monitor) {

    // Incremental analysis is switched off globally before any graphs are built.
    FAGlobalProperties.INSTANCE.setIncrementalAnalysisEnabled(false);
    // The input list is created before the engine because the engine's aggregated repository keeps
    // this same list.
    _inputList = new LinkedList<ITestableInput>();
    _graphEngine = new GraphCreatorEngine(_inputList, context);
    _testablesMap = new LinkedHashMap<File, ITestableInput>();

    _preferences = new JtestFlowAnalyzerPreferences((IJtestApplicationContext) context);
    _parser = (IParserService) ServiceUtil.getService(IParserService.class,
        createParserServiceContext(context));

    // When the property is unset, getProperty returns null and Integer.valueOf(null) throws, so
    // the mode falls to 0; a non-numeric value such as "abc" does the same. The initial "false"
    // matters only if getProperty itself throws, and it also parses to 0.
    String sGraphProcessingType = "false";
    try {
      sGraphProcessingType = System.getProperty("flowanalysis.graphProcessingType");
    } catch (Throwable thr) {
    }
    int iGraphProcessingType;
    try {
      iGraphProcessingType = Integer.valueOf(sGraphProcessingType);
    } catch (Throwable thr) {
      iGraphProcessingType = 0;
    }

    // Mode 0 keeps graphs in memory only. Mode 1 dumps without analysis, and mode 2 reads without
    // loading graphs. Mode 3 dumps and analyzes, and mode 4 reads and loads graphs for analysis.
    // Mode 5 sets both write and read and loads graphs only on the read side. Any other number
    // leaves every flag false, which acts like mode 0.
    switch (iGraphProcessingType) {
    case 0: // cache instead of dump
      _bGraphIsDumpReadMode = false;
      break;
    case 1: // write only
      _bGraphIsDumpReadMode = true;
      _bGraphWrite = true;
      break;
    case 2: // read only
      _bGraphIsDumpReadMode = true;
      _bGraphRead = true;
      break;
    case 3: // write & analyze
      _bGraphIsDumpReadMode = true;
      _bGraphWrite = true;
      _bGraphProcessWrite = true;
      break;
    case 4: // read & analyze
      _bGraphIsDumpReadMode = true;
      _bGraphRead = true;
      _bGraphProcessRead = true;
      break;
    case 5: // write & read & analyze
      _bGraphIsDumpReadMode = true;
      _bGraphRead = true;
      _bGraphWrite = true;
      _bGraphProcessRead = true;
      break;
    default:
      break;
    }

    return true;
  }

  @Override
  public boolean isEnabled(ITestConfigurationServiceContext context, IConsole console) {
    // Enablement is decided by init and cached there.
    if (!init(context, console)) {
      return false;
    }
    return true;
  }

  /**
   * Uses double-checked initialization: the first caller checks the license, the companion flow
   * analyzer and the enabled rules under the lock. The finally block marks initialization done
   * even on early returns or exceptions, so a negative answer is cached too. Later calls return
   * the cached flag at the first check.
   */
  protected boolean init(ITestConfigurationServiceContext context, IConsole console) {
    if (_bInit) {
      return _bEnabled;
    }
    synchronized (this) {
      if (!_bInit) {
        try {
          ILicenseService licenseService = ServiceUtil.getLicenseService(context);
          // A missing license service is treated the same as an unlicensed feature.
          if (licenseService == null || !licenseService.isEnabled("Bug-Detective")) { // $NON-NLS-1$
            Logger.INSTANCE.info("Flow analysis is not licensed!");
            _bEnabled = false;
            return _bEnabled;
          }

          List<IAnalyzerService> analyzers = ServiceUtil.getServices(IAnalyzerService.class);
          for (IAnalyzerService analyzerService : analyzers) {
            // If the flow analyzer with this id reports itself disabled, this analyzer is disabled
            // as well.
            if ("com.ellelia.jtest.flowanalyzer".equals(analyzerService.getAnalyzerInfo().getId()) && !analyzerService.isEnabled(context, console)) {
              Logger.INSTANCE.info("FlowAnalysisService is disabled, cannot active GraphCreatorService!");
              _bEnabled = false;
              return false;
            }
          }

          // rules configuration
          List<Rule> enabledRules = FARulesServiceUtil.getEnabledRules((IJtestApplicationContext) context, FlowAnalysisService
              .getRulesService((IJtestApplicationContext) context));
          // Enabled only when at least one flow analysis rule is enabled; with zero rules no
          // graphs are built.
          _bEnabled = enabledRules.size() != 0;
        } finally {
          _bInit = true;
        }
      }
    }

    // Registration with the project-files attacher happens only on calls that got past the first
    // check, which in a single-threaded run is the call that performed initialization.
    if (_bEnabled) {
      IAnalyzerAttacherService attacherService = (IAnalyzerAttacherService) ServiceUtil.getService(IAnalyzerAttacherService.class, context);
      attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.PROJECT_FILES_FILTERED).addAnalyzer(this);
    }
    return _bEnabled;
  }

  @Override
  protected boolean isTestableAccepted(ITestableInput testable) {
    // Every file testable is recorded in the map before acceptance is decided, so the map can hold
    // files that are never analyzed.
    if (testable instanceof IFileTestableInput) {
      _testablesMap.put(((IFileTestableInput) testable).getFileLocation(), testable);
    }
    // Accepted inputs must pass the base class check and be Java files; they are appended to the
    // list shared with the aggregated repository.
    boolean bAccepted = super.isTestableAccepted(testable) && testable instanceof IJavaFile;
    if (bAccepted) {
      _inputList.add(testable);
    }
    return bAccepted;
  }

  /**
   * Parser caches are cleaned both before and after each group; the null check covers calls made
   * before initializeAnalyzer set the parser.
   */
  protected void postGroup() {
    if (_parser != null) {
      _parser.cleanUp();
    }
  }

  protected void preGroup() {
    if (_parser != null) {
      _parser.cleanUp();
    }
  }

  /**
   * process a list of inputs
   * 
   * @param inputs list of inputs
   * @param context context service
   * @return list of results
   */
  protected List<IResult> process(List<ITestableInput> inputs, IResultsServiceContext context, IConsole console,
      final IProgressMonitor monitor) {
    // The input names are concatenated into a single debug line.
    Logger.INSTANCE.debug("Package of inputs to process size = " + inputs.size());
    StringBuilder sb = new StringBuilder();
    for (ITestableInput input : inputs) {
      sb.append(input.getName() + " ");
    }
    Logger.INSTANCE.debug(sb.toString());

    monitor.currentDetail(getAnalyzerInfo().getName() + ' ' + getAnalyzerInfo().getVersion(), MessageSeverity.HIGH);
    List<IResult> result = new ArrayList<IResult>();

    // Inputs are parsed lazily in batches bounded by the batch parse limit, with caching per
    // preference. Units that failed to parse become setup-problem results instead of graph
    // results.
    Iterator<IParsedUnitWrapper<IParsedUnit>> parsedNodes = _parser.getNodeWrappers(inputs.iterator(),
        _preferences.isCacheEnabled(), _preferences.getBatchParseLimit(), true);
    while (parsedNodes.hasNext()) {
      final IParsedUnitWrapper<IParsedUnit> node = parsedNodes
          .next();
      if (node.isParsedSuccesfully()) {
        IParsedUnit rootNode = node.getParsedUnit();
        // Non-Java units are skipped without producing any result.
        if (rootNode.getType() != IParsedUnit.UnitType.JAVA) {
          continue;
        }
        IXCompilationUnit cunit = (IXCompilationUnit) rootNode;
        IJavaFile input = (IJavaFile) cunit.getResource();
        monitor.currentDetail(Messages.CREATING_GRAPH_FOR + PathUtil.skipMiddle(TestableInputUtil.getPath(input)), MessageSeverity.LOW);
        int graphsCreated = 0;
        // In mode 5 both branches run for one unit: the dump happens first, and the read's return
        // value, always 0, replaces the dump count. Outside dump/read mode, graphs are created and
        // kept in the repository.
        if(_bGraphIsDumpReadMode){
          if(_bGraphWrite){
            graphsCreated = _graphEngine.dumpGraphsFromSingleUnit(cunit, _bGraphProcessWrite);
          }
          if(_bGraphRead){
            graphsCreated = _graphEngine.readGraphsFromSingleUnit(cunit, _bGraphProcessRead);
          }
        }else {
          graphsCreated = _graphEngine.processSingleUnit(cunit);
        }
        // The acceptance flag comes from the base class check, not the override, so the input is
        // not added again to the map or the list.
        result.add(new TestableInfo(input, getAnalyzerInfo().getId(), Integer.valueOf(graphsCreated), super.isTestableAccepted(input)));
      } else {
        result.addAll(CompilationSetupProblemFactory.createSetupProblem(node));
      }
    }
    return result;
  }

  /**
   * Runs after all groups. In write mode it serializes every type in the model's types repository
   * to global.lang.json, and in read mode it reads that file back. When both are set the write
   * comes first, so the read sees the file just written. The engine is closed last.
   */
  @Override
  protected void postAnalyze()
  {
    List<IModelAtom> typesRepository = JavaModelFactory.INSTANCE.getTypesElementsRepository();
    File globalLangFile = new File(GraphCreatorEngine.getJsonCfgDirPath(), "global.lang.json");
    if (_bGraphWrite) {
      ILanguageElementProcessor elementProcessor = null;
      Writer writer = null;
      try {
        // The processor is ended before the writer is closed in finally, so its output is finished
        // before the stream closes, even when processing fails.
        writer = new PrintWriter(globalLangFile);
        elementProcessor = LanguageElementProcessor.FACTORY.getLanguageElementProcessor(writer,
            globalLangFile.getAbsolutePath());
        for(IModelAtom modelAtom : typesRepository){
          elementProcessor.processModel(modelAtom);
        }
      } catch (Exception e) {
        Logger.INSTANCE.warn(e);
      } finally {
        if (elementProcessor != null) {
          elementProcessor.endLanguageElementProcessing();
        }
        IOUtils.close(writer);
      }
    }
    if(_bGraphRead){
      try {
        JavaJsonLangReader.INSTANCE.readJSON(UIO.readFileIntoString(globalLangFile), true);
      } catch (Throwable e) {
        Logger.INSTANCE.warn(e);
      }
    }
    _graphEngine.close();
  }

  /**
   * Context for the FA parser services.
   */
  private static class JtestParserServiceContext implements IParasoftServiceContext {
    /**
     * The first key is set on the parser side and the second is read from the flow analysis
     * preferences; createParserServiceContext copies the normalized value of the second into the
     * first.
     */
    public static final String PARSER_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY = "jtest.parser.java.xast.xmethodbinding.getMethodDeclaration";
    public static final String FLOW_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY = "jtest.analyzer.static.flow.parser.java.xast.xmethodbinding.getMethodDeclaration";

    private final Properties _properties;

    JtestParserServiceContext(Properties properties) {
      _properties = properties;
    }

    /**
     * Returns the stored properties object itself, which is the clone made in
     * createParserServiceContext.
     */
    public Properties getPreferences() {
      return _properties;
    }

  }
}
