/*
 * Collects instrumentation settings through chained calls and turns them into an
 * InstrumentationConfiguration with build. Unset values keep their defaults: no inputs, null
 * metadata and runtime data, an empty classpath, no tasks, the runtime handler on, multisession
 * and JaCoCo off, the default serializer, and invalid bytecode still instrumented. The task
 * methods add to one shared set, so the order of those calls does not matter.
 */
package zenvador.com.parasoft.instrumentation.core.internal.api;

import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstrumentationConfigurationBuilder {
	
	private List<File> _inputs = Collections.emptyList();
	private File _metadata = null;
	private File _runtimeData = null;
	private ClasspathContainer _classpath = ClasspathContainer.newBuilder()
			.build();
	/**
	 * Each builder starts with its own mutable set, which doInstrument and doMetadata add to.
	 */
	private Set<InstrumentationConfiguration.TASK> _tasks = new HashSet<>();
	
	private boolean _useRuntimeHandler = true;
	private boolean _useMultiSession = false;
	private boolean _enableJacoco = false;
	private SerializersFactory.SERIALIZER _serializer;
	private boolean _doNotInstrumentInvalidBytecode;
	
	public static InstrumentationConfigurationBuilder newBuilder(){
		return new InstrumentationConfigurationBuilder();
	}
	
	{
		_serializer = SerializersFactory.SERIALIZER.getDefault();
		_doNotInstrumentInvalidBytecode = false;
	}
	
	public InstrumentationConfigurationBuilder inputs(List<File> inputs){
		// The list is copied and wrapped, so later changes to the caller's list do not reach the
		// configuration; a null list throws NullPointerException.
		_inputs = Collections
				.unmodifiableList(new ArrayList<File>(inputs));
		return this;
	}
	
	public InstrumentationConfigurationBuilder metadata(File metadata){
		this._metadata = metadata;
		return this;
	}
	
	public InstrumentationConfigurationBuilder runtimeData(File runtimeData){
		this._runtimeData = runtimeData;
		return this;
	}
	
	public InstrumentationConfigurationBuilder classpathContainer(ClasspathContainer container){
		this._classpath = container;
		return this;
	}
	
	public InstrumentationConfigurationBuilder tasks(Set<InstrumentationConfiguration.TASK> tasks){
		// Replaces the set rather than merging into it; later doInstrument or doMetadata calls add
		// into the caller's own set, and throw UnsupportedOperationException if that set is
		// unmodifiable.
		this._tasks = tasks;
		return this;
	}
	
	public InstrumentationConfigurationBuilder doInstrument(){
		this._tasks.add(InstrumentationConfiguration.TASK.INSTRUMENT_CLASSES);
		return this;
	}
	
	public InstrumentationConfigurationBuilder doInstrumentIfTrue(boolean condition){
		return condition ?  doInstrument() : this; 
	}
	
	public InstrumentationConfigurationBuilder doMetadata(){
		this._tasks.add(InstrumentationConfiguration.TASK.COLLECT_METADATA);
		return this;
	}
	
	public InstrumentationConfigurationBuilder doMetadataIfTrue(boolean condition){
		return condition ? doMetadata() : this;
	}

	public InstrumentationConfigurationBuilder useRuntimeHandler(boolean useRuntimeHandler){
		_useRuntimeHandler = useRuntimeHandler;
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
	
	/**
	 * The flag is stored as given and read back through isDoNotInstrumentInvalidBytecode.
	 */
	public InstrumentationConfigurationBuilder doNotInstrumentInvalidBytecode(boolean doNotFailOnVerification){
		_doNotInstrumentInvalidBytecode = doNotFailOnVerification;
		return this;
	}
	
	/**
	 * Passes the builder's task set itself, so calling task methods after build, or building
	 * twice, changes sets already handed out.
	 */
	public InstrumentationConfiguration build(){
		return new InstrumentationConfiguration(_inputs, _metadata, 
				_runtimeData, _classpath, _tasks, _useRuntimeHandler, _useMultiSession, _enableJacoco, _serializer,
				_doNotInstrumentInvalidBytecode);
	}


	
}
