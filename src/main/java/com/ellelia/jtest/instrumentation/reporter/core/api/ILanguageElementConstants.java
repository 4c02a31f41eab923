/*
 * Shared string keys naming element attributes such as name, line, executable and executed, plus a
 * default package name and a test element name.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

public interface ILanguageElementConstants {

    public static final String EXECUTABLE = "executable"; //NON-NLS-1
    public static final String EXECUTED = "executed"; //NON-NLS-1
    public static final String LINE = "line"; //NON-NLS-1
    public static final String NAME = "name"; //NON-NLS-1
    public static final String DEFAULT_PACKAGE = ""; //NON-NLS-1

    /** test element name */
    public static final String TEST = "test"; //NON-NLS-1

}
