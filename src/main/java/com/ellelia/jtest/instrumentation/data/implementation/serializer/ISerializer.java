package com.ellelia.jtest.instrumentation.data.implementation.serializer;

import java.io.Serializable;

/**
 * Appends items to a listing; call init first and finish when done writing.
 */
public interface ISerializer {

	/**
	 * Initializes listing.
	 *
	 * @return true if listing was initialized successfully
	 */
	public boolean init();

	/**
	 * Attach to the end of listing new item.
	 */
	public void write(Serializable obj);

	/**
	 * Finish works with listings.
	 */
	public void finish();

	/**
	 * Pushes what was written so far to the target.
	 */
	public void flush();

}
