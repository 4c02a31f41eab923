/*
 * Base for estimators that turn two line counts into a comment-lines to logical-lines ratio. The
 * constructor passes the ratio's name, its metric id, the accepted item classes and the ids of the
 * two input count metrics to MetricEstimatorAdapter. Subclasses implement estimateMetric and call
 * logStatistics to record the item and the computed ratio.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

public abstract class AbstractCommentLinesLogicalLinesRatio extends MetricEstimatorAdapter {

  public AbstractCommentLinesLogicalLinesRatio(String commentLinesLogicalLinesRatio, String metricId, Class[] classes, String logicalLinesId,
      String commentLinesId) {
    super(commentLinesLogicalLinesRatio, metricId, classes, logicalLinesId, commentLinesId);
  }

  @Override
  public abstract MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext);

  /**
   * Does nothing when no statistics collector is provided. The ratio is computed here in floating
   * point before the subclasses check for zero logical lines, so 3 comment lines over 0 logical
   * lines logs Infinity rather than throwing.
   */
  protected void logStatistics(ILanguageItem item, String metricId, MetricValue<Integer> commentLines, MetricValue<Integer> logicalLines) {
    IStatistics statistics = StatisticsProvider.provideStatistics();
    if (statistics != null) {
      StringBuilder sb = new StringBuilder();
      sb.append(item.getFullId());
      statistics.add(metricId+": file: "+System.lineSeparator()+sb);
      statistics.add(metricId+": current METRIC value: "+(double)commentLines.getValue()/logicalLines.getValue());
      // The report is handed to debug as a lambda rather than run here.
      debug(()->statistics.report(item));
    }
  }

}
