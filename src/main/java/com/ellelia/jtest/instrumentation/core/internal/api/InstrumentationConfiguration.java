/*
 * Carries the settings for one instrumentation run: the input files, the metadata and runtime data
 * locations, the classpath, the tasks to perform and several feature switches. The static
 * factories copy the input list into an unmodifiable list and choose the task set: metadata only,
 * instrumentation only, or both. The package-private constructor used by a builder stores its
 * collections exactly as passed. The classpath and the runtime handler, multisession and test
 * coverage flags have setters, so they can change after construction.
 */
package com.ellelia.jtest.instrumentation.core.internal.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class InstrumentationConfiguration {

	private ClasspathContainer _classpath;
	private final List<File> _inputs;
	private final File _metadata;
	private final File _runtimeData;
	private final Set<TASK> _tasks;
	/**
	 * Stays false when a static factory is used; only the builder constructor or the setter
	 * changes it.
	 */
	private boolean _bUseRuntimeCoverageHandler = false;
	private boolean _bMultisessionCoverageEnabled = false;
	/**
	 * Set only through setTestCoverageEnabled; no constructor takes it.
	 */
	private boolean isTestCoverageEnabled;
	private boolean _enableJacoco;
	private SerializersFactory.SERIALIZER _serializer;
	private boolean _doNotInstrumentInvalidBytecode;

	/**
	 * Used by InstrumentationConfigurationBuilder; the collections are stored as given.
	 */
	InstrumentationConfiguration(List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath,
			Set<TASK> tasks, boolean bUseRuntimeCoverageHandler, boolean bEnableMultisessionCoverage, boolean enableJacoco,
			SerializersFactory.SERIALIZER serializer, boolean doNotInstrumentInvalidBytecode) {
		// The shared fields are assigned first, then the switches that the static factories leave
		// at false, or null for the serializer.
		this(inputs, metadata, runtimeData, classpath, tasks);
		_bUseRuntimeCoverageHandler = bUseRuntimeCoverageHandler;
		_bMultisessionCoverageEnabled = bEnableMultisessionCoverage;
		_enableJacoco = enableJacoco;
		_serializer = serializer;
		_doNotInstrumentInvalidBytecode = doNotInstrumentInvalidBytecode;
	}

	public boolean isJacocoEnabled() {
		return _enableJacoco;
	}

	public SerializersFactory.SERIALIZER getSerializer() {
		return _serializer;
	}

	public boolean isDoNotInstrumentInvalidBytecode() {
		return _doNotInstrumentInvalidBytecode;
	}

	private InstrumentationConfiguration(List<File> inputs, File metadata, File runtimeData,  ClasspathContainer classpath, Set<TASK> tasks) {
		_inputs = inputs;
		_metadata = metadata;
		_runtimeData = runtimeData;
		_classpath = classpath;
		_tasks = tasks;
	}
	
	@Deprecated
	public static InstrumentationConfiguration collectMetadata(List<File> inputs, File metadata, ClasspathContainer classpath){
		// The runtime data location is null here, so getRuntimeData returns null for metadata-only
		// runs.
		return new InstrumentationConfiguration(
				Collections.unmodifiableList(new ArrayList<File>(inputs)),
				metadata, 
				null,
				classpath,
				EnumSet.of(TASK.COLLECT_METADATA)
				);
	}
	
	public static InstrumentationConfiguration instrument(List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath){
		return new InstrumentationConfiguration(
				Collections.unmodifiableList(new ArrayList<File>(inputs)),
				metadata,
				runtimeData,
				classpath, 
				EnumSet.of(TASK.INSTRUMENT_CLASSES)
				);
	}
	
	public static InstrumentationConfiguration newConfiguration(List<File> inputs, File metadata, File runtimeData, ClasspathContainer classpath) {
		// TASK.ALL selects both metadata collection and class instrumentation.
		return new InstrumentationConfiguration(
				Collections.unmodifiableList(new ArrayList<File>(inputs)), 
				metadata, 
				runtimeData,
				classpath, 
				TASK.ALL
				);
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
	
	public void setTestCoverageEnabled(boolean isTestEnabled) {
		isTestCoverageEnabled = isTestEnabled;
	}
	
	public boolean getTestCoverageEnabled() {
		return isTestCoverageEnabled;
	}

	@Nullable
	public File getRuntimeData() {
		return _runtimeData;
	}

	public Set<TASK> getTasks() {
		return _tasks;
	}	
	
	public enum TASK {
		COLLECT_METADATA, INSTRUMENT_CLASSES;

		/**
		 * A mutable static field holding every constant; newConfiguration hands this same set
		 * instance to each configuration rather than a copy.
		 */
		public static Set<TASK> ALL = EnumSet.allOf(TASK.class);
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
}
