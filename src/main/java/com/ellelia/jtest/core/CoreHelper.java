/*
 * Caches the product version read from BuildConsts on the first successful call, and returns a
 * fixed fallback string while no read has succeeded.
 */
package com.ellelia.jtest.core;

import com.ellelia.jtest.common.basic.constants.BuildConsts;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.IOException;

/**
 * Utility methods for internal use.
 */
public class CoreHelper {

  //----------------------------------------------------------------------------------------------
  //  Variables
  //----------------------------------------------------------------------------------------------

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(CoreHelper.class);

  /**
   * Stays null after a failed read, so each later call retries BuildConsts.getVersion().
   */
  private static String _sVersion = null;

  private static final String _NOT_INITIALIZED = "10.0.0";

  //----------------------------------------------------------------------------------------------
  //  Static methods
  //----------------------------------------------------------------------------------------------

  /**
   * Gets product version.
   * @return A version as a string.
   */
  public static synchronized String getVersion() {
    // The method is synchronized, so concurrent first callers cannot run the read at the same
    // time.
    if (_sVersion == null) {
      try {
        _sVersion = BuildConsts.getVersion();
      }
      catch (IOException exc) {
        // Only the exception message is logged, and the stack trace is dropped.
        _LOGGER.error(exc.getMessage());
      }
    }
    return _sVersion != null ? _sVersion : _NOT_INITIALIZED;
  }

}
