/*
 * Reports a method's cyclomatic complexity as an integer metric with id "METRIC.CC". The value is
 * read straight from the method item rather than computed here.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Metric estimator reporting the Cyclomatic Complexity of a method.
 */
public class CyclomaticComplexity extends AbstractCyclomaticComplexity
{
  public CyclomaticComplexity()
  {
    super(Messages.CYCLOMATIC_COMPLEXITY, "METRIC.CC");
  }

  @Override
  public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider, IMetricTestContext estimatingContext)
  {
    // The cast relies on the IMethodItem registration inherited from AbstractCyclomaticComplexity;
    // any other item type would throw ClassCastException.
    IMethodItem methodItem = (IMethodItem) item;
    return new MetricValue<Integer>(this, item, methodItem.getCyclomaticComplexity());
  }
}
