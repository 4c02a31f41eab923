package com.ellelia.jtest.standards.api.preferences;

/**
 * Constants for preferences specific to static analysis.
 */
public interface IStaticAnalyzerPreferencesConstants {

  /**
   * Prefix marking static analysis preferences; the key constants below do not include it.
   */
  String PREFIX = "static";

  /**
   * String: the timeout in minutes for group analysis
   */
  String GROUP_TIMEOUT = "group.minutes.timeout";

  /**
   * int: default timeout for group analysis. It's set to 24 hours.
   */
  int DEFAULT_GROUP_TIMEOUT = 24 * 60; // group analysis timeout in minutes

  /**
   * Boolean: if ast caching is enabled.
   */
  String CACHING_ENABLED = "parser.cache.enabled";

}
