/*
 * Supplies package classes, such as the dictionary loader, with one shared logger created when the
 * class loads.
 */
package com.ellelia.jtest.standards.api.spell;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
	
	static ParasoftLogger getLogger() {
		return _LOGGER;
	}
		
	
	/**
	 * Private constructor blocks instances; callers use only the static accessor.
	 */
	private Logger() {}
		
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );

}
