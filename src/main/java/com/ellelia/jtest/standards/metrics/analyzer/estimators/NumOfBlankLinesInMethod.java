/*
 * Reports a method's blank-line count as metric METRIC.NOBLIM. The count is read directly from the
 * IMethodItem, and the provider and context arguments play no part.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfBlankLinesInMethod extends MetricEstimatorAdapter {
  public NumOfBlankLinesInMethod() {
    super(Messages.NUM_OF_BLANK_LINES_IN_METHOD, "METRIC.NOBLIM", IMethodItem.class);
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // Only IMethodItem instances pass isItemEstimatable for this estimator, so the cast fails with
    // ClassCastException for any other item.
    IMethodItem methodItem = (IMethodItem) item;
    return new MetricValue<Integer>(this, methodItem, methodItem.getNoOfBlankLines());
  }
}
