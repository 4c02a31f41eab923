/*
 * Turns instrumentation data and one runtime coverage file into result objects in four steps: read
 * class ids per class name, pick the matching inputs from the context tree, merge static and
 * runtime data into a coverage root, and convert that root into results. The class id map feeds
 * both input selection and the final conversion, and the same input collection is passed to root
 * creation and conversion. The last two steps are timed with meters from the shared coverage
 * profiler.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.reporter.CoverageReporter;
import com.ellelia.jtest.instrumentation.reporter.core.api.IConfiguration;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class used to report coverage results from instrumentation and runtime data.
 */
public class Reporter {

  Reporter() {
  }

  public static List<IResult> reportCoverage(ICoverageInfoBuilderFactory coverageBuilderFactory, ITree context, File instrumentationData, File runtimeFile, final ICoveragePreferences configuration, final IParasoftServiceContext jtestContext, final boolean isCollectCoverageForTestFolders, final boolean isEnableJacoco, final List<String> includes) {
    // Static entry point that delegates to a new instance.
    return new Reporter().reportCoverageImpl( coverageBuilderFactory, context, instrumentationData, runtimeFile, configuration, jtestContext, isCollectCoverageForTestFolders, isEnableJacoco, includes );
  }

  /**
   * The order is fixed: inputs depend on the id map, and the root depends on the inputs.
   */
  public List<IResult> reportCoverageImpl(ICoverageInfoBuilderFactory coverageBuilderFactory, ITree context, File instrumentationData, File runtimeFile, final ICoveragePreferences configuration, final IParasoftServiceContext jtestContext, final boolean isCollectCoverageForTestFolders, final boolean isEnableJacoco, final List<String> includes) {
    Map<String, List<Long>> classIds = readInstrumentationData(instrumentationData, isEnableJacoco, includes);
    Collection<ITestableInput> inputs = getInputs(context, isCollectCoverageForTestFolders, classIds);
    IRoot root = createRoot(runtimeFile, jtestContext, context, inputs, isEnableJacoco);
    return doReport(coverageBuilderFactory, root, configuration, classIds, inputs);
  }

  private List<IResult> doReport(ICoverageInfoBuilderFactory coverageBuilderFactory, IRoot root, ICoveragePreferences configuration, Map<String, List<Long>> classIds, Collection<ITestableInput> inputs) {
    PerformanceMeter meter = null;
    try {
      meter = JtestCoverageReporterProfiler.getMeter( getClass(), "Transforming coverage data to xtest classes" );
      // The meter is stopped in finally so timing ends even when reporting throws; the null check
      // covers a failing getMeter.
      meter.start();
      CoverageReporter reporter = new CoverageReporter( coverageBuilderFactory, root, configuration, classIds );
      // Conversion gets its own list copy of the inputs.
      return reporter.report( new ArrayList<ITestableInput>( inputs ) );
    } finally {
      if( meter != null ) {
        meter.stop();
      }
    }
  }

  private IRoot createRoot(File runtimeFile, IParasoftServiceContext jtestContext, ITree context, Collection<ITestableInput> inputs, boolean isEnableJacoco) {
    PerformanceMeter meter = null;
    try {
      meter = JtestCoverageReporterProfiler.getMeter( getClass(), "Reading coverage files" );
      meter.start();
      return CoverageDataRootCreator.reportCoverage(CoverageConfig.build(runtimeFile, jtestContext), context, inputs, isEnableJacoco);
    } finally {
      if( meter != null ) {
        meter.stop();
      }
    }
  }

  private Map<String, List<Long>> readInstrumentationData(File instrumentationData, boolean isEnableJacoco, List<String> includes) {
    return getReader( instrumentationData, isEnableJacoco, includes ).readInstrumentationData();
  }

  IInstrumentationDataReader getReader(File instrumentationData, boolean isEnableJacoco, List<String> includes) {
    // With Jacoco enabled, class files are looked up in __dumped_classes__ beside the data file,
    // so /out/data becomes /out/__dumped_classes__; the data file itself is still passed to the
    // reader.
    return isEnableJacoco
        ? new JacocoInstrumentationDataReader( instrumentationData, new File( instrumentationData.getParentFile().getAbsolutePath() + File.separator + "__dumped_classes__" ), includes )
        : new InstrumentationDataReader( instrumentationData );
  }

  protected Collection<ITestableInput> getInputs(ITree context, boolean isCollectCoverageForTestFolders, Map<String, List<Long>> classIds) {
    // Only classes whose names appear in the id map are requested from the context, then test
    // classes are dropped unless test folders are collected.
    return applyExtraFilter( getTestExcludeFilter( isCollectCoverageForTestFolders ), context.getFilteredClasses( classIds.keySet() ) );
  }

  protected IExcludeFilter getTestExcludeFilter(boolean isCollectCoverageForTestFolders) {
    // Collecting test folders swaps in a filter that accepts everything.
    return isCollectCoverageForTestFolders ? IExcludeFilter.ACCEPT_ALL_FILTER : getExcludeTestClassesFilter();
  }

  protected IExcludeFilter getExcludeTestClassesFilter() {
    return new ExcludeTestClassesFilter();
  }

  /**
   * Applies filter to input resources
   */
  private static Collection<ITestableInput> applyExtraFilter(IExcludeFilter filter, Collection<ITestableInput> files) {
    // Removes out-of-scope entries in place from the collection the context returned, and every
    // entry is cast to IJtestResource.
    for(Iterator<ITestableInput> iterator = files.iterator(); iterator.hasNext();) {
      ITestableInput file = iterator.next(); 
      if(!filter.isScoped((IJtestResource)file)) {
        iterator.remove();
      }
    }
    return files;
  }

  public static class CoverageConfig implements IConfiguration {
    /**
     * A single iterator is kept and handed out on each call, so once consumed, later calls see no
     * more files.
     */
    private final Iterator<File> _runtimeFileIterator;
    private final IParasoftServiceContext _context;

    public static IConfiguration build(File runtimeFile, IParasoftServiceContext context) {
      return new CoverageConfig( Collections.singletonList( runtimeFile ).iterator(), context );
    }

    private CoverageConfig(Iterator<File> runtimeFiles, IParasoftServiceContext context) {
      _runtimeFileIterator = runtimeFiles;
      _context = context;
    }

    @Override
    public Iterator<File> getRuntimeDataFiles() {
      return _runtimeFileIterator;
    }

    @Override
    public Map<File, String> getStaticDataFiles() {
      // No extra static data files are supplied; static data is built from the inputs instead.
      return Collections.emptyMap();
    }

    @Override
    public IParasoftServiceContext getContext() {
      return _context;
    }
  }

}
