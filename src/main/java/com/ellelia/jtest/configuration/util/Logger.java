package com.ellelia.jtest.configuration.util;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 *
 *
 * Util logger.
 *
 */
final class Logger {
	/**
	 *
	 * Provide logger.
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
	 * Named after IJtestApplicationContext rather than this class, so entries share that category.
	 */
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IJtestApplicationContext.class);
}
