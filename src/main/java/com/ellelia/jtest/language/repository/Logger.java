package com.ellelia.jtest.language.repository;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Utility class used as a logger provider.
 */
public final class Logger {

	/**
	 * Get logger of this package.
	 * @return The ParasoftLogger instance.
	 */
	public static ParasoftLogger getLogger() {
		return _LOGGER;
	}


	/**
	 * Holds only a static accessor and is never instantiated.
	 */
	private Logger() {}

	/**
	 * One logger for the whole package, named after this class.
	 */
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );

}
