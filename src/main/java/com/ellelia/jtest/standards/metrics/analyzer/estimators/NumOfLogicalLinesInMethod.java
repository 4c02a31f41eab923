/*
 * Counts a method's logical lines (METRIC.NOLLOCIM) as its number of statements plus its number of
 * annotations, both read from the IMethodItem.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfLogicalLinesInMethod extends MetricEstimatorAdapter {
  public NumOfLogicalLinesInMethod() {
    super(Messages.NUM_OF_LOGICAL_LINES_IN_METHOD, "METRIC.NOLLOCIM", IMethodItem.class);
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {

    // Only IMethodItem instances pass isItemEstimatable here; any other item throws
    // ClassCastException at this cast.
    IMethodItem methodItem = (IMethodItem) item;

    int numberOfStatements = methodItem.getNumberOfStatements();
    int numberOfAnnotations = methodItem.getNumberOfAnnotations();

    // For example, 12 statements and 2 annotations give 14; a method with neither gives 0.
    return new MetricValue<Integer>(this, item, numberOfStatements + numberOfAnnotations);
  }
}
