/*
 * Parses and processes inputs concurrently on a fixed thread pool. Inputs are grouped by the hash
 * of their compilation data, and one parsing task is submitted per group. Each successfully parsed
 * unit is then queued as its own task on the same pool, which calls the supplied worker; failed
 * parses become setup problem results. All tasks append to one synchronized list, returned after
 * waiting for the group tasks and then for the pool to terminate within the group timeout. A
 * context preference decides whether the pool gets the parallel jobs limit or a single thread.
 */
package com.ellelia.jtest.standards.api.checkers;

import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.ParallelPrefsUtil;
import com.ellelia.jtest.util.problems.CompilationSetupProblem;
import com.ellelia.jtest.util.problems.ProjectCompilationProblem;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ParallerUnitExecutor {

  private final IResultsServiceContext _context;

  public ParallerUnitExecutor(IResultsServiceContext context) {
    _context = context;
  }
  
  /**
   * Only IJavaFile inputs are kept; others are dropped without any result. Inputs with null
   * compilation data share key 0, and the key is a hash code, so files whose data hash to 7, 7 and
   * 0 form two groups: one of two files and one of one.
   */
  private Collection<List<ITestableInput>> groupInputs(List<ITestableInput> testableInputs) {
    Map<Integer, List<ITestableInput>> result = new HashMap<>();
    
    for( ITestableInput testableInput : testableInputs) {
      if (! (testableInput instanceof IJavaFile)) {
        continue;
      }
      final int hashCode = ((IJavaFile) testableInput).getCompilationData() == null ? 0 : ((IJavaFile) testableInput).getCompilationData().hashCode();
      List<ITestableInput> list = result.get(hashCode);
      
      if (list == null) {
        list = new ArrayList<>();
        result.put(hashCode, list);
      }
      list.add(testableInput);
    }
    return result.values();
  }
  
  public List<IResult> schedule(final IUnitWorker unitProcessor, final List<ITestableInput> inputs, final IParserService parser, final IStaticAnalyzerPreferences preferences, final String analyzerId){
    // Synchronized because parsing tasks and unit tasks add to it from several pool threads at
    // once.
    final List<IResult> result = Collections.synchronizedList(new ArrayList<IResult>());
    
    // The limit helper is called with -1 and false; when parallel processing is switched off the
    // pool gets a single thread.
    final ExecutorService executorService = Executors.newFixedThreadPool(isParallelEnabled(getParallelJobsLimit(-1, false)));
    
    List<Future<Boolean>> futures = new ArrayList<>();
    // create task per same compilation data 
    for( final List<ITestableInput> inputsList : groupInputs( inputs )){
      Future<Boolean> future = executorService.submit(()->{
        // Caching is forced on here, and the simultaneous processing limit bounds parsing rather
        // than the group limit.
        final Iterator<IParsedUnitWrapper<IParsedUnit>> nodes = parser.getNodeWrappers(inputsList.iterator(), true, preferences.getSimultaneousProcessingLimit());
        while (nodes.hasNext()) {
          final IParsedUnitWrapper<IParsedUnit> parsedUnitWrapper = nodes.next();
          if (! parsedUnitWrapper.isParsedSuccesfully()) {
            result.addAll(createSetupProblem(parsedUnitWrapper));
          }else{
            // Unit work goes back onto the same pool as a separate task, so the futures do not
            // cover it; only awaitTermination below waits for it.
            executorService.execute(()-> {
              // Each unit is timed under the analyzer's profiler, keyed by this class name and the
              // unit's qualified name.
              PerformanceMeter meter = Profiler.getProfiler(analyzerId).getMeter(getClass().getName(), getUnitQName(parsedUnitWrapper));
              meter.start();
              try {
                result.addAll( unitProcessor.processUnit(parsedUnitWrapper));
              } finally {
                meter.stop();
              }
            });
          }
        }
        return true;
      });
      futures.add( future);
    }
    // Every parsing task must finish queuing its unit tasks before shutdown, because a pool that
    // has been shut down rejects new tasks.
    for( Future<Boolean> future : futures){
      try {
        future.get();
      } catch (InterruptedException | ExecutionException e) {
        Logger.getLogger().warn(e);
      }
    }
    try {
      executorService.shutdown();
      final int groupTimeout = preferences.getGroupTimeout();
      Logger.getLogger().debug(MessageFormat.format("All tasks scheduled for group, awaitTermination with timeout:{0} minutes", groupTimeout));
      // Waits up to the group timeout, in minutes, for the queued unit tasks; the list is returned
      // once this call comes back.
      executorService.awaitTermination( groupTimeout, TimeUnit.MINUTES);
    } catch (InterruptedException e) {
      Logger.getLogger().warn(e);
      // After an interrupt, shutdownNow asks running tasks to stop and drops any still queued.
      executorService.shutdownNow();
    }
    return result;
  }

  /**
   * Falls back to "<UNKNOWN>" with a trace warning when the resource is not an IBaseJvmFile, so
   * profiling works for any resource type.
   */
  private String getUnitQName(final IParsedUnitWrapper<IParsedUnit> parsedUnitWrapper) {
    if (!(parsedUnitWrapper.getResource() instanceof IBaseJvmFile)) {
      Logger.getLogger().warnTrace(MessageFormat.format("Got unknown resource instance! Expected:{0} but got instead: {1}", IBaseJvmFile.class.getName(), parsedUnitWrapper.getResource().getClass().getName()));
      return "<UNKNOWN>";
    }
    return ((IBaseJvmFile) parsedUnitWrapper.getResource()).getQualifiedName();
  }
  
  /**
   * Empty for a successful parse; otherwise a project compilation problem followed by a setup
   * problem built from the parse exception message.
   */
  protected List<IResult> createSetupProblem(IParsedUnitWrapper<IParsedUnit> parsedFile) {
    List<IResult> cResult = new ArrayList<>();
    if (!parsedFile.isParsedSuccesfully()) {
      String sMessage = parsedFile.getParseException().getMessage();
      CompilationSetupProblem problem = new CompilationSetupProblem(sMessage, parsedFile.getResource().getResource());
      ProjectCompilationProblem projectProblem = new ProjectCompilationProblem(parsedFile.getResource().getProjectName());
      cResult.add(projectProblem);
      cResult.add(problem);
    }
    return cResult;
  }
  
  @SuppressWarnings("boxing")
  protected int isParallelEnabled(int numberOfThreads){
    final String property = _context.getPreferences().getProperty( "jtest.unit.executor.parallel.processing.enable", "true");
    if ("true".equalsIgnoreCase( property)) {
      return numberOfThreads;
    }
    Logger.getLogger().debug("Parallel processing is disabled for Java Static Analyzer! Maximum number of processing threads is set to 1");
    return 1;
  }
  
  /**
   * Delegates to the shared preferences helper using this executor's results context.
   */
  protected  int getParallelJobsLimit( int customLimit, boolean bSkipLicense ) {
    return ParallelPrefsUtil.getParallelJobsLimit(_context, customLimit, bSkipLicense);
  }

  /**
   * Called from pool threads for each successfully parsed unit, so implementations may run
   * concurrently.
   */
  public interface IUnitWorker{
    List<IResult> processUnit(IParsedUnitWrapper<IParsedUnit> parsedUnit);
  }
}
