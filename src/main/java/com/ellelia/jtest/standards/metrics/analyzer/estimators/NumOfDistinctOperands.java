/*
 * Reports the number of distinct operands in a method as the Long-valued metric METRIC.NODOD, read
 * directly from the IMethodItem.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfDistinctOperands extends MetricEstimatorAdapter {
  public NumOfDistinctOperands() {
    super("Number Of Distinct Operands", "METRIC.NODOD", IMethodItem.class);
  }

  @Override
  public MetricValue<Long> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // The cast holds only for IMethodItem instances, the single class isItemEstimatable accepts
    // here; other items throw ClassCastException.
    return new MetricValue<Long>(this, item, ((IMethodItem) item).getTotalDistinctOperands());
  }
}
