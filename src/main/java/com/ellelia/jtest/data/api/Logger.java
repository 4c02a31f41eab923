/*
 * Package-private holder that obtains the shared logger once, when the class initializes, and
 * hands out that same instance.
 */
package com.ellelia.jtest.data.api;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }
  
  private Logger(){}
  
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger();
}
