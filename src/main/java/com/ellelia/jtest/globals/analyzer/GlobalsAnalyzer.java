/*
 * Collects global data from parsed Java compilation units during pre-analysis. isEnabled turns the
 * analyzer on only when an IGlobalsAnalyzerService reports the globals API enabled; it then
 * creates the shared collector, reads the parallel-processing preference and registers the
 * analyzer with the complete-scope attacher. Accepted inputs, limited to Java files, are grouped
 * up to a limit taken from the simultaneous-processing preference. process parses each group,
 * hands well-parsed units to the collector and returns setup problems for units that failed to
 * parse, postGroup clears the parser between groups, and postAnalyze lets the collector finish.
 */
package com.ellelia.jtest.globals.analyzer;

import com.ellelia.jtest.analyzer.PreferencesUtil;
import com.ellelia.jtest.common.ICompleteAnalyzer;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.analyzers.IGlobalAnalyzer;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.globals.DatabaseAnalyzer;
import com.ellelia.jtest.globals.collector.GlobalDataCollector;
import com.ellelia.jtest.globals.collector.GlobalDataHandler;
import com.ellelia.jtest.globals.utils.GlobalsServiceUtil;
import com.ellelia.jtest.globals.utils.UniqueIdBuilder;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.CompilationSetupProblemFactory;
import com.ellelia.jtest.standards.api.IGlobalsAnalyzerService;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.parallel.ParallelPreferences;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Analyzer for global data collection.
 */
public class GlobalsAnalyzer 
  extends DatabaseAnalyzer
  implements IGlobalAnalyzer, ICompleteAnalyzer, IJtestLogger
{
  
  // region Constants & Variables
    
  
  private static String _sVersion = null;
  
  /** 
   * Version used when no bundle version is available.
   */
  private static final String ANALYZER_DEFAULT_VERSION = "1.0.0";
  
  /**
   * Returned by getId of the analyzer info and used to name the profiler token in process as
   * "<id>:process".
   */
  public static final String ANALYZER_ID = "com.ellelia.jtest.globals.analyzer.GlobalsAnalyzer";
  
  private static final String ANALYZER_MESSAGE = "Jtest globals collector";  
  
  /**
   * Read by getSimultanousLimit; the value is both the parser batch size in process and the input
   * to the group size.
   */
  private static final String SIMULTANOUS_LIMIT = "com.ellelia.jtest.globals.analyzer.simultaneous.processing.limit";
  
  /**
   * A missing or blank value allows parallel processing; any value other than "true", compared
   * without case, turns it off.
   */
  private static final String ALLOW_PARALLEL_PROCESSING = "com.ellelia.jtest.globals.analyzer.parallel.processing";
  
  /**
   * Used when the simultaneous limit preference is missing or is not an integer.
   */
  private static final int _DEFAULT_SIMULTANOUS_LIMIT = 400;
  
  /**
   * Built by an anonymous class that keeps a reference to this instance, so its getVersion goes
   * through getVersionImpl.
   */
  private final IAnalyzerInfo _ANALYZER_INFO = initAnalyzerInfo();
    
  /**
   * Set by isEnabled and read by endAnalyze; stays null until isEnabled runs.
   */
  private IConsole _console = null;
  
  /** Parser component. */
  private IParserService _parser = null;
  
  /**
   * The synchronizedSet wrapper makes single add and contains calls synchronized, but iterating
   * over the set still requires holding the set's own lock.
   */
  private Set<Long> _processedCompilations = Collections.synchronizedSet( new HashSet<Long>() );
  
  /** 
   * Defines if parallel processing is allowed.
   */
  private boolean _bAllowParallelProcessing = true;

  private Collection<IJtestProject> _testingProjects = Collections.emptyList();
  
  // endregion  
  // region Init
   
  
  private void init(IResultsServiceContext ctx){
    // get parser
    _parser = GlobalsServiceUtil.getParser(ctx);
  }
  
  // endregion   
  // region Analyzer implementation
  
  
  public void endAnalyze(){
    // Prints the wait message only if isEnabled has already stored a console.
    if(_console != null){
      _console.writeln(Messages.PLEASE_WAIT);
    }
  }

  /**
   * Maps compilation ids to the Java file inputs.
   */
  private Map<String, ITestableInput> collectIdentifiers(Collection<ITestableInput> inputs){
    Map<String, ITestableInput> result = new HashMap<>();
    for(ITestableInput input : inputs){
      // Inputs that are not Java files are skipped; if two files give the same compilation id, put
      // keeps the later one.
      if(input instanceof IJavaFile){
        result.put(UniqueIdBuilder.getCompilationId((IJavaFile) input), input);
      }
    }
    return result;
  }

  @Override
  public IAnalyzerInfo getAnalyzerInfo(){
    return _ANALYZER_INFO;
  }
  
  protected Set<Long> getProcessedCompilations(){
    return _processedCompilations;
  }
  
  protected PerformanceMeter getProfileMeter(String sMethodName){
    // The meter is keyed by the runtime class, so each subclass gets its own meters in the shared
    // "Analyzers Profiler".
    return Profiler.getProfiler("Analyzers Profiler").getMeter(getClass(), sMethodName);
  }
  
  protected final String getVersionImpl(String sDefaultVersion){
    // _sVersion is static, so the version found for the first caller's class is reused by every
    // instance; when no bundle info is found nothing is cached and the lookup is tried again on
    // the next call.
    if(_sVersion == null){
      IBundleInfo bundleInfo = ServiceUtil.getServicesProvider().getBundleInfo(getClass());
      if(bundleInfo != null){
        _sVersion = bundleInfo.getVersion();
      }
    }
    // With no bundle version, the caller's default is returned, e.g. "1.0.0" from the analyzer
    // info.
    return _sVersion == null? sDefaultVersion : _sVersion;
  }
  
  // endregion
  // region Implementation of IGlobalAnalyzer
  
  
  public boolean isEnabled(ITestConfigurationServiceContext ctx, IConsole console){
    // The console is stored even when no service enables the analyzer, so endAnalyze can still
    // print through it.
    _console = console;
    // check globals collector service 
    List<IGlobalsAnalyzerService> services = ServiceUtil.getServices(IGlobalsAnalyzerService.class, ctx);
    // The first service reporting the API enabled decides; later services are not asked, and an
    // empty list gives false.
    for(IGlobalsAnalyzerService service: services){
      if(service.isGlobalsAPIEnabled(ctx, console)){ 
        // If collector setup fails the error is only logged, the analyzer is still registered, and
        // process then skips collection because _collector stays null.
        initGlobalDataCollector(ctx, console);
        _bAllowParallelProcessing = isParallelProcessingAllowed(ctx);  
        
        IAnalyzerAttacherService analyzersService 
          = ServiceUtil.getService( IAnalyzerAttacherService.class, ctx);
        analyzersService.getAttacherFor(IAnalyzerAttacherService.ScopeType.COMPLETE)
          .addAnalyzer(this);
        return true;
      }    
    }
    return false;
  }
  
  // endregion
  // region Global data collection
 
    
  /** Global data containers collector. */
  private GlobalDataCollector _collector = null;

  
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected GroupingIterator<ITestableInput> getGroupingIterator(Iterator<ITestableInput> it, IResultsServiceContext ctx){
    // The context must be an IJtestApplicationContext, or the cast throws ClassCastException; the
    // raw cast adapts FileGroupingIterator to the expected generic type.
    return (GroupingIterator) new AbstractAnalyzer.FileGroupingIterator(it, getGroupProcessingLimit((IJtestApplicationContext)ctx));
  }
  
  /**
   * @param context the application context
   * @return the group processing amount of testables
   */
  private int getGroupProcessingLimit(IJtestApplicationContext context) {
      // With parallel processing, PreferencesUtil derives the group size from the simultaneous
      // limit, the total testables amount and the parallel preferences; without it, the
      // simultaneous limit is used directly.
      if (allowParallelProcessing()) {
          return PreferencesUtil.calculateGroupProcessingLimit(getSimultanousLimit(context),
                  context.getTestablesAmount(), true, ParallelPreferences.get(context));
      } else {
          return getSimultanousLimit(context);
      }
  }

  /**
   * @return the simultaneous limit
   */
  private int getSimultanousLimit(IResultsServiceContext ctx) {
      int simultanousLimit = 0;
      try {
          // A missing property reaches parseInt as null, which also throws NumberFormatException;
          // e.g. null or "abc" logs a warning and gives 400, while "150" gives 150 and "0" is
          // returned unchanged.
          simultanousLimit = Integer.parseInt(ctx.getPreferences().getProperty(
                  SIMULTANOUS_LIMIT));
      } catch (NumberFormatException nfe) {
          warn(nfe);
          simultanousLimit = _DEFAULT_SIMULTANOUS_LIMIT;
      }
      return simultanousLimit;
  }

  /**
   * Creates analyzer information.
   */
  private IAnalyzerInfo initAnalyzerInfo(){
    return new IAnalyzerInfo(){
      public String[] getAnalysisTypes() {
        // Marks the analyzer as taking part in pre-analysis.
        return ParasoftConstants.PRE_ANALYIS;
      }

      @Override
      public String getId() {
        return ANALYZER_ID;
      }

      public String getMessage() {
        return ANALYZER_MESSAGE;
      }

      public String getName() {
        return Messages.ANALYZER_NAME;
      }

      @Override
      public String getShortName() {
        return Messages.ANALYZER_SHORT_NAME;
      }

      public String getVersion() {
        return getVersionImpl(ANALYZER_DEFAULT_VERSION);
      }
    };
  }
  
  /**
   * Prepares global data collector.
   * @param ctx - application context
   */
  private void initGlobalDataCollector(ITestConfigurationServiceContext ctx, IConsole console){
    try{
      // Any exception from the shared handler is logged and swallowed, so isEnabled still goes on
      // to enable the analyzer.
      _collector = GlobalDataHandler.getInstance().initialize(ctx, console);
    }
    catch(Exception exc){
      error("Cannot initialize global data collector", exc);
    }
  }
  
  private boolean isParallelProcessingAllowed(ITestConfigurationServiceContext ctx){
    String allowParallelProcessingProperty = ctx.getPreferences().getProperty(ALLOW_PARALLEL_PROCESSING); 
    // Example: null or "  " gives true, "TRUE" gives true, and "yes" gives false.
    if(UString.isEmptyStringTrimmed(allowParallelProcessingProperty)){
      return true;
    }
    return Boolean.TRUE.toString().equalsIgnoreCase(allowParallelProcessingProperty);
  }
  
  // endregion
  // region Implementation of AbstractAnalyzer
  
  
  @Override
  protected boolean isTestableAccepted(ITestableInput testable){
    // accept only Java compilations
    //
    if(super.isTestableAccepted(testable)){
      // A testable must pass the base checks and also be a Java file.
      return testable instanceof IJavaFile;
    }
    return false;
  }
  
  protected void postAnalyze(){
    if(_collector != null){
      // Skipped when the collector could not be created.
      _collector.postCollect();
    }
  }
  
  @Override
  protected void postGroup(){
    // Clean up the parser after each group
    //
    if (_parser != null) {
      // Runs before the base postGroup, so the parser is cleared after every group.
      _parser.cleanUp();
    }
    super.postGroup();
  }
  
  protected List<IResult> process( List<ITestableInput> inputs,
                                   IResultsServiceContext ctx,
                                   @SuppressWarnings("unused")IConsole console,
                                   @SuppressWarnings("unused")IProgressMonitor monitor)
  {
    // The token is closed in the finally block, so time is recorded also on the early return and
    // when an exception is thrown.
    JProfiler.Token token = JProfiler.begin("analyzer", getAnalyzerInfo().getId() + ":process");
    try{
      List<IResult> reportedProblems = new ArrayList<>(0);
      // The parser is fetched again for every group before the empty check, so _parser follows the
      // context of the latest call.
      init(ctx);      
      if(inputs.isEmpty()){
        return reportedProblems;
      }
      Iterator<IParsedUnitWrapper<IParsedUnit>> nodesIterator;
      // Parses the group in batches no larger than the simultaneous-processing limit.
      nodesIterator = _parser.getNodeWrappers(inputs.iterator(),
                                              true,
                                              getSimultanousLimit(ctx));
      while (nodesIterator.hasNext()) {
        IParsedUnitWrapper<IParsedUnit> nextNodeWrapper = nodesIterator.next();
        // Units that fail to parse are not collected; instead they become setup problems that are
        // returned as this group's results.
        if (nextNodeWrapper.isParsedSuccesfully()) {
          IXCompilationUnit compilationUnit = (IXCompilationUnit) nextNodeWrapper.getParsedUnit();
          try{
            if(_collector != null){
              _collector.collect(compilationUnit);
            }
          }  
          catch(Exception e){
            // Uses an empty name when the wrapper has no resource; the error is logged and the
            // loop goes on with the next unit.
            String sFileName = Optional.ofNullable(nextNodeWrapper.getResource())
                                       .map(IJtestResource::getName)
                                       .orElse("");
            error( "Error during collecting global data: " + sFileName, e);
          }
        }
        else {
          reportedProblems.addAll(CompilationSetupProblemFactory.createSetupProblem(nextNodeWrapper));
        }
      }
      return reportedProblems;
    }
    finally{
      token.finished();
    }
  }
  
  // endregion
  // region Parallel processing
    
  /**
   * @return True if parallel processing is allowed. 
   */
  protected boolean allowParallelProcessing(){
    // Starts as true and is set from the preference only once isEnabled enables the analyzer.
    return _bAllowParallelProcessing;
  }
    
  // endregion
}
