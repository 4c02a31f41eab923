/*
 * Computes a method's comment-to-logical-line ratio from the previously computed results
 * "METRIC.NOCLIM" and "METRIC.NOLLOCIM". The constructor declares these as inputs, and
 * estimateMetric fetches both by the method's full id before dividing.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class CommentLinesLogicalLinesRatioInMethod extends AbstractCommentLinesLogicalLinesRatio {

  public CommentLinesLogicalLinesRatioInMethod() {
    super(Messages.COMMENT_LINES_LOGICAL_LINES_RATIO_IN_METHOD,
        "METRIC.CLLOCRIM",
        new Class[] { IMethodItem.class },
        "METRIC.NOCLIM",
        "METRIC.NOLLOCIM");
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    MetricValue<Integer> commentLines = provider.getResult("METRIC.NOCLIM", item.getFullId());
    MetricValue<Integer> logicalLines = provider.getResult("METRIC.NOLLOCIM", item.getFullId());
    logStatistics(item, getMetricId(), commentLines, logicalLines);
    // For example, 2 comment lines in a method of 8 logical lines gives 0.25. A method with 0
    // logical lines yields NO_VALUE rather than a division result.
    return logicalLines.getValue() > 0 ?
        new MetricValue<>(this, item, (double)commentLines.getValue()/logicalLines.getValue()) :
        MetricValue.NO_VALUE;
  }

}
