/*
 * Counts classes for metric METRIC.NOC: each accepted type or record item yields the value 1, and
 * interfaces yield NO_VALUE. When statistics are available, a static counter tracks how many
 * non-interface ITypeItem items have been seen. The item id and that running count are then
 * written to the statistics.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IRecordItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

public class NumOfClasses extends MetricEstimatorAdapter {
  public NumOfClasses() {
    super(Messages.NUM_OF_CLASSES, "METRIC.NOC", ITypeItem.class, IRecordItem.class);
  }
  /**
   * Because the field is static, the count accumulates across every instance and call; nothing in
   * this class resets it.
   */
  static int _numofClasses=0;
  @Override
  public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    IStatistics statistics=StatisticsProvider.provideStatistics();
    // Interfaces are ITypeItem instances and so pass isItemEstimatable; this check filters them
    // out, and they never reach the counter.
    if(item instanceof ITypeItem && ((ITypeItem)item).isInterface()){
      return MetricValue.NO_VALUE;
    }
    if(statistics !=null && item instanceof ITypeItem){
      _numofClasses ++;
    }
    if(statistics !=null){
      statistics.add(new StringBuilder("METRIC.NOC: classes: ").append(System.lineSeparator()).append(item.getFullId()).toString());
      statistics.add(new StringBuilder("METRIC.NOC: current METRIC.NOC value: ").append(_numofClasses).toString());
      debug(()->statistics.report(item));
    }
    return new MetricValue<Integer>(this, item, (Integer) 1);
  }
}
