/*
 * Turns debug logging on or off with one flag that init() computes when the class loads and
 * reinitialize() can recompute. init() scans the environment variables and the JVM system
 * properties for a name that normalizes to jtestdebugverbose and parses its value as a boolean.
 * The flag is on when either source is true, and log() forwards messages to the debug level only
 * while it is on.
 */
package com.ellelia.jtest.util.debug;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.Map;
import java.util.Properties;

public class VerboseLogger {
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(VerboseLogger.class);

	public static boolean isEnabled() {
		return _bEnabled;
	}
	/**
	 * Debug logs are enabled by the JVM property "-DjtestdebugVerbose=true"
	 * or the environment variable JTEST_DEBUG_VERBOSE.
	 */

	private static boolean _bEnabled = init();

	private final Map<String, String> _hEnv = System.getenv();
	private Properties jvmProperties = System.getProperties();

	public static void log(String sMessage) {
		if ( _bEnabled ) {
			_LOGGER.debug( sMessage );
		}
	}
	

	/**
	 * Each source stops at its first matching name, and any value other than "true" (ignoring
	 * case) counts as false, so a matching variable set to "yes" disables that source rather than
	 * falling through to later entries.
	 */
	private static final boolean init() {
		boolean bEnvEnabled = false;
		boolean bSysEnabled= false;

		Map<String, String> hEnv = System.getenv();
		for (Map.Entry<String, String> entry : hEnv.entrySet()) {
			// names are compared ignoring case, dots, underscores and dashes
			if ( JTEST_DEBUG_VERBOSE.equals(trimString(entry.getKey()))) {
				bEnvEnabled = Boolean.parseBoolean(entry.getValue());
				break;
			}
		}
		Properties jvmProperties = System.getProperties();
		for ( String sPropertyName : jvmProperties.stringPropertyNames() ) {
			if ( JTEST_DEBUG_VERBOSE.equals(trimString(sPropertyName) ) )  {
				bSysEnabled = Boolean.parseBoolean(jvmProperties.getProperty(sPropertyName));
				break;
			}
		}
		
		if (bEnvEnabled || bSysEnabled) {
			return true;
		}
		return false;
	}

	private static final String trimString(String sValue) {
		// For example " JTest_Debug-Verbose " becomes jtestdebugverbose, and so does
		// "jtest.debug.verbose".
		return sValue.trim().toLowerCase().replaceAll("\\.","").replace("_","").replace("-","");
	}

	/**
	 * Rereads both sources, so a property or variable change made after class load takes effect
	 * only once this package-private method runs.
	 */
	static final void reinitialize() {
		_bEnabled = init();
	}

	static final String JTEST_DEBUG_VERBOSE = "jtestdebugverbose";
}
