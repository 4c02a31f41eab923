package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;

import java.util.Map;
import java.util.Properties;

/**
 * A logging facility that can be turned-on on demand using the System property
 * {@code jtestdebugverbose} or a matching environment variable.
 * 
 */
public class VerboseLogger implements IJtestLogger {

  /**
   * Read once at class load; later changes to the environment or properties apply only after
   * reinitialize.
   */
  private static boolean _bEnabled = init();

  private final Map<String, String> _hEnv = System.getenv();
  private java.util.Properties jvmProperties = System.getProperties();

  /** Name of the property identifying if verbose logging is turned on or not. */
  static final String JTEST_DEBUG_VERBOSE = "jtestdebugverbose";

  /**
   * Check if verbose logging is enabled or not.
   * 
   * @return {@code true} if used, {@code false} otherwise.
   */
  public static boolean isEnabled() {
    return _bEnabled;
  }

  /**
   * Log specific message if verbose logging is turned on, otherwise the message is ignored.
   * 
   * @param sMessage Message to be logged.
   */
  public static void log(String sMessage) {
    if (_bEnabled) {
      StaticLogger.debug(sMessage);
    }
  }

  /**
   * Initialize the verbose logging; it is enabled if either the environment variable or the
   * system property is set to true.
   */
  private static final boolean init() {
    boolean bEnvEnabled = false;
    boolean bSysEnabled = false;

    Map<String, String> hEnv = System.getenv();
    for (Map.Entry<String, String> entry : hEnv.entrySet()) {
      // Names are normalized before comparison, so "JTEST_DEBUG_VERBOSE" or "Jtest-Debug-Verbose"
      // match too. The first match decides. The constant must stay lowercase without dots,
      // underscores or hyphens, or no name could match.
      if (JTEST_DEBUG_VERBOSE.equals(trimString(entry.getKey()))) {
        // Only "true", in any case, enables; any other value disables.
        bEnvEnabled = Boolean.parseBoolean(entry.getValue());
        break;
      }
    }

    Properties jvmProperties = System.getProperties();
    String property = jvmProperties.getProperty(JTEST_DEBUG_VERBOSE);
    if (property != null) {
      bSysEnabled = Boolean.parseBoolean(property);
    }

    // Either source set to true enables logging; a false system property does not override a true
    // environment variable.
    if (!bEnvEnabled && !bSysEnabled) {
      return false;
    }

    return true;
  }

  /**
   * Normalizes a given name by trimming it, lower-casing it and removing dots, underscores and
   * hyphens.
   *
   * @param sValue Name to normalize.
   * @return The normalized name.
   */
  private static final String trimString( String sValue ) {
    return sValue.trim().toLowerCase().replaceAll( "\\.", "" ).replace( "_", "" ).replace( "-", "" );
  }

  /**
   * Reinitialize the verbose logging facility.
   */
  static final void reinitialize() {
    // Re-reads both sources and replaces the current setting.
    _bEnabled = init();
  }
}
