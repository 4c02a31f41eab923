package shaded.com.parasoft.instrumentation.core.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The tasks decide what CoreInstrumentator does. The inputs list is copied and unmodifiable, while
 * the classpath and the flags below can change after construction.
 */
@Immutable
public final class InstrumentationConfiguration
{
    /**
     * Set of tasks to do
     */
    public static enum TASK
    {
        COLLECT_METADATA,

        INSTRUMENT_CLASSES;

        /**
         * Both tasks together; this is the set newConfiguration passes to every configuration it
         * builds.
         */
        public static Set<InstrumentationConfiguration.TASK> ALL = EnumSet.allOf(InstrumentationConfiguration.TASK.class);
    }

    private final List<File>  _inputs;

    private final File        _metadata;

    private final File        _runtimeData;

    /**
     * Not final because setClasspath replaces it.
     */
    private ClasspathContainer _classpath;

    private final Set<TASK>   _tasks;
    
    /**
     * False unless setTestCoverageEnabled is called.
     */
    private boolean isTestCoverageEnabled;

    private InstrumentationConfiguration( List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath, Set<TASK> tasks)
    {
        _inputs = inputs;
        _metadata = metadata;
        _runtimeData = runtimeData;
        _classpath = classpath;
        _tasks = tasks;
    }

    /**
     * No runtime data directory is kept, so only metadata is produced.
     */
    @Deprecated
    public static InstrumentationConfiguration collectMetadata( List<File> inputs, File metadata, ClasspathContainer classpath)
    {
        return new InstrumentationConfiguration(Collections.unmodifiableList(new ArrayList<File>(inputs)), metadata, null, classpath, EnumSet.of(TASK.COLLECT_METADATA));
    }

    /**
     * Instrument only. CoreInstrumentator then writes class data under runtimeData, and the
     * metadata file is not opened.
     */
    public static InstrumentationConfiguration instrument( List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath )
    {
        return new InstrumentationConfiguration(Collections.unmodifiableList(new ArrayList<File>(inputs)), metadata, runtimeData, classpath, EnumSet.of(TASK.INSTRUMENT_CLASSES));
    }

    /**
     * Both tasks. CoreInstrumentator writes class data to the metadata file and does not create a
     * writer under runtimeData.
     */
    public static InstrumentationConfiguration newConfiguration( List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath )
    {
        return new InstrumentationConfiguration(Collections.unmodifiableList(new ArrayList<File>(inputs)), metadata, runtimeData, classpath, TASK.ALL);
    }

    public ClasspathContainer getClasspath()
    {
        return _classpath;
    }

    /**
     * Replaces the classpath container
     * 
     * @param classpath
     */
    public void setClasspath( ClasspathContainer classpath )
    {
        _classpath = classpath;
    }

    /**
     * @return list of input files to be instrumented
     */
    public List<File> getInputs()
    {
        return _inputs;
    }

    /**
     * @return metadata file location or null if metadata saving is not needed
     */
    @Nullable
    public File getMetadata()
    {
        return _metadata;
    }
    
    public void setTestCoverageEnabled(boolean isTestEnabled) {
        isTestCoverageEnabled = isTestEnabled;
    }
    
    public boolean getTestCoverageEnabled() {
        return isTestCoverageEnabled;
    }

    /**
     * @return directory where coverage instrumentation data will be placed or
     *         null if instrumentation is not needed
     */
    @Nullable
    public File getRuntimeData()
    {
        return _runtimeData;
    }

    /**
     * @return tasks to execute
     */
    public Set<TASK> getTasks()
    {
        return _tasks;
    }

    /**
     * Set whether the runtime coverage handler should be used. False by default.
     * 
     * @param bState  
     */
    public void setUseRuntimeCoverageHandler( boolean bState ) {
        _bUseRuntimeCoverageHandler = bState;
    }
    
    public boolean isUseRuntimeCoverageHandlerEnabled() {
        return _bUseRuntimeCoverageHandler;
    }
    private boolean _bUseRuntimeCoverageHandler = false;
    
    /**
     * Set whether multisession coverage is enabled. False by default.
     * 
     * @param bEnabled  
     */
    public void setMultisessionCoverage(boolean bEnabled) {
        _bMultisessionCoverageEnabled = bEnabled;
    }
    
    public boolean isMultisessionCoverageEnabled() {
        return _bMultisessionCoverageEnabled;
    }
    private boolean _bMultisessionCoverageEnabled = false;

}
