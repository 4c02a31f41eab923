/*
 * Holds the property keys and the single flag value read while a test configuration is built.
 * Every key except CONFIG_TOOL_FLAG begins with "jtest.".
 */
package com.ellelia.jtest.controller.api.configuration;

/**
 * This interface is used as a helper for configuration build in controller.
 */
public interface ITestConfigurationConstants {

  public static final String CONFIG_TOOL_FLAG = "com.ellelia.xtest.checkers.api.config.tool";
  /**
   * The value is the one-character string "1", not a number or a boolean.
   */
  public static final String CONFIG_TOOL_VALUE = "1";

  public static final String STANDARDS_ENABLED_FLAG = "jtest.standards.enabled";

  public static final String UNITTEST_ENABLED_FLAG = "jtest.execution.unittest.enabled";
  public static final String COVERAGE_ENABLED_FLAG = "jtest.execution.coverage.enabled";

  public static final String GLOBAL_ANALYSIS_IGNORE_FLAG = "jtest.standards.globals.analysis.ignore";

  /**
   * This is a separate key from IConfigurationConsts.METRICS_ANALYSER_ENABLED, which is
   * "metrics.enabled".
   */
  public static final String METRICS_ENABLED_FLAG  = "jtest.standards.metrics.enabled";
  public static final String METRICS_RULES = "jtest.metrics.rules";

}
