/*
 * Maps metric ids to estimators in a HashMap; MetricCalculator resolves every dependency through
 * it, so each id an estimator depends on must be registered here.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsProvider implements IMetricsProvider
{
  private final Map<String, IMetricEstimator> _metricsMap = new HashMap<String, IMetricEstimator>();

  public void addAll( List<IMetricEstimator> metricEstimators )
  {
    for( IMetricEstimator metricEstimator : metricEstimators ) {
      // A later estimator with the same id replaces the earlier one.
      _metricsMap.put( metricEstimator.getMetricId(), metricEstimator );
    }
  }

  @Override
  public IMetricEstimator getMetricEstimator( String sMetricEstimatorId )
  {
    // Returns null for an unregistered id.
    return _metricsMap.get( sMetricEstimatorId );
  }

  public int getRegisteredMetricsCount()
  {
    return _metricsMap.size();
  }
}
