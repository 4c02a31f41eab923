package com.ellelia.jtest.configuration.internal.osgi;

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
	 * Uses the IJtestApplicationContext category, the same one the configuration and util package
	 * loggers use.
	 */
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(IJtestApplicationContext.class);
}
