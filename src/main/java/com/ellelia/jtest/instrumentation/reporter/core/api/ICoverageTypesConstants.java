package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * Coverage types constants.
 */
public interface ICoverageTypesConstants {
    /**
     * The only coverage type defined here, line coverage.
     */
    public static final String TYPE_LINE = "line.coverage"; //NON-NLS-1
}
