/*
 * Runs Java flow analysis as a pluggable analyzer in two phases. The first phase parses the
 * accepted Java inputs and builds control flow graphs into a shared repository, which is in memory
 * or backed by a disk cache. The second phase hands that repository and the enabled rules to a
 * FlowAnalysisAnalyzer, which checks the files and yields results. One-time initialization
 * (models, global properties, rules, licensing) runs through init before initializeAnalyzer and
 * process are called. postAnalyze then drops the graph engine, parser and rules until the next
 * run.
 */
package com.ellelia.jtest.flowanalyzer.internal.osgi;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.flowanalyzer.JavaFlowAnalysisLanguageFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.ControlFlowGraphFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.JavaCfgLanguageTools;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.JavaTypeInfoProvider;
import com.ellelia.jtest.flowanalyzer.configuration.JtestFlowAnalyzerPreferences;
import com.ellelia.jtest.flowanalyzer.consts.IFlowAnalysisAnalyzerConsts;
import com.ellelia.jtest.flowanalyzer.models.JavaLanguageModelProvider;
import com.ellelia.jtest.flowanalyzer.rules.framework.Logger;
import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.CompilationSetupProblemFactory;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.analyzers.api.IAnalyzerStatisticsResult;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.common.TestableInputUtil;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.ConsoleServiceUtil;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.common.controller.AnalyzerProgressManager;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.flowanalysis.ICfgLanguageTools;
import com.ellelia.xtest.flowanalysis.ILanguageDialectProvider;
import com.ellelia.xtest.flowanalysis.SingleLanguageDialectProvider;
import com.ellelia.xtest.flowanalysis.analyser.AggregatedGraphsRepository;
import com.ellelia.xtest.flowanalysis.analyser.IAggregatedGraphsRepository;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.DummySimulatorExtension;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.GarbageCollector;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ISimulatorExtension;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.strings.IStringOperations;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.strings.StringOperations;
import com.ellelia.xtest.flowanalysis.analyzer.FlowAnalysisAnalyzer;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.FatalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.factory.IControlFlowGraphBundleFactory;
import com.ellelia.xtest.flowanalysis.cfg.id.factory.DefaultCfgIdentifierFactory;
import com.ellelia.xtest.flowanalysis.cfg.location.ISourceLocationTranslator;
import com.ellelia.xtest.flowanalysis.cfg.location.SimpleSourceLocationTranslator;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.flowanalysis.cfg.utils.UCfg;
import com.ellelia.xtest.flowanalysis.cfg.utils.UCfgIdentifier;
import com.ellelia.xtest.flowanalysis.cfg.utils.UConfiguration;
import com.ellelia.xtest.flowanalysis.checker.IFlowAnalysisLanguageFactory;
import com.ellelia.xtest.flowanalysis.checker.IGraphIteratorObserver;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.checker.standards.RuleEnforcingTrackerFactory;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.flowanalysis.common.IterableUtil;
import com.ellelia.xtest.flowanalysis.common.Parallelizer;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.flowanalysis.common.dev.UTLoggerWrapper;
import com.ellelia.xtest.flowanalysis.common.dev.UTesting;
import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FALoggingOptions;
import com.ellelia.jtest.language.repository.CompactClassSerializationPolicy;
import com.ellelia.xtest.flowanalysis.incremental.DummyLanguageSerializationPolicy;
import com.ellelia.xtest.flowanalysis.lang.cpp.symbolic.PlainMemoryGarbageCollector;
import com.ellelia.xtest.flowanalysis.license.UFALicense;
import com.ellelia.xtest.flowanalysis.precondition.io.output.controller.IPreconditionResultsController;
import com.ellelia.xtest.flowanalysis.precondition.io.output.controller.PreconditionResultsControllerFactory;
import com.ellelia.xtest.flowanalysis.precondition.utils.UPrecondition;
import com.ellelia.xtest.flowanalysis.repository.CfgSerializationPolicy;
import com.ellelia.xtest.flowanalysis.repository.GraphsRepository;
import com.ellelia.xtest.flowanalysis.util.DotCfgDumper;
import com.ellelia.xtest.flowanalysis.util.FASetupProblem;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.models.LanguageModelRepository;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.repository.api.IRepository;
import com.ellelia.xtest.repository.impl.ElementSerializer;
import com.ellelia.xtest.repository.impl.InMemoryRepository;
import com.ellelia.xtest.repository.impl.SoftReferenceRepository;
import com.ellelia.xtest.repository.impl.jcs.JcsRepositoryGroup;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IServicesProvider;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caller's lifecycle is init or isEnabled, then initializeAnalyzer, then isTestableAccepted
 * for each input, then process, then postAnalyze. _graphEngine, _parser and _testablesMap are only
 * valid between initializeAnalyzer or process and postAnalyze.
 */
public final class FlowAnalysisService extends AbstractAnalyzer {

  /**
   * Name of the subdirectory under the local storage directory that holds the swapped graph cache
   * when no explicit swapping path is configured.
   */
  private static final String _GRAPH_CACHE_DIR = "graph_cache"; //$NON-NLS-1$
  
  /**
   * Holds the graph factory and the aggregated repository for one process run. It is created fresh
   * in performGraphBuildingPhase and released in postAnalyze, so graphs never outlive a run.
   */
  private static final class GraphCreatorEngine {
    private final ControlFlowGraphFactory    _factory;
    private final IAggregatedGraphsRepository _graphsRepository;

    /**
     * Falls back to the in-memory repository in three cases: swapping is disabled, the cache
     * directory does not exist after mkdir, or the disk repository throws IOException. mkdir
     * creates only the last path element, so a missing parent directory also leads to in-memory
     * storage.
     */
    private static GraphsRepository createGraphsRepository(IControlFlowGraphBundleFactory graphBundleFactory) {
      if (!FAGlobalProperties.INSTANCE.isGraphSwappingEnabled()) {
        return getInMemoryRepository();
      }
      File cacheDir = new File( getGraphCachePath() );
      // The mkdir result is ignored; the exists check below decides whether disk storage can be
      // used, which also covers a directory that was already there.
      cacheDir.mkdir();
      if (cacheDir.exists()) {
        try {
          JcsRepositoryGroup group = new JcsRepositoryGroup(FAGlobalProperties.INSTANCE.getToolId(),
              FAGlobalProperties.INSTANCE.getToolVersion(), cacheDir);
          // Clearing the group discards graphs cached by an earlier run, so the disk cache only
          // ever holds graphs from the current run.
          group.clear();
          ElementSerializer serializer = new ElementSerializer(
              new CfgSerializationPolicy(new DummyLanguageSerializationPolicy()),
              new CompactClassSerializationPolicy(graphBundleFactory.getClass().getClassLoader())
              );
          IRepository persistentRepository = group.createRepository("graphs", 0, serializer); //$NON-NLS-1$
          // The soft-reference wrapper sits in front of the persistent repository, so graphs still
          // reachable in memory can be served without going to disk.
          IRepository repository = new SoftReferenceRepository(persistentRepository);
          return new GraphsRepository(repository);
        } catch (IOException e) {
          Logger.INSTANCE.warn("Failed to create runtime graphs cache, disk swapping is disabled", e); //$NON-NLS-1$
        }
      }
      return getInMemoryRepository();
    }
    
    /**
     * A configured swapping path wins only if it has non-whitespace content. A path of "   " is
     * ignored and the default <local.storage.dir>/graph_cache is used.
     */
    private static String getGraphCachePath() {
      String graphSwappingPath = FAGlobalProperties.INSTANCE.graphSwappingPath();
      if (graphSwappingPath.trim().length() > 0) {
        return graphSwappingPath;
      }
      return FAGlobalProperties.INSTANCE.getCustomKeyValue("local.storage.dir") + //$NON-NLS-1$
          File.separator + _GRAPH_CACHE_DIR;
    }

    /**
     * The type info provider and identifier factory are static settings, and they are set before
     * the factory is built so graph creation and identifier calculation use the Java variants.
     * Every input is passed to the aggregated repository so graphs can be stored per input file.
     */
    private GraphCreatorEngine(List<ITestableInput> inputs, IResultsServiceContext context) {
      UConfiguration.setTypeInfoProvider(new JavaTypeInfoProvider());
      UCfgIdentifier.setCfgIdentifierFactory(DefaultCfgIdentifierFactory.INSTANCE);
      _factory = new ControlFlowGraphFactory(context);
      _graphsRepository = new AggregatedGraphsRepository(inputs, createGraphsRepository(_factory));
    }

    /**
     * Returns the factory created in the constructor; the analysis phase reuses it to build its
     * language factory.
     */
    private ControlFlowGraphFactory getFactory() {
      return _factory;
    }

    private IAggregatedGraphsRepository getRepository() {
      return _graphsRepository;
    }

    /**
     * Builds all graphs for one compilation unit and returns one creation result per graph, both
     * successful and failed. Before creation, the file's model project is stored in the language
     * model repository. Identifiers are calculated before the graphs go into the repository under
     * the Java file. A FatalGraphCreationException aborts only this unit, which then yields the
     * empty result array, so callers see zero graphs rather than an exception.
     */
    IGraphCreationResult[] processSingleUnit(IXCompilationUnit rootNode) {
      IGraphCreationResult[] graphsResults;
      try {
        IJavaFile javaFile = (IJavaFile) rootNode.getResource();
        LanguageModelRepository.store(
            JavaModelFactory.INSTANCE.getModelProject(javaFile.getProject(), javaFile)
            );
        graphsResults = _factory.create(rootNode, null);
        UCfg.calculateIdentifiers( graphsResults );
        _graphsRepository.store(javaFile, UCfg.toCollection(graphsResults));
      } catch (FatalGraphCreationException e) {
        // A missing class during graph creation is logged as a warning with only its message. Any
        // other cause is logged at info level with the file name and the full exception.
        if (e.getCause() instanceof NoClassDefFoundError) {
          Logger.INSTANCE.warn(((NoClassDefFoundError) e.getCause()).getMessage());
        } else {
          Logger.INSTANCE.info(UFormat.format("Creating graphs failed on file: {0}", new Object[]{rootNode.getResource().getName()}), e); //$NON-NLS-1$
        }
        graphsResults = IGraphCreationResult.EMPTY;
      }

      return graphsResults;
    }

  }
  
  /**
   * Set in performGraphBuildingPhase and cleared in postAnalyze; getFactory and getRepository
   * dereference it, so they must only be called between those points.
   */
  private GraphCreatorEngine _graphEngine = null;

  /**
   * Each call returns a new, empty repository backed by a concurrent map. That map lets the
   * parallel graph-building workers store into it at the same time.
   */
  private static GraphsRepository getInMemoryRepository() {
    return new GraphsRepository(new InMemoryRepository(new ConcurrentHashMap()));
  }

  /**
   * Delegates to the current graph engine, so this only works after the graph-building phase has
   * started in the current run.
   */
  public ControlFlowGraphFactory getFactory() {
    return _graphEngine.getFactory();
  }

  public IAggregatedGraphsRepository getRepository() {
    return _graphEngine.getRepository();
  }

  /**
   * Maps each file input's location to its input. initializeAnalyzer resets it, isTestableAccepted
   * fills it, and the analysis phase uses it to translate graph locations back to inputs.
   */
  private Map<File, ITestableInput>   _testablesMap = null;
  private IParserService              _parser = null;

  /** Groups iterator with inputs, that retrieves all inputs no matter how big do they are. */
  private static class InfiniteGroupingIterator extends GroupingIterator<ITestableInput> {
    protected InfiniteGroupingIterator( Iterator<ITestableInput> iterator ) {
      super( iterator );
    }

    @Override
    protected boolean isAccepted( List<ITestableInput> group, ITestableInput element ) {
      return true;
    }

    /**
     * A new linked list is created for each group; with unconditional acceptance only one group
     * ever fills.
     */
    protected List<ITestableInput> newGroup() {
      return new LinkedList<ITestableInput>();
    }
  }

  /** Provide static analyzer information to super class. */
  public static final IAnalyzerInfo _ANALYZER_INFO = new IAnalyzerInfo() {
    @Override
    public String getId() {
      return "com.ellelia.jtest.flowanalyzer"; //$NON-NLS-1$
    }

    @Override
    public String getMessage() {
      return Messages.FLOW_ANALYZER_MESSAGE;
    }

    @Override
    public String getName() {
      return Messages.FLOW_ANALYZER_NAME;
    }

    @Override
    public String getShortName() {
      return Messages.FLOW_ANALYZER_SHORT_NAME;
    }

    @Override
    public String getVersion() {
      return getVersionImpl();
    }

    // Marks this analyzer as a static analysis.
    public String[] getAnalysisTypes() {
      return ParasoftConstants.STATIC_ANALYIS;
    }
  };

  /**
   * Returns the shared static info object; init uses its name when checking the license for the
   * enabled rules.
   */
  public IAnalyzerInfo getAnalyzerInfo() { return _ANALYZER_INFO; }

  /**
   * _bInit records that init has run, even if it failed or ended early. _bEnabled holds the result
   * that every later init call returns.
   */
  private boolean _bInit    = false;
  private boolean _bEnabled = false;

  /** Creates jar files with models in the given local storage directory */
  protected static void createModelJarFilesInLocalStorageDir(String sLocalStorageDir) {
    String[] modelJars = getModelJarFiles();
    for (int i = 0; i < modelJars.length; i++) {
      createModelJarFileInLocalStorageDir(sLocalStorageDir, modelJars[i]);
    }
  }

  /**
   * With UTA enabled only the boxed models jar is extracted; otherwise the full Java models list
   * from the constants is used.
   */
  private static String[] getModelJarFiles() {
    if (FAGlobalProperties.INSTANCE.isUtaEnabled()) {
      return new String[] {"models.BOXED.jar"}; //$NON-NLS-1$
    } else {
      return IFlowAnalysisAnalyzerConsts.JAVA_MODELS_REPOSITORY_FILES;
    }
  }

  /**
   * Copies one bundled model jar from the classpath path /models/<name> into
   * <sLocalStorageDir>/famodels. Only the main repository jar sets or clears the
   * jtest.flowanalyzer.models.jar.dir system property, which points at that directory. For
   * example, with UTA disabled, a successful copy of models.jar sets the property to the famodels
   * directory, while copies of the other jars leave it untouched.
   */
  private static void createModelJarFileInLocalStorageDir(String sLocalStorageDir, String sModelFileName) {
    boolean isMainRepositoryFile = isMainRepositoryFile(sModelFileName);

    String sModelsLocalDirName = sLocalStorageDir + File.separator + "famodels"; //$NON-NLS-1$
    File dir = new File(sModelsLocalDirName);
    dir.mkdir();

    InputStream inputStream = FlowAnalysisService.class.getResourceAsStream( "/models/" + sModelFileName); //$NON-NLS-1$
    // A jar missing from the bundle is logged as an error. If it is the main jar, the directory
    // property is cleared so nothing points at a directory without the main models.
    if (inputStream == null) {
      Logger.INSTANCE.error(sModelFileName + " does not exist in plugin!"); //$NON-NLS-1$
      if (isMainRepositoryFile) {
        System.clearProperty("jtest.flowanalyzer.models.jar.dir"); //$NON-NLS-1$
      }
      return;
    }

    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(sModelsLocalDirName + File.separator + sModelFileName);

      byte[] buffer = new byte[1024];
      int bytesRead;

      // Copies the stream in 1024-byte chunks until read returns -1 at end of stream; this
      // replaces any existing file of the same name.
      while ((bytesRead = inputStream.read(buffer)) != -1)
        outputStream.write(buffer, 0, bytesRead);

      outputStream.flush();

      // The property is set only after the whole main jar has been written and flushed.
      if (isMainRepositoryFile) {
        System.setProperty("jtest.flowanalyzer.models.jar.dir", sModelsLocalDirName); //$NON-NLS-1$
      }
    } catch (Throwable thr) {
      Logger.INSTANCE.error("Creation of " + sModelFileName + " in local storage dir is failed!", thr); //$NON-NLS-1$ //$NON-NLS-2$

      if (isMainRepositoryFile) {
        System.clearProperty("jtest.flowanalyzer.models.jar.dir"); //$NON-NLS-1$
      }

      return;
    } finally {
      // Both streams are closed whichever branch was taken; outputStream is still null if opening
      // the file failed.
      IOUtils.close(inputStream);
      IOUtils.close(outputStream);
    }
  }
  
  /**
   * The main jar depends on the mode: models.BOXED.jar with UTA enabled, models.jar otherwise.
   * This matches the list returned by getModelJarFiles.
   */
  private static boolean isMainRepositoryFile(String sModelFileName) {
    if (FAGlobalProperties.INSTANCE.isUtaEnabled()) {
      return sModelFileName.equals("models.BOXED.jar"); //$NON-NLS-1$
    } else {
      return sModelFileName.equals("models.jar"); //$NON-NLS-1$
    }
  }

  /**
   * Cached across all contexts once resolved; the context passed on the first call decides which
   * service instance every later caller receives.
   */
  private static IRulesService _RULES_SERVICE = null;

  /**
   * Return the RulesService.  This is the common way to obtain the
   * service.  If the service is not running, we create it manually.
   * @return the IRulesService.
   **/
  public static synchronized IRulesService getRulesService( ITestConfigurationServiceContext context ){
    if( _RULES_SERVICE == null ){
      _RULES_SERVICE = ServiceUtil.getService( IRulesService.class, context );

      // The service probably wasn't running, so create it manually.
      if( _RULES_SERVICE == null ){
        UTLoggerWrapper.warn( Logger.INSTANCE, "RulesService is not running; creating RulesService manually"); //$NON-NLS-1$
        _RULES_SERVICE = new RulesService( context );
      }
    }

    return _RULES_SERVICE;
  }

  /**
   * Get the Flow Analyzer version from the services provider.
   * If the version cannot be found, return a default version.
   **/
  private static String getVersionImpl() {
    String sVersion       = null;
    IServicesProvider sp  = ServiceUtil.getServicesProvider();
    if( sp != null ){
      IBundleInfo bi  = sp.getBundleInfo( FlowAnalysisService.class );
      if( bi != null ){
        sVersion      = bi.getVersion();
      }
    }
    return sVersion != null ? sVersion : "10.0.0.0B1"; //$NON-NLS-1$
  }

  /**
   * Performs the one-time setup and reports whether the analyzer is enabled. It is double-checked:
   * the unsynchronized read returns the cached result cheaply, and the check inside the lock stops
   * two threads from both initializing. Setup order matters: resource paths and global properties
   * come first, because model extraction reads local.storage.dir from them and rule selection
   * reads the UTA flag. The context must be an IJtestApplicationContext, or the cast throws.
   */
  private boolean init( ITestConfigurationServiceContext context, IConsole console ) {
    if( _bInit ) {
      return _bEnabled;  // initialization was already performed
    }
    synchronized (this) { // do init only once
      if( !_bInit ) {
        try {
          JtestFlowAnalyzerPreferences preferences = new JtestFlowAnalyzerPreferences((IJtestApplicationContext) context);
          ExternalNLS.setResourcesMainDirectory(preferences.getExternalResourcesRootDir());

          FAGlobalProperties.initialize(context, new JtestFADefaultPropertiesProvider(getVersionImpl()));
          FAGlobalProperties.INSTANCE.debugDumpConfiguration(context);

          String  sLocalStorageDir = FAGlobalProperties.INSTANCE.getCustomKeyValue("local.storage.dir"); //$NON-NLS-1$
          createModelJarFilesInLocalStorageDir(sLocalStorageDir);

          UModels.registerModelProvider( new JavaLanguageModelProvider() );
          JavaModelFactory.INSTANCE.initialize();

          // In UTA mode with a defined precondition output, only the precondition rule runs.
          // Otherwise the enabled rules come from the rules service configuration.
          if (FAGlobalProperties.INSTANCE.isUtaEnabled() && UPrecondition.outputIsDefined()) {
            _enabledRules = FARulesServiceUtil.getPreconditionRule();
          } else {
            IRulesService rulesService = getRulesService(context);
            _enabledRules = FARulesServiceUtil.getEnabledRules(context, rulesService); // get enabled rules
          }
          _bEnabled = false;
          // With no rules the analyzer stays disabled. Returning here still runs the finally
          // block, so init is marked done and later calls return false without retrying.
          if (_enabledRules.isEmpty()){
            return _bEnabled;
          }

          // A license check on the analyzer name and rule list is what finally turns the analyzer
          // on.
          _bEnabled = UFALicense.isFlowAnalysisConfigurationLicensed(context, console, getAnalyzerInfo().getName(), _enabledRules);

          // Under unit testing the analyzer is enabled but not registered with the attacher
          // service, so it is not attached to the filtered project file scope there.
          if (_bEnabled && !UTesting.isUnitTesting() ) {
            IAnalyzerAttacherService attacherService = ServiceUtil.getService(IAnalyzerAttacherService.class, context);
            attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.PROJECT_FILES_FILTERED)
                .addAnalyzer(this);
          }
        } finally {
          // _bInit is set in finally so that an exception thrown during setup also counts as
          // initialization. After a failure, later calls return the last _bEnabled value instead
          // of trying again.
          _bInit = true;
        }
      }
    }

    return _bEnabled;
  }

  /**
   * Any non-empty value of the jtest.useDetailModelFactoryLogs system property turns detail
   * logging on, including a value such as "false"; only an unset or empty property keeps it off.
   */
  private static boolean isDetailFactoryLogsNeeded(){
    final String sUseDetailModelFactoryLogsProperty = System.getProperty( "jtest.useDetailModelFactoryLogs" ); //$NON-NLS-1$
    boolean bIsDetailModelFactoryLogsNeeded = false;
    if( null != sUseDetailModelFactoryLogsProperty && sUseDetailModelFactoryLogsProperty.length() > 0 ){
      bIsDetailModelFactoryLogsNeeded = true;
    }

    return bIsDetailModelFactoryLogsNeeded;
  }

  /**
   * Builds an insertion-ordered map from file location to input. Inputs that are not file inputs
   * are skipped, and a later input with the same location replaces the earlier one while keeping
   * the first position.
   */
  public static LinkedHashMap<File, ITestableInput> prepareTestablesMap(Iterable<ITestableInput> scope) {
    LinkedHashMap<File, ITestableInput> inputs = new LinkedHashMap<File, ITestableInput>();
    for (ITestableInput input : scope) {
      if (input instanceof IFileTestableInput) {
        inputs.put(((IFileTestableInput) input).getFileLocation(), input);
      }
    }
    return inputs;
  }

  /**
   * Filled by init and read when the analyzer is created; postAnalyze sets it to null.
   */
  private List<Rule>                      _enabledRules = null;
  private JtestFlowAnalyzerPreferences    _preferences = null;

  /**
   * Parallel processing is turned off at this level; graph building and analysis control their own
   * parallelism through global properties and preferences.
   */
  protected boolean allowParallelProcessing() { return false; }

  @Override
  protected GroupingIterator<ITestableInput> getGroupingIterator(Iterator<ITestableInput> it,
      IResultsServiceContext context) {
    return new InfiniteGroupingIterator( it );
  }

  protected PerformanceMeter getProfileMeter( String sMethodName ) {
    return Profiler.getProfiler("Analyzers Profiler").getMeter( FlowAnalysisService.class, sMethodName ); //$NON-NLS-1$
  }

  /**
   * The returned manager overrides updateMonitor with an empty body, so this progress manager
   * never pushes updates to the monitor itself.
   */
  protected IteratorsProgressManager<IResult> getProgressManager(AbstractProgressStats stats, IProgressMonitor monitor, long totalTestablesCount) {
    return new AnalyzerProgressManager(getAnalyzerInfo().getShortName(), totalTestablesCount, stats, monitor, false) {

      protected void updateMonitor() {
        // monitor is intentionally not updated here
      }
    };
  }

  /**
   * Returns false without touching per-run state if init reports the analyzer disabled. Otherwise
   * incremental analysis is switched off, preferences are read again and the testables map is
   * reset, so each run starts with an empty map.
   */
  public boolean initializeAnalyzer( IResultsServiceContext context, IProgressMonitor monitor ) {
    if( !init( context, ConsoleServiceUtil.getConsoleSafe( context ) ) ) {
      return false;
    }
    FAGlobalProperties.INSTANCE.setIncrementalAnalysisEnabled(false);
    _preferences = new JtestFlowAnalyzerPreferences( ( IJtestApplicationContext ) context );
    _testablesMap = new HashMap<File, ITestableInput>();
    return true;
  }

  /**
   * Shares init with initializeAnalyzer, so whichever is called first performs the setup and the
   * other reuses its result.
   */
  public boolean isEnabled(ITestConfigurationServiceContext context, IConsole console) {
    return init(context, console);
  }

  @Override
  protected boolean isTestableAccepted( ITestableInput testable ) {
    if( testable instanceof IFileTestableInput ) {
      _testablesMap.put(((IFileTestableInput) testable).getFileLocation(), testable);
    }
    return super.isTestableAccepted(testable)
        && testable instanceof IJavaFile;
  }

  @Override
  protected void postAnalyze() {
    super.postAnalyze();

    if( isDetailFactoryLogsNeeded() ){
      JavaModelFactory.INSTANCE.showModelFactoryDetails();
    }

    FAGlobalProperties.cleanUp();

    _graphEngine = null;

    _parser.cleanUp();
    _parser = null;
    _enabledRules = null;

    IPreconditionResultsController controller = PreconditionResultsControllerFactory.INSTANCE.getController();
    controller.onAnalyzeFinished();
  }

  /**
   * A SimpleDateFormat is not thread-safe, so getTimeString is synchronized; parallel
   * graph-building workers call it for their debug timestamps.
   */
  private static final SimpleDateFormat _DATE_FORMATTER = new SimpleDateFormat("HH:mm:ss.SSSS"); //$NON-NLS-1$
  private static synchronized String getTimeString() {
    return _DATE_FORMATTER.format( new Date( System.currentTimeMillis() ) );
  }

  /**
   * Parallelizable worker that builds graphs for parsed compilation units.
   */
  private class PrepareGraphsJob implements Parallelizer.IWorker {
    private final IProgressMonitor _monitor;
    private final List<IResult>       _result;

    /**
     * Methods whose graph could not be created. performGraphBuildingPhase reads it after all
     * partitions finish and may report it as a setup problem.
     */
    private final List<IModelMethod> failedMethods = new ArrayList<IModelMethod>();
    
    private PrepareGraphsJob(IProgressMonitor monitor, List<IResult> result) {
      _monitor = monitor;
      _result = result;
    }

    /**
     * Handles one parsed unit. Objects that are not unit wrappers and units that are not Java are
     * ignored. A Java unit that parsed has its graphs built and counted. A unit that failed to
     * parse adds setup problem results, and in UTA mode it also reports a parse error to the
     * precondition controller. sWorkerId is not used.
     */
    public void doJob(Object job, String sWorkerId) {
      if (!(job instanceof IParsedUnitWrapper)) {
        return;
      }

      @SuppressWarnings("unchecked")
      IParsedUnitWrapper<IParsedUnit> node = (IParsedUnitWrapper<IParsedUnit>) job;
      if( node.isParsedSuccesfully() ){
        IParsedUnit rootNode = node.getParsedUnit();
        if( rootNode.getType() != IParsedUnit.UnitType.JAVA ){
          return;
        }
        IXCompilationUnit cunit = (IXCompilationUnit)rootNode;

        IJavaFile input = (IJavaFile) cunit.getResource();
        String threadID = Thread.currentThread().getName();
        String sName = input.getName();
        UTLoggerWrapper.debug(Logger.INSTANCE, "Building graphs for input " + sName + " started [" + threadID + "] at " + getTimeString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        _monitor.currentDetail(
            Messages.CREATING_GRAPH_FOR + PathUtil.skipMiddle(TestableInputUtil.getPath(input)), MessageSeverity.LOW
            );

        // Builds and stores graphs through the shared engine; a fatal failure comes back as an
        // empty array, so the loop below counts zero.
        IGraphCreationResult[] aResults = _graphEngine.processSingleUnit(cunit);
        int graphsCreated = 0;
        for (IGraphCreationResult result : aResults) {
          if (result.isSuccessful()) {
            graphsCreated++;
            DotCfgDumper.tryToDumpGraph( input.getName(), result, new char[]{} );
          } else {
            IPreconditionResultsController controller = PreconditionResultsControllerFactory.INSTANCE.getController();
            controller.notifyGraphFailed(result.getMethod());
            Logger.INSTANCE.warn(com.ellelia.xtest.flowanalysis.cfg.messages.Messages.CANNOT_CREATE_GRAPH_MESSAGE + result.getMethod());
            if (result.getException() != null) {
              Logger.INSTANCE.warn(FALoggingOptions.INSTANCE.isDebugVerboseLogging() ? result.getException() : result.getException().getMessage());
            }
            
            synchronized( this ){
              failedMethods.add(result.getMethod());
            }
          }
        }

        // The summary is shown at normal severity only when at least one graph was created, so
        // files with none stay low in the progress display.
        MessageSeverity severity = graphsCreated != 0 ? MessageSeverity.NORMAL : MessageSeverity.LOW;
        String sMessage = UFormat.format(com.ellelia.xtest.flowanalysis.cfg.messages.Messages.CREATED_GRAPHS, new Object[] { graphsCreated, PathUtil.skipMiddle(TestableInputUtil.getPath(input)) });
        _monitor.currentDetail(sMessage, severity);
        UTLoggerWrapper.debug(Logger.INSTANCE, sMessage);
        UTLoggerWrapper.debug(Logger.INSTANCE, "Building graphs for input " + sName + " finished [" + threadID + "] at " + getTimeString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }else{
        synchronized( this ){
          if (FAGlobalProperties.INSTANCE.isUtaEnabled()) {
            IFile iFile = node.getResource();
            IPreconditionResultsController controller = PreconditionResultsControllerFactory.INSTANCE.getController();
            controller.notifyParseError(iFile.getFileLocation());
          }
          // Adding to the shared result list happens inside the synchronized block because
          // parallel workers can reach this branch at the same time.
          _result.addAll( CompilationSetupProblemFactory.createSetupProblem( node ) );
        }
      }
    }
  }

  /**
   * Runs graph building, then analysis, into one result list and appends a statistics result. The
   * statistics time covers both phases, measured from the start of graph building. The raw List
   * cast lets the statistics object be added without the compiler checking it against IResult.
   */
  protected List<IResult> process(List<ITestableInput> inputs, IResultsServiceContext context, IConsole console, IProgressMonitor monitor) {
    UTLoggerWrapper.info(Logger.INSTANCE, "Starting FlowAnalyzer GraphBuilding phase..."); //$NON-NLS-1$
    final long graphsStartTime = System.currentTimeMillis();

    monitor.currentDetail(getAnalyzerInfo().getName() + " " + getAnalyzerInfo().getVersion(), MessageSeverity.HIGH); //$NON-NLS-1$

    List<IResult> result = new ArrayList<IResult>();
    performGraphBuildingPhase(inputs, context, monitor, result);
    // The repository is read here after the build so its identifier count can be logged; it is the
    // same repository the analysis phase will use.
    UTLoggerWrapper.info(Logger.INSTANCE, "Size of the graphs repository: " + getRepository().retrieveIdentifiers().length); //$NON-NLS-1$

    UTLoggerWrapper.info(Logger.INSTANCE, "FlowAnalyzer GraphBuilding finished [" + ( System.currentTimeMillis()-graphsStartTime ) + " ms]"); //$NON-NLS-1$ //$NON-NLS-2$

    UTLoggerWrapper.info(Logger.INSTANCE, "Starting FlowAnalyzer Analysis phase..."); //$NON-NLS-1$
    final long analyseStartTime = System.currentTimeMillis();

    UTLoggerWrapper.info( Logger.INSTANCE, "FlowAnalysisService.process() - inputs count: " +inputs.size() ); //$NON-NLS-1$

    // Analysis results are appended after any setup problems the graph phase already put into
    // result.
    result.addAll(performAnalysisPhase(inputs, context, monitor));

    final long totalTime = System.currentTimeMillis() - graphsStartTime;
    UTLoggerWrapper.info(Logger.INSTANCE, "FlowAnalyzer Analysis finished [" + ( System.currentTimeMillis()-analyseStartTime ) + " ms]"); //$NON-NLS-1$ //$NON-NLS-2$
    ((List) result).add(new IAnalyzerStatisticsResult() {

      public String getAnalysisType() {
        return "static"; //$NON-NLS-1$
      }

      public String getId() {
        return _ANALYZER_INFO.getId();
      }

      public String getMessage() {
        return _ANALYZER_INFO.getMessage();
      }

      public long getTime() {
        return totalTime;
      }
    });

    return result;
  }

  private void performGraphBuildingPhase(List<ITestableInput> inputs, IResultsServiceContext context,
      IProgressMonitor monitor, List<IResult> result) {
    Collections.sort(inputs, new FileLocationComparator());
    _parser = ServiceUtil.getService(IParserService.class,
        createParserServiceContext(context));
    _graphEngine = new GraphCreatorEngine(inputs, context);

    PrepareGraphsJob jobRunner = new PrepareGraphsJob(monitor, result);
    boolean parallel = FAGlobalProperties.INSTANCE.isJavaParallelGraphBuilding();

    List<List<ITestableInput>> partitions = new LinkedList<List<ITestableInput>>();
    int limit = _preferences.getGraphGroupProcessingLimit();
    for (int i = 0; i < inputs.size(); i += limit) {
      // subList returns views of inputs, so the list must not change structurally while partitions
      // are in use.
      partitions.add(inputs.subList(i, Math.min((i + limit), inputs.size())));
    }

    for (List<ITestableInput> partition : partitions) {
      StringBuilder builder = new StringBuilder();
      builder.append("Building graphs for package of ").append(partition.size()).append(" inputs:").append(IStringConstants.LINE_SEPARATOR); //$NON-NLS-1$ //$NON-NLS-2$
      for (ITestableInput in : partition) {
        builder.append(in.getName()).append(" "); //$NON-NLS-1$
      }
      builder.append(IStringConstants.LINE_SEPARATOR);
      UTLoggerWrapper.debug(Logger.INSTANCE, builder.toString());
      // The parser is cleaned before and after each partition, so each partition is parsed
      // separately and the parser is left cleaned once the loop ends.
      _parser.cleanUp();
      Iterator<IParsedUnitWrapper<IParsedUnit>> nodes = _parser.getNodeWrappers(
          partition.iterator(), _preferences.isCacheEnabled(), _preferences.getGroupProcessingLimit(), true);
      if (parallel) {
        new Parallelizer( new IterableUtil.IteratorAdapter(nodes), jobRunner, context).run();
      } else {
        while (nodes.hasNext()) {
          // In sequential mode the worker runs on the current thread with an empty worker id.
          jobRunner.doJob(nodes.next(), ""); //$NON-NLS-1$
        }
      }
      _parser.cleanUp();
    }
    
    // Failed graphs become a setup problem only when the global property asks for it and at least
    // one method failed.
    if (FAGlobalProperties.INSTANCE.showGraphFailsAsSetupProblems() && jobRunner.failedMethods.size() > 0) {
      context.reportSetupResult(FASetupProblem.buildSetupProblemForFailedGraphs(jobRunner.failedMethods));
    }
  }

  /**
   * Builds an analyzer over the repository filled in the graph phase, giving it a progress
   * sub-task sized by the input count, and collects its results.
   */
  private List<IResult> performAnalysisPhase(List<ITestableInput> inputs, IResultsServiceContext context,
      IProgressMonitor monitor) {
    FlowAnalysisAnalyzer analyzer = createFlowAnalysisAnalyzer(context,
        modifyProgressMonitor(monitor, inputs.size()));
    return checkFilesByAnalyzer(inputs, analyzer);
  }

  /**
   * Creates an instance of FlowAnalysisAnalyzer which is responsible for actual rule checking.
   */
  private FlowAnalysisAnalyzer createFlowAnalysisAnalyzer(IResultsServiceContext context, IProgressMonitor monitor) {
    IFlowAnalysisLanguageFactory languageFactory = new JavaFlowAnalysisLanguageFactory(getFactory());
    IStringOperations operations = StringOperations.INSTANCE;
    ICfgLanguageTools tools = new JavaCfgLanguageTools();
    ISimulatorExtension simulatorExtension = DummySimulatorExtension.INSTANCE;
    GarbageCollector collector = new PlainMemoryGarbageCollector();
    boolean parallelizeOnGraphs = _preferences.isParallelEnabled() && FAGlobalProperties.INSTANCE.parallelizeByGraphs();
    RuleEnforcingTrackerFactory ruleEnforcingTrackerFactory = new RuleEnforcingTrackerFactory(JavaLanguage.get(), parallelizeOnGraphs);
    ISourceLocationTranslator sourceLocationTranslator = new SimpleSourceLocationTranslator(_testablesMap);
    ILanguageDialectProvider langDialectProvider = new SingleLanguageDialectProvider( JavaLanguage.get() );

    // The enabled rules are copied into an array in their list order.
    Rule[] aEnabledRules = _enabledRules.toArray(new Rule[_enabledRules.size()]);
    FlowAnalysisAnalyzer flowAnalysisAnalyzer = new FlowAnalysisAnalyzer(
        getRepository(), getGraphIteratorObservers(), aEnabledRules, context, languageFactory, null, operations, tools,
        simulatorExtension, collector, ruleEnforcingTrackerFactory, monitor, sourceLocationTranslator,
        _preferences.isParallelEnabled(), null , langDialectProvider );
    return flowAnalysisAnalyzer;
  }

  /**
   * Uses the same condition that made init choose the precondition rule: UTA mode with a defined
   * precondition output. Only then does the precondition controller observe graph iteration;
   * otherwise no observers are passed.
   */
  private IGraphIteratorObserver[] getGraphIteratorObservers() {
    if (FAGlobalProperties.INSTANCE.isUtaEnabled() && UPrecondition.outputIsDefined()) {
      IPreconditionResultsController controller = PreconditionResultsControllerFactory.INSTANCE.getController();
      return new IGraphIteratorObserver[] {controller};
    } else {
      return new IGraphIteratorObserver[0];
    }
  }
  
  /**
   * Creates a sub-task of size inputs and hides it from display while still allowing ticks and
   * attribute changes.
   */
  private IProgressMonitor modifyProgressMonitor(IProgressMonitor progressMonitor, int size) {
    IProgressMonitor newProgressMonitor = progressMonitor.subTask(size);
    ProgressDisplayHints hints = ProgressDisplayHints.doNotShowAtAll();
    hints.bSuppressAttributeChanges = false;
    hints.bSuppressTicks = false;
    newProgressMonitor.setDisplayHints(hints);
    return newProgressMonitor;
  }

  /**
   * Gets the result iterator from the analyzer, calls cleanUp on the analyzer, then drains the
   * iterator into a new list that the caller owns.
   */
  private List<IResult> checkFilesByAnalyzer(List<ITestableInput> inputs, FlowAnalysisAnalyzer analyzer) {
    List<IResult> results = new ArrayList<IResult>();
    Iterator<IResult> performFlowAnalysis =
        analyzer.performFlowAnalysis(inputs, FAGlobalProperties.INSTANCE).iterator();
    analyzer.cleanUp();
    while (performFlowAnalysis.hasNext()) {
      results.add(performFlowAnalysis.next());
    }
    return results;
  }

  /**
   * Orders file inputs by absolute path and puts them before every non-file input; two non-file
   * inputs are ordered by name. For example, /a/B.java comes before /a/C.java, and both come
   * before a non-file input.
   */
  static final class FileLocationComparator implements Comparator<ITestableInput> {
    @Override
    public int compare(ITestableInput input0, ITestableInput input1) {
      String sPath0 = null;
      String sPath1 = null;

      if (input0 instanceof IFileTestableInput) {
        sPath0 = ((IFileTestableInput) input0).getFileLocation().getAbsolutePath();
      }
      if (input1 instanceof IFileTestableInput) {
        sPath1 = ((IFileTestableInput) input1).getFileLocation().getAbsolutePath();
      }

      if (sPath0 != null && sPath1 != null) {
        return sPath0.compareTo(sPath1);
      } else if (sPath0 != null) {
        return -1;
      } else if (sPath1 != null) {
        return 1;
      } else {
        return input0.getName().compareTo(input1.getName());
      }
    }
  }

  /**
   * A minimal service context that exposes only a properties object; createParserServiceContext
   * builds one to pass to the parser service.
   */
  private static class JtestParserServiceContext implements IParasoftServiceContext {

    /**
     * The key the parser reads for method declaration binding; createParserServiceContext fills it
     * from the flow-side key below.
     */
    public static final String PARSER_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY = "jtest.parser.java.xast.xmethodbinding.getMethodDeclaration"; //$NON-NLS-1$

    public static final String FLOW_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY = "jtest.analyzer.static.flow.parser.java.xast.xmethodbinding.getMethodDeclaration"; //$NON-NLS-1$

    private final Properties _properties;

    JtestParserServiceContext(Properties properties) {
      _properties = properties;
    }

    public Properties getPreferences() {
      return _properties;
    }
  }

  /**
   * Works on a clone of the run's preferences, so setting the parser-side key does not change the
   * properties the rest of the run sees. The comparison with "true" is case-sensitive: a flow-side
   * value of "TRUE", or no value at all, gives "false" for the parser.
   */
  JtestParserServiceContext createParserServiceContext(IResultsServiceContext context) {
    Properties parserProperties = (Properties) context.getPreferences().clone();
    // copy the flow-side setting to the parser-side key; anything other than "true" becomes "false"
    String parserMethodDeclarationProperty = parserProperties
        .getProperty( JtestParserServiceContext.FLOW_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY, Boolean.FALSE.toString() );
    if(!Boolean.TRUE.toString().equals( parserMethodDeclarationProperty )) {
      parserMethodDeclarationProperty = Boolean.FALSE.toString();
    }
    parserProperties.setProperty( JtestParserServiceContext.PARSER_SIDE_XMETHOD_BINDING_DECLARATION_PROPERTY,
        parserMethodDeclarationProperty );
    JtestParserServiceContext parserServiceContext = new JtestParserServiceContext( parserProperties );
    return parserServiceContext;
  }

}
