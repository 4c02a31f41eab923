package shaded.com.parasoft.instrumentation.data.implementation.serializer;

import java.io.Serializable;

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
}
