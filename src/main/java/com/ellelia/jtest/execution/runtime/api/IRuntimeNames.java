/*
 * Holds the names of the runtime settings and instrumentation data files, and a regex that matches
 * the data file name with any suffix.
 */
package com.ellelia.jtest.execution.runtime.api;

import java.util.regex.Pattern;

public interface IRuntimeNames {

  public static final String SETTINGS_NAME        = "runtime.settings";

  /**
   * Unlike DEFAULT_RUNTIME_COVERAGE_NAME, this prefix ends with an underscore.
   */
  public static final String DEFAULT_RUNTIME_PREFIX      = "runtime_coverage_";
  public static final String INSTRUMENTATION_DATA      = "instrumentation.data";
  /**
   * Pattern.quote makes the dot literal, so "instrumentation.data.1" matches and
   * "instrumentationXdata" does not.
   */
  public static final Pattern INSTRUMENTATION_DATA_PATTERN = Pattern.compile(Pattern.quote(INSTRUMENTATION_DATA) + ".*");
}
