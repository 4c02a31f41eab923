package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Reports the modified cyclomatic complexity that the method item has already computed; nothing is
 * calculated here.
 */
public class ModifiedCyclomaticComplexity extends AbstractCyclomaticComplexity {

  public ModifiedCyclomaticComplexity() {
    super(Messages.MODIFIED_CYCLOMATIC_COMPLEXITY, "METRIC.MCC");
  }

  /**
   * Estimates Modified Cyclomatic Complexity for methods.
   * 
   * @return MetricValue<Integer> with Modified Cyclomatic Complexity for methods, or <code>NO_VALUE</code> if given
   *         item is not of the type of {@link IMethodItem}.
   */
  public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // Any item that is not an IMethodItem gets NO_VALUE instead of failing on the cast below.
    if (item instanceof IMethodItem == false)
      return MetricValue.NO_VALUE;

    IMethodItem methodItem = (IMethodItem) item;
    // The int from the method item is boxed into an Integer metric value.
    return new MetricValue<Integer>(this, item, new Integer(methodItem.getModifiedCyclomaticComplexity()));
  }
}
