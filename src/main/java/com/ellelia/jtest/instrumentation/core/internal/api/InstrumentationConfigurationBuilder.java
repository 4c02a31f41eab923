package com.ellelia.jtest.instrumentation.core.internal.api;

import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Use this class for creating InstrumentationConfiguration. All values are optional and can be set
 * by calling fluent build-like method.
 * WARNING: InstrumentationConfiguration is not fail fast, so its your responsibility to call correct methods. 
 */
public class InstrumentationConfigurationBuilder {

    /**
     * Defaults to an empty, unmodifiable list, so build() never receives null inputs unless a
     * caller passes them.
     */
    private List<File> _inputs = Collections.emptyList();

    private File _metadata = null;

    private File _runtimeData = null;

    private ClasspathContainer _classpath = ClasspathContainer.newBuilder().build();

    /**
     * Kept mutable because doInstrument() and doMetadata() add to it; starts empty, so no task
     * runs unless one is requested.
     */
    private Set<InstrumentationConfiguration.TASK> _tasks = new HashSet<>();

    private boolean _useRuntimeHandler = true;

    private boolean _useMultiSession = false;
    
    private boolean _enableJacoco = false;
    
    private boolean _doNotInstrumentInvalidBytecode = false;

    private SerializersFactory.SERIALIZER _serializer = SerializersFactory.SERIALIZER.getDefault();

    public static InstrumentationConfigurationBuilder newBuilder() {
        return new InstrumentationConfigurationBuilder();
    }

    /**
     * Set input files which should be instrumented
     * @param inputs jars with code to instrument
     * @return this
     */
    public InstrumentationConfigurationBuilder inputs(List<File> inputs) {
        // Copied and wrapped, so later changes to the caller's list do not reach the
        // configuration; a null list throws NullPointerException here.
        _inputs = Collections.unmodifiableList(new ArrayList<>(inputs));
        return this;
    }

    /**
     * File where metadata will be saved (if enabled)
     * @param metadata metadata destination
     * @return this
     */
    public InstrumentationConfigurationBuilder metadata(File metadata){
        _metadata = metadata;
        return this;
    }

    /**
     * Directory where runtimeData will be saved (if enabled)
     * @param runtimeData runtime data destination
     * @return this
     */
    public InstrumentationConfigurationBuilder runtimeData(File runtimeData) {
        _runtimeData = runtimeData;
        return this;
    }

    /**
     * Set up classpath
     * @param container container with correct classpath
     * @return this
     */
    public InstrumentationConfigurationBuilder classpathContainer(ClasspathContainer container){
        _classpath = container;
        return this;
    }

    /**
     * You can change default set of actions
     * @param tasks desired set of actions
     * @return this
     */
    public InstrumentationConfigurationBuilder tasks(Set<InstrumentationConfiguration.TASK> tasks){
        // The given set is stored as is and replaces anything added earlier by doInstrument() or
        // doMetadata(). Call this first, and pass a mutable set if those methods follow, since
        // they add into it.
        _tasks = tasks;
        return this;
    }

    /**
     * You can set option that classes in input files should be instrumented
     * @return this
     */
    public InstrumentationConfigurationBuilder doInstrument() {
        _tasks.add(InstrumentationConfiguration.TASK.INSTRUMENT_CLASSES);
        return this;
    }
    
    public InstrumentationConfigurationBuilder doInstrumentIfTrue(boolean condition) {
        // Lets callers keep one fluent chain instead of branching around doInstrument().
        return condition ? doInstrument() : this;
    }

    /**
     * You can set option that metadata should be collected
     * @return this
     */
    public InstrumentationConfigurationBuilder doMetadata(){
        _tasks.add(InstrumentationConfiguration.TASK.COLLECT_METADATA);
        return this;
    }
    
    public InstrumentationConfigurationBuilder doMetadataIfTrue(boolean condition) {
        return condition ? doMetadata() : this;
    }

    /**
     * You can set option that instrumentation should use runtime handler. If you base your instrumentation process on
     * runtime handler you are able to do coverage.
     * @param useRuntimeHandler whether runtime handler should be used
     * @return this
     */
    public InstrumentationConfigurationBuilder useRuntimeHandler(boolean useRuntimeHandler){
        _useRuntimeHandler =  useRuntimeHandler;
        return this;
    }
    
    public InstrumentationConfigurationBuilder useMultiSession(boolean useMultiSession){
        _useMultiSession = useMultiSession;
        return this;
    }

    public InstrumentationConfigurationBuilder enableJacoco(boolean isJacocoEnabled){
        _enableJacoco = isJacocoEnabled;
        return this;
    }

    public InstrumentationConfigurationBuilder useSerializer(SerializersFactory.SERIALIZER serializer){
        _serializer = serializer;
        return this;
    }

    public InstrumentationConfigurationBuilder doNotInstrumentInvalidBytecode(boolean doNotFailOnVerification) {
        _doNotInstrumentInvalidBytecode = doNotFailOnVerification;
        return this;
    }

    /**
     * Prepare InstrumentationConfiguration. This object should be used to create an instance of an InstrumentatorFactory.
     * @return new InstrumentationConfiguration
     */
    public InstrumentationConfiguration build(){
        // The task set is handed over as the builder holds it, so calling doInstrument() or
        // doMetadata() after build() touches the same set object.
        return new InstrumentationConfiguration(_inputs, _metadata, _runtimeData, _classpath, _tasks, _useRuntimeHandler, _useMultiSession, _enableJacoco, _serializer, _doNotInstrumentInvalidBytecode);
    }
}
