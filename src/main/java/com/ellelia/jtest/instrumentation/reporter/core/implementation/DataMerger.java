/*
 * Builds a coverage tree by joining class data from static data files with runtime events from
 * runtime data files. The single-argument merge reads every static file into a map of
 * ClassStatsBuilder keyed by class id, keeping only classes whose source exists in the tree. It
 * installs a DefaultConsumer and then runs the two-argument merge, which feeds each runtime file's
 * events into those builders. Files that fail to read are gathered and reported as one setup
 * problem. The consumer then turns the builders into per-namespace stats and a root. Calling the
 * two-argument merge directly needs setConsumer first.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.instrumentation.reporter.core.api.IConfiguration;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMergableInfo;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMerger;
import com.ellelia.jtest.instrumentation.reporter.core.api.INamespace;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.instrumentation.reporter.core.util.FileUtil;
import com.ellelia.jtest.instrumentation.reporter.core.util.SourceCheckerUtil;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import javax.annotation.Nonnull;

public class DataMerger implements IMerger, IJtestLogger {

  /**
   * _consumer receives the finished map at the end of the two-argument merge, so it must be set
   * before that call unless the map is empty.
   */
  protected final IConfiguration _configuration;
  private Collection<? extends ITestableInput> inputs;
  private IMerger.ICoverageConsumer _consumer;
  /**
   * One stateless reader is shared by every failed createReader call; it yields no objects.
   */
  private final static DummyDataFactory _DUMMY_FACTORY = new DummyDataFactory();

  /**
   * Package-private, so code outside this package obtains instances through MergerFactory.
   */
  DataMerger(IConfiguration configuration, Collection<? extends ITestableInput> inputs) {
    _configuration = configuration;
    this.inputs = inputs;
  }

  @Override
  public IRoot merge(final ITree tree) {
    // The static map is built before the consumer exists, because the consumer only acts on the
    // map that merge hands it.
    Map<Long, ClassStatsBuilder> staticData = createStaticClassMap(tree);
    DataMerger.DefaultConsumer consumer = new DataMerger.DefaultConsumer(_configuration);
    setConsumer(consumer);
    merge(tree, staticData);
    // Stays null when no static class survived, because the two-argument merge then returns before
    // consume is called.
    return consumer.getRoot();
  }

  @Override
  public IMerger setConsumer(IMerger.ICoverageConsumer consumer) {
    _consumer = consumer;
    return this;
  }

  @Override
  public void merge(final ITree contextTree, final Map<Long, ClassStatsBuilder> staticData) {
    // Returning here skips both the setup problem report and the consumer, so nothing is built for
    // an empty map.
    if (staticData.size() == 0) {
      debug("DataMerger.merge staticData.size()=0"); //$NON-NLS-1$
      return;
    }

    debug("_configuration.getRuntimeDataFiles=" + _configuration.getRuntimeDataFiles());
    List<String> cRuntimeFileWithReadProblem = new ArrayList<String>();
    // The service is looked up once and reused for every runtime file.
    IIDCreatorService parametrizedIDCreatorService =
        ServiceUtil.getService(IIDCreatorService.class, _configuration.getContext());
    Iterator<File> runtimeDataFileIterator = _configuration.getRuntimeDataFiles();
    // A null iterator means there are no runtime files; null entries are skipped one by one.
    while ((runtimeDataFileIterator != null) && runtimeDataFileIterator.hasNext()) {
      File file = runtimeDataFileIterator.next();
      if (file == null) {
        continue;
      }
      List<File> cFileToProcess = new ArrayList<File>();
      // A missing file is replaced by whatever FileUtil.findSimilarFiles returns; an empty result
      // means nothing is read for that entry.
      if (file.exists()) {
        cFileToProcess.add(file);
      }
      else {
        cFileToProcess.addAll(FileUtil.findSimilarFiles(file));
      }
      for (File fileToProcess : cFileToProcess) {
        debug(MessageFormat.format("Reading data from file : {0}", fileToProcess.getAbsolutePath()));
        // A failure in one file is logged and its path recorded, and the loop goes on with the
        // next file.
        try {
          IReader reader = RuntimeDataFactory.createReader(fileToProcess);
          readRuntimeDataFrom(reader, staticData, contextTree, parametrizedIDCreatorService, inputs);
        }
        catch (DataFileException e) {
          error(e);
          cRuntimeFileWithReadProblem.add(fileToProcess.getAbsolutePath());
        }
      }
    }
    // The problem is reported before consume, so the tree is still built from whatever files could
    // be read.
    reportSetupProblem(cRuntimeFileWithReadProblem);
    _consumer.consume(staticData);
  }

  /**
   * Builds one problem listing every failed path and routes it by context type; a context of
   * neither type receives nothing.
   */
  protected void reportSetupProblem(List<String> cRuntimeFileWithReadProblem) {
    if (!cRuntimeFileWithReadProblem.isEmpty()) {
      RuntimeDataReadProblem setupProblem =
          new RuntimeDataReadProblem(cRuntimeFileWithReadProblem,
              com.ellelia.jtest.instrumentation.reporter.core.Messages.DataTypeExceptionMessage);
      IParasoftServiceContext context = _configuration.getContext();
      if (context instanceof IJtestApplicationContext) {
        ((IJtestApplicationContext)context).getSetupResults().add(setupProblem);
      }
      else if (context instanceof IResultsServiceContext) {
        ((IResultsServiceContext)context).reportSetupResult(setupProblem);
      }
    }
  }

  /**
   * Static files are merged into one map from class data to project name; an entry that is equal
   * to one from an earlier file replaces it. One TestModifierCollector is shared by every builder
   * created here.
   */
  private Map<Long, ClassStatsBuilder> createStaticClassMap(final ITree tree) {
    Map<IClassData, String> allReadedData = new HashMap<IClassData, String>();
    for (Entry<File, String> staticFile : _configuration.getStaticDataFiles().entrySet()) {
      allReadedData.putAll(readStaticDataFrom(staticFile));
    }
    Map<Long, ClassStatsBuilder> staticData = new HashMap<Long, ClassStatsBuilder>(allReadedData.size());
    TestModifierCollector testModifierCollector = new TestModifierCollector();
    fillMap(staticData, allReadedData, tree, testModifierCollector);
    return staticData;
  }

  /**
   * collectClassData runs before readEvents starts, because Java evaluates call arguments first;
   * matcher and collector are created anew for each reader.
   */
  static void readRuntimeDataFrom(IReader reader, Map<Long, ClassStatsBuilder> staticData, ITree tree,
      IIDCreatorService parametrizedIDCreatorService, Collection<? extends ITestableInput> inputs) throws DataFileException {

    TestFileMatcher testFileMatcher = new TestFileMatcher(staticData, tree);
    TestDataCollector testDataCollector = new TestDataCollector(reader, testFileMatcher);
    EventsReader.readEvents(reader, staticData, parametrizedIDCreatorService,
        testDataCollector.collectClassData(), testFileMatcher, inputs);
  }

  @Nonnull
  private static IDataReader createReader(@Nonnull File dataFile) {
    IDataReader dataFactory = DataFactoryProvider.createReader(dataFile, new String[] {
        "CMD", "JCMD" }, 2);
    if (dataFactory == null) {
      StaticLogger.warn("Cannot create reader for static data"); //$NON-NLS-1$
      return _DUMMY_FACTORY;
    }
    return dataFactory;
  }

  /**
   * Classes whose source file SourceCheckerUtil cannot find for their project are logged and
   * dropped before any builder is stored.
   */
  private static void fillMap(Map<Long, ClassStatsBuilder> target, Map<IClassData, String> source, ITree tree,
      TestModifierCollector testModifierCollector) {
    for (Entry<IClassData, String> data : source.entrySet()) {
      IClassData classData = data.getKey();
      String sProjectName = data.getValue();
      if (!SourceCheckerUtil.isExisiting(classData, sProjectName, tree)) {
        StaticLogger.info(MessageFormat.format("Skipping: {0}.{1} source file was not found in project", //$NON-NLS-1$
            sProjectName, classData.getSourceFileName()));
        continue;
      }

      DataMerger.updateItemInMap(target, classData,
          new ClassStatsBuilder(classData, sProjectName, null, Optional.ofNullable(testModifierCollector)));
    }
  }

  /**
   * A new class id stores the initialised builder; a repeated id goes through conflict resolution,
   * so the map holds exactly one builder per id.
   */
  static void updateItemInMap(Map<Long, ClassStatsBuilder> target, IClassData classData,
      ClassStatsBuilder builder) {
    if (target.containsKey(classData.getClassId())) {
      updateConflictingItem(builder, target);
    }
    else {
      target.put(classData.getClassId(), builder.init());
    }
  }

  /**
   * The warning text tells duplicate content across projects apart from a hash collision by
   * comparing class names. The builder with the alphabetically lower project name is kept, and a
   * tie keeps the candidate. For example, with stored "beta" and candidate "alpha", compareTo is
   * positive, so the candidate is stored and "beta" is reported as skipped. init runs only on the
   * builder that is stored.
   */
  private static void updateConflictingItem(ClassStatsBuilder candidate,
      Map<Long, ClassStatsBuilder> target) {
    ClassStatsBuilder alreadyStored = target.get(candidate.getClassId());
    if (alreadyStored.getClassName().equals(candidate.getClassName())) {
      StaticLogger.warn(MessageFormat.format("Class: {0} with the same content already defined in two projects: {1} and {2}", //$NON-NLS-1$
          alreadyStored.getClassName(), alreadyStored.getProjectName(), candidate.getProjectName()));
    }
    else {
      StaticLogger.warn(MessageFormat.format("Hashcode collision detected for items: {0}:{1} and {2}:{3}", //$NON-NLS-1$
          alreadyStored.getProjectName(), alreadyStored.getClassName(), candidate.getProjectName(),
          candidate.getClassName()));
    }
    String
        skippedProject =
        candidate.getProjectName(); //We are adding as 'key' the project name with lower alphabetical order
    if (alreadyStored.getProjectName().compareTo(
        candidate.getProjectName()) >= 0) {
      target.put(candidate.getClassId(), candidate.init());
      skippedProject = alreadyStored.getProjectName();
    }
    StaticLogger.warn(MessageFormat
        .format("Coverage for item: {0}:{1} will not be calculated", alreadyStored.getClassName(), skippedProject)); //$NON-NLS-1$
  }

  /**
   * Each builder is built and grouped under its Namespace. iterator.remove empties staticData as
   * it goes, so the caller's map is empty afterwards and cannot be reused.
   */
  private static Map<INamespace, List<IMergableInfo>> produceStats(Map<Long, ClassStatsBuilder> staticData) {
    Map<INamespace, List<IMergableInfo>> results = new HashMap<INamespace, List<IMergableInfo>>(staticData.size());
    Iterator<Entry<Long, ClassStatsBuilder>> iterator = staticData.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<Long, ClassStatsBuilder> next = iterator.next();

      ClassStatsBuilder builder = next.getValue();
      IMergableInfo data = builder.build();

      Namespace currentNamespace = Namespace.createNamespaceFor(data);
      // computeIfAbsent creates the list on the first class of a namespace; later classes are
      // appended in the map's iteration order.
      List<IMergableInfo> classes = results.computeIfAbsent(currentNamespace, k -> new LinkedList<IMergableInfo>());
      classes.add(data);

      iterator.remove();
    }

    return results;
  }

  @Nonnull
  private static Map<IClassData, String> readStaticDataFrom(@Nonnull Entry<File, String> dataFile) {
    IDataReader dataFactory = createReader(dataFile.getKey());
    Map<IClassData, String> result = new HashMap<IClassData, String>();
    ClassData[] datas = dataFactory.readObject(ClassData.class);
    if (datas != null) {
      for (ClassData data : datas) {
        result.put(data, dataFile.getValue());
      }
    }

    if (result.size() == 0) {
      StaticLogger.debug("Could not read any object from given static data file"); //$NON-NLS-1$
    }
    StaticLogger.info("Reading ended, data read size=" + result.size());
    return result;
  }

  /**
   * A null-object reader: init reports failure and both read methods return null.
   */
  private static class DummyDataFactory implements IDataReader {

    public void finish() {
    }

    public boolean init() {
      return false;
    }

    public Serializable read() {
      return null;
    }

    @Override
    public <T> T[] readObject(Class<T> clazz) {
      return null;
    }
  }

  /**
   * Holds the root built by the last consume; getRoot returns null before that.
   */
  public static class DefaultConsumer implements IMerger.ICoverageConsumer {

    private final IConfiguration _configuration;
    private IRoot _root = null;

    public DefaultConsumer(IConfiguration configuration) {
      _configuration = configuration;
    }

    public IRoot getRoot() {
      return _root;
    }

    @Override
    public void consume(Map<Long, ClassStatsBuilder> staticData) {
      // produceStats empties staticData while grouping; the grouped classes are merged into a
      // fresh TreeBuilder before the root is built.
      Map<INamespace, List<IMergableInfo>> filesToClasses = DataMerger.produceStats(staticData);
      ITreeBuilder builder = new TreeBuilder();
      builder.mergeAll(filesToClasses);
      _root = builder.build();
      printDiagnosticCoverageInfo();
    }

    /**
     * The dump runs when the system property (default "false") or the context preference under the
     * same key equals "true", ignoring case. An absent preference compares as false, and a true
     * system property means the preference is never read.
     */
    protected void printDiagnosticCoverageInfo() {
      IParasoftServiceContext context = _configuration.getContext();
      if ("true".equalsIgnoreCase(System.getProperty("jtest.diagnostic.coverage", "false")) ||
          "true".equalsIgnoreCase(context.getPreferences().getProperty("jtest.diagnostic.coverage"))) {
        DiagnosticCoverageDumper.dumpDiagnosticCoverageFile(_root);
      }
    }
  }
}
