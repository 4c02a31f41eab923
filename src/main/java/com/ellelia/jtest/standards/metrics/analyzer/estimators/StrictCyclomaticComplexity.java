/*
 * Reports a method item's strict cyclomatic complexity as a metric value by reading the number the
 * method item already holds, not by computing it here; the cyclomatic-complexity base class
 * receives the header and the id METRIC.SCC.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Estimates <code>IMethodItem</code> strict cyclomatic complexity.
 */
public class StrictCyclomaticComplexity extends AbstractCyclomaticComplexity{

  public StrictCyclomaticComplexity() {
    super( Messages.STRICT_CYCLOMATIC_COMPLEXITY, "METRIC.SCC" ); //$NON-NLS-1$
  }

  @Override
  public MetricValue<Integer> estimateMetric( ILanguageItem item, IMetricResultsProvider provider, IMetricTestContext estimatingContext ) {
    // The cast requires a method item, and any other language item fails here with a
    // ClassCastException.
    IMethodItem methodItem = ( IMethodItem ) item;
    return new MetricValue<>( this, item, methodItem.getStrictCyclomaticComplexity() );
  }

}
