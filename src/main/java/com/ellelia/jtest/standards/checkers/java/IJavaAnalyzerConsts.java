package com.ellelia.jtest.standards.checkers.java;

/**
 * Internal constants related to Java rule based analyzer
 */
public interface IJavaAnalyzerConsts {

  /** Analyzer ID. */
  String ANALYZER_ID = "com.ellelia.jtest.standards.checkers.java";

  /** Analyzer default message. */
  String ANALYZER_MESSAGE = "Jtest static analysis analyzer - Java Rules";

  /** Default analyzer version. */
  String ANALYZER_DEFAULT_VERSION = "10.0";
}
