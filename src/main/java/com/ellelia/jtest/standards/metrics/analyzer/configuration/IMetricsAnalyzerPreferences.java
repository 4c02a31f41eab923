package com.ellelia.jtest.standards.metrics.analyzer.configuration;

import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;

import javax.annotation.Nonnull;

/**
 * Provides analyzer user preferences based on Jtest static analysis rules.
 */
public interface IMetricsAnalyzerPreferences extends IStaticAnalyzerPreferences {
  /**
   * Verifies whether metric with given id is enabled by configuration,
   * for 'jtest.metrics.rules = all' return true for any metric id.
   *
   * @param sMetricId metric id
   * @return boolean
   */
  public boolean isMetricEnabled(@Nonnull String sMetricId);

}
