/*
 * Computes a compilation unit's logical line count (METRIC.NOLLOCIF) by summing the
 * METRIC.NOLLOCIT results already stored for each of its direct children. Each result is fetched
 * from the results provider by the child's full id. Children without a stored result are logged
 * and left out of the sum. When statistics are available, the unit's id and the total are recorded
 * and a report is passed to debug logging.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

import java.util.List;

public class NumOfLogicalLinesInFile extends MetricEstimatorAdapter implements IJtestLogger {

  /**
   * METRIC.NOLLOCIT is declared as this estimator's dependency; it is the same id estimateMetric
   * later queries for each child.
   */
  public NumOfLogicalLinesInFile() {
    super(Messages.NUM_OF_LOGICAL_LINES_IN_FILE, "METRIC.NOLLOCIF", new Class[] {ICompilationUnitItem.class},
        "METRIC.NOLLOCIT");
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {

    ICompilationUnitItem compilationUnitItem = (ICompilationUnitItem) item;

    int result = 0;

    // let's loop over classes inside this file and add their values
    List<ILanguageItem> children = compilationUnitItem.getChildren();

    // For example, children with stored values 10 and 25 give 35; with no children the result
    // stays 0.
    for (ILanguageItem languageItem : children) {

      MetricValue<Integer> metricResult = provider.getResult("METRIC.NOLLOCIT", languageItem.getFullId());

      // A missing child result is logged and that child is skipped. The loop goes on with the
      // later children, so the total covers every child that has a result.
      if (metricResult == null) {
        errorTrace(new StringBuilder("Got null metric result for:").append("METRIC.NOLLOCIT").append(",")
            .append(languageItem.getFullId()).toString());
        continue;
      }
      // The value is read through Number, so a result of any numeric type is truncated to int
      // before it is added.
      result += ((Number) metricResult.getValue()).intValue();
    }

    IStatistics statistics = StatisticsProvider.provideStatistics();
    if (statistics != null) {
      statistics.add(new StringBuilder("METRIC: classes: ").append(System.lineSeparator())
          .append(item.getFullId()).toString());
      final int finalResult = result;
      statistics.add(new StringBuilder("METRIC: current METRIC value: ").append(finalResult).toString());
      debug(()->statistics.report(item));
    }
    return new MetricValue<Integer>(this, item, (Integer) result);
  }
}
