/*
 * Holds the settings for one instrumentation run: input files, metadata and runtime data files,
 * classpath, the set of tasks to perform and three coverage flags. Instances come from
 * InstrumentationConfigurationBuilder through the package-private constructor, either directly or
 * through the static shortcuts here. Callers query the task set with isInstrumentClasses and
 * isCollectMetadata. The classpath, runtime-handler and multisession values can still be replaced
 * after construction through their setters.
 */
package zenvador.com.parasoft.instrumentation.core.internal.api;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Contains configuration of instrumentation process.
 *
 */
@Immutable
public class InstrumentationConfiguration {

  /**
   * Task is a part of instrumentation process, e.g. metadata collection or
   * class instrumentation.
   */
  public static enum TASK {

    /**
     * COLLECT_METADATA and INSTRUMENT_CLASSES may appear together in one configuration, and
     * newConfiguration requests both.
     */
    COLLECT_METADATA,
    INSTRUMENT_CLASSES;

    /**
     * Holds every constant of the enum, built with EnumSet.allOf when the enum is initialized.
     */
    public static Set<TASK> ALL = EnumSet.allOf(TASK.class);
    
  }

  private ClasspathContainer _classpath;
  private final List<File> _inputs;
  private final File _metadata;
  private final File _runtimeData;
  private final Set<TASK> _tasks;
  private boolean isTestCoverageEnabled;
  private boolean _bUseRuntimeCoverageHandler;
  private boolean _bMultisessionCoverageEnabled;
  private final boolean _enableJacoco;

  InstrumentationConfiguration(
      List<File> inputs,
      File metadata,
      File runtimeData,
      ClasspathContainer classpath,
      Set<TASK> tasks,
      boolean useRuntimeCoverageHandler,
      boolean useMultisession,
      boolean enableJacoco) {

    _inputs = inputs;
    _metadata = metadata;
    _runtimeData = runtimeData;
    _classpath = classpath;
    // The task set is kept as passed, not copied, so it is the same object the builder holds.
    _tasks = tasks;
    _bUseRuntimeCoverageHandler = useRuntimeCoverageHandler;
    _bMultisessionCoverageEnabled = useMultisession;
    _enableJacoco = enableJacoco;
  }

  @Deprecated
  public static InstrumentationConfiguration collectMetadata(List<File> inputs, File metadata,
      ClasspathContainer classpath) {

    // Yields a configuration with only COLLECT_METADATA and no runtime data file, so
    // getRuntimeData returns null.
    return InstrumentationConfigurationBuilder.newBuilder() 
      .inputs(inputs) 
      .metadata(metadata) 
      .classpathContainer(classpath) 
      .doMetadata() 
      .build();
  }

  public static InstrumentationConfiguration instrument(List<File> inputs, File metadata,
      File runtimeData, ClasspathContainer classpath) {

    return InstrumentationConfigurationBuilder
      .newBuilder()
      .inputs(inputs)
      .metadata(metadata)
      .runtimeData(runtimeData)
      .classpathContainer(classpath)
      .doInstrument()
      .build();
  }

  /**
   * Differs from instrument only by also adding COLLECT_METADATA, so both tasks run on the same
   * inputs.
   */
  public static InstrumentationConfiguration newConfiguration(List<File> inputs, File metadata,
      File runtimeData, ClasspathContainer classpath) {

    return InstrumentationConfigurationBuilder
      .newBuilder()
      .inputs(inputs)
      .metadata(metadata)
      .runtimeData(runtimeData)
      .classpathContainer(classpath)
      .doInstrument()
      .doMetadata()
      .build();
  }

  public ClasspathContainer getClasspath() {

    return _classpath;
  }

  public void setClasspath(ClasspathContainer classpath) {
    _classpath = classpath;
  }

  public List<File> getInputs() {

    return _inputs;
  }

  @Nullable
  public File getMetadata() {

    return _metadata;
  }

  @Nullable
  public File getRuntimeData() {

    return _runtimeData;
  }

  public Set<TASK> getTasks() {

    return _tasks;
  }

  public boolean isInstrumentClasses() {

    return _tasks.contains(TASK.INSTRUMENT_CLASSES);
  }
  
  public boolean isCollectMetadata() {

    return _tasks.contains(TASK.COLLECT_METADATA);
  }

  public void setUseRuntimeCoverageHandler(boolean bState) {

    _bUseRuntimeCoverageHandler = bState;
  }

  public boolean isUseRuntimeCoverageHandlerEnabled() {

    return _bUseRuntimeCoverageHandler;
  }

  public void setMultisessionCoverage(boolean bEnabled) {
    _bMultisessionCoverageEnabled = bEnabled;
  }

  public boolean isMultisessionCoverageEnabled() {
    return _bMultisessionCoverageEnabled;
  }

  public boolean isJacocoEnabled() {
    return _enableJacoco;
  }

  /**
   * Returns null when Jacoco is off; otherwise the runtime data file must be set, because its path
   * is used directly. Example: runtime data /work/rt gives /work/rt/__dumped_classes__.
   */
  public File getJacocoDumpClassesDir() {
    if (!isJacocoEnabled()) {
      return null;
    }
    
    final File runtimeData = getRuntimeData();
    return new File(runtimeData.getAbsolutePath() + "/" + "__dumped_classes__");
  }
}
