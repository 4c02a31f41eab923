/*
 * Reports a method's Halstead difficulty as a Double metric with id "METRIC.HDIFM". The value is
 * read directly from the method item and passed through without any further calculation.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Metric estimator reporting the Halstead Difficulty of a method.
 */
public class HalsteadDifficulty extends MetricEstimatorAdapter
{

  public HalsteadDifficulty()
  {
    super(Messages.HALSTEAD_DIFFICULTY, "METRIC.HDIFM", IMethodItem.class);
  }

  @Override
  public MetricValue<Double> estimateMetric(ILanguageItem item, IMetricResultsProvider provider, IMetricTestContext estimatingContext)
  {
    // The cast depends on the IMethodItem-only registration; any other item kind would fail here.
    return new MetricValue<Double>(this, item, ((IMethodItem) item).getHalsteadDifficulty());
  }

}
