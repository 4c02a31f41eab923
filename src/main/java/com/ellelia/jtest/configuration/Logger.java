package com.ellelia.jtest.configuration;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 *
 *
 * Init log class. For modules.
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
	 * Named after IJtestApplicationContext rather than this class, so entries appear under that
	 * category.
	 */
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IJtestApplicationContext.class);
}
