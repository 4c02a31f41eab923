/*
 * Computes a compilation unit's comment-to-logical-line ratio from two results that other metrics
 * have already produced, "METRIC.NOCLIF" and "METRIC.NOLLOCIF". The constructor declares both ids,
 * and estimateMetric reads them from the provider by the item's full id.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class CommentLinesLogicalLinesRatioInFile extends AbstractCommentLinesLogicalLinesRatio {

  public CommentLinesLogicalLinesRatioInFile() {
    super(Messages.COMMENT_LINES_LOGICAL_LINES_RATIO_IN_FILE,
        "METRIC.CLLOCRIF",
        new Class[] { ICompilationUnitItem.class },
        "METRIC.NOCLIF",
        "METRIC.NOLLOCIF");
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    MetricValue<Integer> commentLines = provider.getResult("METRIC.NOCLIF", item.getFullId());
    MetricValue<Integer> logicalLines = provider.getResult("METRIC.NOLLOCIF", item.getFullId());
    logStatistics(item, getMetricId(), commentLines, logicalLines);
    // For example, 12 comment lines over 48 logical lines gives 0.25. When the file has no logical
    // lines, NO_VALUE is returned instead of a ratio.
    return logicalLines.getValue() > 0 ?
        new MetricValue<>(this, item, (double)commentLines.getValue()/logicalLines.getValue()) :
        MetricValue.NO_VALUE;
  }

}
