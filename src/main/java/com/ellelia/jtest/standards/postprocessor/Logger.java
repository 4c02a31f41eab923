/*
 * Exposes one logger, built once when the class loads and bound to this class; the private
 * constructor stops instantiation.
 */
package com.ellelia.jtest.standards.postprocessor;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger entry point for the project.
 */
public final class Logger {
    private Logger() {
    }

    public static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
