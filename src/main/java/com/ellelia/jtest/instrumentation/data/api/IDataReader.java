package com.ellelia.jtest.instrumentation.data.api;

import java.io.Serializable;

/**
 * Interface for reading instrumentation data.
 *
 */
public interface IDataReader extends IStreamer {

	/**
	 * Reads the next data object. The class 
	 * of the incoming data should be inspected to know what kind of 
	 * data it is (IClassData, IInstrumentationData, etc).
	 * 
	 * @return IInstrumentationData or IClassData
	 */
	public Serializable read ();

	/**
	 * Reads the remaining data objects and returns those of the given class.
	 */
	public <T> T[] readObject (Class<T> cls);
}
