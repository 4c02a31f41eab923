package com.ellelia.jtest.configuration.data;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 *
 *
 * Data Elements Logger for modules.
 *
 */
final class Logger {
	/**
	 *
	 * Provide Logger
	 *
	 * @return {@link ParasoftLogger}
	 *
	 */
	static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	/**
	 *
	 * Default constructor
	 *
	 */
	private Logger() {
		// Empty
	}

	/**
	 * Named after DataElementsFactory, so entries from this package appear under that category.
	 */
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(DataElementsFactory.class);
}
