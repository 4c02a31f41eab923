package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Interface defining metric estimator.
 */
public interface IMetricEstimator extends IMetricInfo {

  /**
   * Test if the item will be estimated. It should be an
   * efficient method that indicates which item types will be checked.
   * Should return false for items on which there will be no issue detected.
   * For performance reasons this method should avoid long traversals through
   * the object structure on AST nodes.
   * Avoiding traversing the object structure on stateful items is also
   * a good practice.
   * @param item item to be checked.
   * @return true if metric estimation runs on a given item, else returns false.
   */
  public boolean isItemEstimatable( ILanguageItem item );

  /**
   * Estimates the value of the metric for given item.
   * @param item item to be estimated
   * @param testContext providing information about the current context (current module,
   * resources, etc.)
   * @param resultsProvider interface providing results of previous metrics for
   * a given item
   * @return metric result
   */
  public MetricValue<? extends Number> estimateMetric( ILanguageItem item,
                                                       IMetricResultsProvider resultsProvider,
                                                       IMetricTestContext testContext );

  /**
   * Returns IDs of metrics necessary to calculate this metric.
   * @return Array of metric IDs this metric depends on.
   */
  public String[] getDependencies();
}
