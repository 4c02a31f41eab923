/*
 * Reports, for each method-like item, its deepest block nesting as metric METRIC.NBD. The value is
 * read directly from the XAbstractMethodItem, and the results provider and context are not
 * consulted.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.XAbstractMethodItem;

public class NestedBlocksDepth extends MetricEstimatorAdapter {
  public NestedBlocksDepth() {
    super(Messages.NESTED_BLOCKS_DEPTH, "METRIC.NBD", XAbstractMethodItem.class);
  }

  /** {@inheritDoc} */
  public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // Only XAbstractMethodItem instances pass isItemEstimatable here, so any other item makes this
    // cast throw ClassCastException.
    XAbstractMethodItem methodItem = (XAbstractMethodItem) item;
    return new MetricValue<Integer>(this, item, methodItem.getMaxNestedDepth());
  }
}
