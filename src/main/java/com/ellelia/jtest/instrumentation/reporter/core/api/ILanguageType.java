package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * Values returned by ILanguageElement.getType; these are plain strings, so compare them with
 * equals.
 */
public interface ILanguageType {

    /** root type */
    public static final String ROOT = "root"; //NON-NLS-1
    /** package type */
    public static final String PACKAGE = "package"; //NON-NLS-1
    /** class type */
    public static final String CLASS = "class"; //NON-NLS-1
    /** method type */
    public static final String METHOD = "method"; //NON-NLS-1
    /** file type */
    public static final String FILE = "file"; //NON-NLS-1
    /** project type */
    public static final String PROJECT = "project"; //NON-NLS-1
}
