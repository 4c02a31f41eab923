package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Subclasses supply only the physical line count. estimateMetric is final, so every subclass
 * reports that count unchanged.
 */
public abstract class NumOfCodeLines extends MetricEstimatorAdapter {

  protected NumOfCodeLines(String sMetricInternalId, String sName, String sShortName, Class<? extends ILanguageItem> itemClass) {
    // The sShortName argument becomes the metric id.
    super(sName, sShortName, itemClass);
  }

  /**
   * Gets the number of lines of code for specified language item
   * 
   * @param item
   * @return number of physical lines (but not logical).
   */
  protected abstract int getNoOfPhysicalLines(ILanguageItem item);

  /**
   * Gets the number of physical lines of the given item as the metric value.
   */
  @Override
  public final MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
      IMetricTestContext estimatingContext) {
    // Physical lines, not logical ones, are reported for the item.
    return new MetricValue<Integer>(this, item, getNoOfPhysicalLines(item));
  }
}
