package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Interface of an object that provides access to specific metrics estimators.
 */
public interface IMetricsProvider {

  /**
   * Fetches metric estimator for the given ID.
   * @param sMetricEstimatorId ID of the estimator.
   * @return IMetricEstimator object or null if not found
   */
  public IMetricEstimator getMetricEstimator( String sMetricEstimatorId );

}
