/*
 * Reports, for a type or a record, the count of reference types it uses, taken from the item's
 * getNumberReferenceTypeInClass, under metric id "METRIC.FO". Unlike the member-count estimators,
 * it does not register IEnumItem.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IRecordItem;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Metric estimator reporting the number of reference types used in a type.
 */
public class FanOut extends MetricEstimatorAdapter
{
  public FanOut()
  {
    super(Messages.FAN_OUT, "METRIC.FO", ITypeItem.class, IRecordItem.class);
  }

  @Override
  public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider, IMetricTestContext estimatingContext)
  {
    // The cast expects both registered kinds, ITypeItem and IRecordItem, to be IAbstractTypeItem
    // instances.
    IAbstractTypeItem typeitem = (IAbstractTypeItem) item;
    return new MetricValue<>(this, item, typeitem.getNumberReferenceTypeInClass());
  }

}
