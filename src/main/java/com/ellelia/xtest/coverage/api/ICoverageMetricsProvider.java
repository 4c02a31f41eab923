package com.ellelia.xtest.coverage.api;

/**
 * Computes the figures of one coverage type.
 */
public interface ICoverageMetricsProvider {

  CoverageMetric getTotalMetric();

  ICoverableStructureHandler getCoverableStructureHandler();
}
