package com.ellelia.jtest.instrumentation.data.implementation.serializer;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads back a listing written by the matching ISerializer; call init before read, and finish when
 * done.
 */
public interface IDeserializer {
	/**
	 * Initialize deserializer
	 *
	 * @return true if deserializer was initialized successfully
	 */
	public boolean init();

	/**
	 * Read is null if no next value exists.
	 * @return next element from listing or null if no next element
	 */
	public Serializable read();

	/**
	 * Finish works with listings.
	 */
	public void finish();

	/**
	 * Reads the remaining objects up to the end of the stream and returns those of the given class.
	 */
	@SuppressWarnings("unchecked")
	public default <T> T[] read(Class<T> cls) {
		List<T> result = new ArrayList<T>();
		for (Serializable object = read(); object != null; object = read()) {
			if (cls.isInstance(object)) {
				result.add(cls.cast(object));
			}
		}
		return result.toArray((T[]) Array.newInstance(cls, result.size()));
	}
}
