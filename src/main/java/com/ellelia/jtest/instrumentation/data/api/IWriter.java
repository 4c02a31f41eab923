package com.ellelia.jtest.instrumentation.data.api;

/**
 * Interface for writing instrumentation data.
 *
 */
public interface IWriter<T extends ISerializableData> extends IStreamer {

	/**
	 * Write the given IInstrumentationData or IClassData to
	 * storage.
	 */
	public void save (T data);
}
