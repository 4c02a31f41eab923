/*
 * Holds the properties analyzer's id, display message and fallback version string, all read by
 * PropsAnalyzerInfo.
 */
package com.ellelia.jtest.standards.checkers.prop;

/**
 * The constant data for properties rules.
 */
public interface IPropAnalyzerConsts {

  static final String ANALYZER_ID = "com.ellelia.jtest.standards.checkers.prop";

  static final String ANALYZER_MESSAGE = "Jtest static analysis analyzer - Property Rules";

  static final String ANALYZER_DEFAULT_VERSION = "10.0";
}
