package com.ellelia.jtest.standards.checkers.java.configuration;

/**
 * Internal constants related to Java rule based analyzer configuration.
 */
public interface IJavaRulesAnalyzerConstants {

  /**
   * Passed as the preference prefix by JavaRulesAnalyzerPreferences to its base class.
   */
  public final static String PREFIX = "java";

}
