/*
 * Reports the comment-line count of a compilation unit as metric METRIC.NOCLIF. The count is read
 * directly from the ICompilationUnitItem, and the results provider and context are not consulted.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfCommentLinesInFile extends MetricEstimatorAdapter {
  public NumOfCommentLinesInFile() {
    super(Messages.NUM_OF_COMMENT_LINES_IN_FILE, "METRIC.NOCLIF", ICompilationUnitItem.class);
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // Only ICompilationUnitItem instances pass isItemEstimatable here, so this cast throws
    // ClassCastException for any other item.
    ICompilationUnitItem unitItem = (ICompilationUnitItem) item;
    return new MetricValue<Integer>(this, unitItem, unitItem.getNoOfCommentLines());
  }
}
