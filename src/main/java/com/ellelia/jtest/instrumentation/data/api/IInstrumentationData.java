package com.ellelia.jtest.instrumentation.data.api;

/**
 * Readers return this or IClassData, so the runtime type tells them apart.
 */
public interface IInstrumentationData extends ISerializableData {

	public long getClassId();
	
	public String getFullyQualifiedName ();
}
