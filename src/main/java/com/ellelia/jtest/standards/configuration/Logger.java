/*
 * Package-private holder of one logger, created when the class loads, for code inside this package
 * only.
 */
package com.ellelia.jtest.standards.configuration;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
    private Logger() {}

    static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
