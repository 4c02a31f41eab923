package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * method and class related test constants
 */
@Deprecated
public interface ITestConstants {
    /**
     * Placeholder ids standing for no test and no test case.
     */
    public static final String NO_TEST_ID = "NO_TEST"; //NON-NLS-1
    public static final String NO_TESTCASE_ID = "__default__parasoft__"; //NON-NLS-1
}
