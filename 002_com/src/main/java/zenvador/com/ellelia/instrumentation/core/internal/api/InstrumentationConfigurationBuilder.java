/*
 * Collects instrumentation settings through chained calls and creates an
 * InstrumentationConfiguration in build. Values that are never set keep the field defaults: no
 * inputs, null metadata and runtime data, an empty classpath container, no tasks, runtime handler
 * on, and multisession and Jacoco off.
 */
package zenvador.com.parasoft.instrumentation.core.internal.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.core.internal.api.InstrumentationConfiguration.TASK;

public class InstrumentationConfigurationBuilder {

  private List<File> _inputs = Collections.emptyList();
  private File _metadata = null;
  private File _runtimeData = null;
  private ClasspathContainer _classpath = ClasspathContainer.newBuilder().build();
  /**
   * doInstrument and doMetadata add into this set, and build hands the same set to the
   * configuration, so tasks added after build also appear in configurations already built.
   */
  private Set<TASK> _tasks = new HashSet<>();
  private boolean _useRuntimeHandler = true;
  private boolean _useMultiSession = false;
  private boolean _enableJacoco = false;

  public static InstrumentationConfigurationBuilder newBuilder() {
    return new InstrumentationConfigurationBuilder();
  }
  
  public InstrumentationConfigurationBuilder inputs(List<File> inputs)
  {
    // Copies the list and wraps it read-only, so later changes to the caller's list do not reach
    // the configuration.
    _inputs = Collections.unmodifiableList(new ArrayList<>(inputs));
    return this;
  }
  
  public InstrumentationConfigurationBuilder metadata(File metadata) {
    _metadata = metadata;
    return this;
  }
  
  public InstrumentationConfigurationBuilder runtimeData(File runtimeData) {
    _runtimeData = runtimeData;
    return this;
  }
  
  public InstrumentationConfigurationBuilder classpathContainer(ClasspathContainer container) {
    _classpath = container;
    return this;
  }
  
  public InstrumentationConfigurationBuilder tasks(Set<TASK> tasks) {
    // Replaces the set without copying it, so a following doInstrument or doMetadata adds to the
    // caller's set, which must therefore be modifiable.
    _tasks = tasks;
    return this;
  }
  
  public InstrumentationConfigurationBuilder doInstrument() {
    _tasks.add(TASK.INSTRUMENT_CLASSES);
    return this;
  }

  public InstrumentationConfigurationBuilder doMetadata() {
    _tasks.add(TASK.COLLECT_METADATA);
    return this;
  }

  public InstrumentationConfigurationBuilder useRuntimeHandler(boolean useRuntimeHandler) {
    _useRuntimeHandler = useRuntimeHandler;
    return this;
  }
  
  public InstrumentationConfigurationBuilder useMultiSession(boolean useMultiSession) {
    _useMultiSession = useMultiSession;
    return this;
  }

  public InstrumentationConfigurationBuilder enableJacoco(boolean isJacocoEnabled) {
    _enableJacoco = isJacocoEnabled;
    return this;
  }
  
  public InstrumentationConfiguration build()
  {
    return new InstrumentationConfiguration(
        _inputs,
        _metadata,
        _runtimeData,
        _classpath,
        _tasks,
        _useRuntimeHandler,
        _useMultiSession,
        _enableJacoco
    );
  }
}
