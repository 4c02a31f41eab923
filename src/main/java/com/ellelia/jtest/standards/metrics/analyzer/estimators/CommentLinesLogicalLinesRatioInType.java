/*
 * Computes a type's comment-to-logical-line ratio from the previously computed results
 * "METRIC.NOCLIT" and "METRIC.NOLLOCIT". The constructor declares these as inputs, and both are
 * looked up by the type's full id.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class CommentLinesLogicalLinesRatioInType extends AbstractCommentLinesLogicalLinesRatio {

  public CommentLinesLogicalLinesRatioInType() {
    super(Messages.COMMENT_LINES_LOGICAL_LINES_RATIO_IN_TYPE,
        "METRIC.CLLOCRIT",
        new Class[] { IAbstractTypeItem.class },
        "METRIC.NOCLIT",
        "METRIC.NOLLOCIT");
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    MetricValue<Integer> commentLines = provider.getResult("METRIC.NOCLIT", item.getFullId());
    MetricValue<Integer> logicalLines = provider.getResult("METRIC.NOLLOCIT", item.getFullId());
    logStatistics(item, getMetricId(), commentLines, logicalLines);
    // For example, 30 comment lines over 120 logical lines gives 0.25. A type with 0 logical lines
    // reports NO_VALUE instead of a ratio.
    return logicalLines.getValue() > 0 ?
        new MetricValue<>(this, item, (double)commentLines.getValue()/logicalLines.getValue()) :
        MetricValue.NO_VALUE;
  }

}
