/*
 * Supplies one shared ParasoftLogger to classes in this package, created once at class
 * initialization.
 */
package com.ellelia.jtest.coverage.reporter;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
    /**
     * Private so no instances exist; callers use the static getLogger instead.
     */
    private Logger()
    {
    }

    static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
