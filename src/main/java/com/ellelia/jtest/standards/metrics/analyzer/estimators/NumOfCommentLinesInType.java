/*
 * Reports the comment-line count of a type as metric METRIC.NOCLIT. The count is taken directly
 * from the IAbstractTypeItem, and no other results or context checks are involved.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfCommentLinesInType extends MetricEstimatorAdapter {
  public NumOfCommentLinesInType() {
    super(Messages.NUM_OF_COMMENT_LINES_IN_TYPE, "METRIC.NOCLIT", IAbstractTypeItem.class);
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // Only IAbstractTypeItem instances pass isItemEstimatable here; for anything else this cast
    // throws ClassCastException.
    IAbstractTypeItem sourceItem = (IAbstractTypeItem) item;
    return new MetricValue<Integer>(this, sourceItem, sourceItem.getNoOfCommentLines());
  }
}
