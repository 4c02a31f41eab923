/*
 * Holds the settings of one instrumentation run: input files, metadata and runtime data locations,
 * the classpath, the tasks to perform, and switches for the runtime coverage handler, multisession
 * coverage, JaCoCo, the serializer and invalid bytecode. Instances come from
 * InstrumentationConfigurationBuilder, either directly or through the three static factories,
 * which differ only in the files and tasks they set. Task queries are answered from the stored
 * task set. The classpath, the serializer and the two coverage switches can still be changed
 * through setters after construction.
 */
package zenvador.com.parasoft.instrumentation.core.internal.api;

import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/*
 * Contains configuration for Instrumentation process.
 */
@Immutable
public class InstrumentationConfiguration {
	
	/**
	 * The two jobs a run can perform; a configuration holds any subset of them, including none.
	 */
	public enum TASK {
		COLLECT_METADATA,
		INSTRUMENT_CLASSES;
		
		/**
		 * Set holding every task constant, which can be passed to the builder's tasks method.
		 */
		public static Set<TASK> ALL = EnumSet.allOf( TASK.class );
	}

	private SerializersFactory.SERIALIZER _serializer;
	
	private ClasspathContainer _classpath;
	
	private final List<File> _inputs;
	
	private final File _metadata;
	private final File _runtimeData;
	
	
	private final Set<TASK> _tasks;
	
	
	private boolean _bUseRuntimeCoverageHandler;
	private boolean _bMultisessionCoverageEnabled;
	
	private final boolean _enableJacoco;
	private final boolean _doNotInstrumentInvalidBytecode;

	/**
	 * Package-private, so instances are made through the builder; the given list and task set are
	 * stored as passed, without copying.
	 */
	InstrumentationConfiguration(List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath,
			Set<TASK> tasks, boolean bUseRuntimeCoverageHandler, boolean bEnableMultisessionCoverage, boolean enableJacoco,
			SerializersFactory.SERIALIZER serializer, boolean doNotInstrumentInvalidBytecode) {
		super();
		this._inputs = inputs;
		this._metadata = metadata;
		this._runtimeData = runtimeData;
		this._classpath = classpath;
		this._tasks = tasks;
		_bUseRuntimeCoverageHandler = bUseRuntimeCoverageHandler;
		_bMultisessionCoverageEnabled = bEnableMultisessionCoverage;
		_enableJacoco = enableJacoco;
		_serializer = serializer;
		_doNotInstrumentInvalidBytecode = doNotInstrumentInvalidBytecode;
	}
	
	/**
	 * Factory method to create {@link InstrumentationConfiguration}
	 * for collecting metadata.
	 */
	@Deprecated 
	public static InstrumentationConfiguration collectMetadata(List<File> inputs, File metadata, ClasspathContainer classpath){
		// Leaves runtime data null and adds only the COLLECT_METADATA task.
		return InstrumentationConfigurationBuilder
				.newBuilder()
				.inputs(inputs)
				.metadata(metadata)
				.classpathContainer(classpath)
				.doMetadata()
				.build();
	}
	
	/**
	 * Factory method to create {@link InstrumentationConfiguration}
	 * for instrument job.
	 * Please note, NO METADATA will be gatered.
	 */
	public static InstrumentationConfiguration instrument(List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath){
		// Adds only the INSTRUMENT_CLASSES task, so isCollectMetadata returns false.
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
	 * Factory method to create {@link InstrumentationConfiguration}
	 * for newly created configs (instrument + collect metadata).
	 */
	public static InstrumentationConfiguration newConfiguration(List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath){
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
	

	/**
	 * Null when the builder never received a metadata file, since the builder's default is null.
	 */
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
	
	public boolean isInstrumentClasses(){
		return _tasks.contains(TASK.INSTRUMENT_CLASSES);
	}
	
	/**
	 * True when neither task was added, for example when a builder was used with no doInstrument
	 * or doMetadata call.
	 */
	public boolean isNoJobScheduled(){
		return _tasks.isEmpty();
	}
	
	public boolean isCollectMetadata(){
		return _tasks.contains(TASK.COLLECT_METADATA);
	}
	
	public void setUseRuntimeCoverageHandler(boolean bState){
		_bUseRuntimeCoverageHandler = bState;
	}
	
	public boolean isUseRuntimeCoverageHandlerEnabled(){
		return _bUseRuntimeCoverageHandler;
	}
	
	public void setMultisessionCoverage(boolean bEnabled){
		_bMultisessionCoverageEnabled = bEnabled;
	}
	
	public boolean isMultisessionCoverageEnabled(){
		return _bMultisessionCoverageEnabled;
	}

	public boolean isJacocoEnabled(){
		return _enableJacoco;
	}
	
	public boolean isDoNotInstrumentInvalidBytecode() {
		return _doNotInstrumentInvalidBytecode;
	}
	
	/**
	 * Returns null when JaCoCo is off; otherwise appends a fixed folder to the runtime data path,
	 * so /tmp/rt yields /tmp/rt/__dumped_classes__, which means runtime data must then be
	 * non-null.
	 */
	public File getJacocoDumpClassesDir(){
		if(!isJacocoEnabled()){
			return null;
		}
		File runtimeData = getRuntimeData();
		return new File(runtimeData.getAbsolutePath() + "/" + "__dumped_classes__");
	}

	public SerializersFactory.SERIALIZER getSerializer() {
		return _serializer;
	}

	public void setSerializer(SerializersFactory.SERIALIZER serializer) {
		_serializer = serializer;
	}

}
