package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Interface for providing metrics calculation results.
 */
public interface IMetricResultsProvider {

  /**
   * Obtains result of the metric calculation for given item.
   * @param sMetricId ID of the metric to fetch.
   * @param sItemFullId ID of the item to fetch results for.
   * @return metric result.
   * @throws MetricException If the item hasn't been estimated using the given metric 
   */
  public MetricValue getResult( String sMetricId, String sItemFullId )throws MetricException;
}
