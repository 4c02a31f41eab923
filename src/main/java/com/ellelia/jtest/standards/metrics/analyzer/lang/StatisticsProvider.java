/*
 * Static switch that gives metric calculations a fresh Statistics collector on each call when
 * reporting is on, and null otherwise, so callers must handle null.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

public class StatisticsProvider {

  /**
   * Stays false until setReportingEnabled is called.
   */
  private static boolean bIsReportingEnabled = false;

  public static void setReportingEnabled(boolean enabled) {
    StatisticsProvider.bIsReportingEnabled = enabled;
  }

  public static IStatistics provideStatistics() {
    if (bIsReportingEnabled) {
      return new Statistics();
    }
    return null;
  }

}
