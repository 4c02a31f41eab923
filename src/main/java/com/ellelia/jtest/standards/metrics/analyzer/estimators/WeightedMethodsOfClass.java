/*
 * Computes a weighted-methods total for a type item by adding up the strict cyclomatic complexity
 * of each of its methods, then wraps the sum in an integer metric value. When StatisticsProvider
 * returns a statistics object, the same loop also lists each method's full id. The list and the
 * total are then added to that object and reported through debug.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

/**
 * Estimates <code>WMC</code> which is the sum of the complexities 
 * of the <code>IMethodItem</code>s in
 * an <code>IAbstractTypeItem</code>
 */
public class WeightedMethodsOfClass extends MetricEstimatorAdapter {

  public WeightedMethodsOfClass() {
    super( Messages.WEIGHTED_METHODS_OF_CLASS, "METRIC.WMC", IAbstractTypeItem.class ); //$NON-NLS-1$
  }

  @Override
  public MetricValue<? extends Number> estimateMetric( ILanguageItem item, IMetricResultsProvider provider, IMetricTestContext estimatingContext ) {
    // A null result turns off all statistics work, so the builder is created and used only when
    // statistics exist, and every use of it is guarded by the same check.
    IStatistics statistics = StatisticsProvider.provideStatistics();
    StringBuilder sb = null;
    if( statistics != null ){
      sb = new StringBuilder();
    }
    IAbstractTypeItem typeItem = ( IAbstractTypeItem ) item;
    int numberOfMethods = 0;
    for( IMethodItem methodItem : typeItem.getMethods() ) {
      // The counter sums complexities, not methods: methods with complexity 1, 3 and 2 give 6, and
      // a type with no methods gives 0.
      numberOfMethods += methodItem.getStrictCyclomaticComplexity();
      if( statistics != null ){
        sb.append(methodItem.getFullId());
        sb.append(System.lineSeparator());
      }
    }
    
    if( statistics != null ){
      statistics.add("METRIC.WNC: methods: " + System.lineSeparator() + sb); //$NON-NLS-1$
      statistics.add("METRIC.WNC: current METRIC.WNC value: " + numberOfMethods); //$NON-NLS-1$
      debug(()->statistics.report(item));
    }
    return new MetricValue<>( this, typeItem, new Integer( numberOfMethods ) );
  }

}
