/*
 * Reports the blank-line count of a type as metric METRIC.NOBLIT. The count is read directly from
 * the IAbstractTypeItem, with no lookup of other metric results.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfBlankLinesInType extends MetricEstimatorAdapter {
  public NumOfBlankLinesInType() {
    super(Messages.NUM_OF_BLANK_LINES_IN_TYPE, "METRIC.NOBLIT", IAbstractTypeItem.class);
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // isItemEstimatable accepts only IAbstractTypeItem here, so any other item makes this cast
    // throw ClassCastException.
    IAbstractTypeItem sourceItem = (IAbstractTypeItem) item;

    return new MetricValue<Integer>(this, sourceItem, sourceItem.getNoOfBlankLines());
  }
}
