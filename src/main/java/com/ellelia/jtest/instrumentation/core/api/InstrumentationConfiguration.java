package com.ellelia.jtest.instrumentation.core.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Class used by gateway to send configuration data.
 */
@Immutable
public final class InstrumentationConfiguration
{
    /**
     * Not final because setClasspath can replace it after construction.
     */
    private ClasspathContainer _classpath;
    private final List<File> _inputs;
    private final File _metadata;
    private final File _runtimeData;
    private final Set<TASK> _tasks;
    /**
     * These three flags default to false and are set only through their setters after a factory
     * call.
     */
    private boolean isTestCoverageEnabled;
    private boolean _bUseRuntimeCoverageHandler = false;
    private boolean _bMultisessionCoverageEnabled = false;

    private InstrumentationConfiguration( List<File> inputs, File metadata, File runtimeData,
            ClasspathContainer classpath, Set<TASK> tasks ) {
        super();
        _inputs = inputs;
        _metadata = metadata;
        _runtimeData = runtimeData;
        _classpath = classpath;
        _tasks = tasks;
    }

    /**
     * Factory for configuration that will be only collecting metadata.
     * 
     * @param inputs
     *            List of inputs to be processed
     * @param metadata
     *            Metadata directory
     * @param classpath
     *            Classpath for processing
     * @return InstrumentationConfiguration for given parameters.
     */
    @Deprecated
    public static InstrumentationConfiguration collectMetadata( List<File> inputs, File metadata,
            ClasspathContainer classpath ) {
        // Each factory copies inputs into an unmodifiable list, so later changes to the caller's
        // list are not seen and the returned inputs cannot be modified; a null list throws
        // NullPointerException from the ArrayList copy. This factory passes no runtime data
        // directory, which is why getRuntimeData is nullable.
        return new InstrumentationConfiguration( Collections.unmodifiableList( new ArrayList<File>(
                inputs ) ), metadata, null, classpath, EnumSet.of( TASK.COLLECT_METADATA ) );
    }

    /**
     * Factory for configuration that will be only instrumenting classes.
     * 
     * @param inputs
     *            List of inputs to be processed
     * @param metadata
     *            Metadata directory
     * @param runtimeData
     *            Runtime data directory
     * @param classpath
     *            Classpath for processing
     * @return InstrumentationConfiguration for given parameters.
     */
    public static InstrumentationConfiguration instrument( List<File> inputs, File metadata,
            File runtimeData, ClasspathContainer classpath ) {
        return new InstrumentationConfiguration( Collections.unmodifiableList( new ArrayList<File>(
                inputs ) ), metadata, runtimeData, classpath, EnumSet
                .of( TASK.INSTRUMENT_CLASSES ) );
    }

    /**
     * Factory for configuration performing all tasks.
     * 
     * @param inputs
     *            List of inputs to be processed
     * @param metadata
     *            Metadata directory
     * @param runtimeData
     *            Runtime data directory
     * @param classpath
     *            Classpath for processing
     * @return InstrumentationConfiguration for given parameters.
     */
    public static InstrumentationConfiguration newConfiguration( List<File> inputs, File metadata,
            File runtimeData, ClasspathContainer classpath ) {
        // TASK.ALL holds every task, so this configuration both collects metadata and instruments
        // classes.
        return new InstrumentationConfiguration( Collections.unmodifiableList( new ArrayList<File>(
                inputs ) ), metadata, runtimeData, classpath, TASK.ALL );
    }

    /**
     * Provides classpath for configuration.
     * 
     * @return ClasspathContainer with configured classpath.
     */
    public ClasspathContainer getClasspath() {
        return _classpath;
    }

    public void setClasspath( ClasspathContainer classpath ){
        _classpath = classpath;
    }

    /**
     * Provides inputs for instrumentation process.
     * 
     * @return List of {@link File} that stores inputs that should be processed.
     */
    public List<File> getInputs() {
        return _inputs;
    }

    /**
     * Provides directory where metadata is or will be storage.
     * 
     * @return {@link File} where metadata is or will be storage.
     */
    @Nullable
    public File getMetadata() {
        return _metadata;
    }

    public void setTestCoverageEnabled( boolean isTestEnabled ) {
        isTestCoverageEnabled = isTestEnabled;
    }

    public boolean getTestCoverageEnabled() {
        return isTestCoverageEnabled;
    }

    /**
     * Provides directory where data used in runtime is / will be storage.
     * 
     * @return {@link File} where data is / will be storage.
     */
    @Nullable
    public File getRuntimeData() {
        return _runtimeData;
    }

    /**
     * Provides information about what kind of tasks are used in actual configuration.
     * 
     * @return {@link Set} of {@link TASK} for this configuration.
     */
    public Set<TASK> getTasks() {
        // The set held is returned as is, not copied.
        return _tasks;
    }

    public void setUseRuntimeCoverageHandler(boolean bState){
        _bUseRuntimeCoverageHandler = bState;
    }

    public boolean isUseRuntimeCoverageHandlerEnabled(){
        return _bUseRuntimeCoverageHandler ;
    }

    public void setMultisessionCoverage(boolean bEnabled){
        _bMultisessionCoverageEnabled = bEnabled;
    }

    public boolean isMultisessionCoverageEnabled(){
        return _bMultisessionCoverageEnabled;
    }

    /**
     * Defines state of configuration i.e. tasks that should be performed.
     */
    public enum TASK
    {
        /**
         * Configuration only collects metadata.
         */
        COLLECT_METADATA,
        /**
         * Configuration only instrument classes.
         */
        INSTRUMENT_CLASSES;

        /**
         * Collection of all tasks.
         */
        public static Set<TASK> ALL = EnumSet.allOf( TASK.class );
    }
}
