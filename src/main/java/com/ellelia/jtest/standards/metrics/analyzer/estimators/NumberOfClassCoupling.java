/*
 * Reports a type's coupling as an Integer under "METRIC.CBO", equal to the number of types it uses
 * as counted by the type item itself.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumberOfClassCoupling extends MetricEstimatorAdapter
{
	public NumberOfClassCoupling() {
		super(Messages.NUM_CLASS_COUPLING, "METRIC.CBO", IAbstractTypeItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IAbstractTypeItem  abstractTypeItem = (IAbstractTypeItem) item;
		// Non-type items fail at the cast above; the value is passed through unchanged.
		return new MetricValue<Integer>(this, item, abstractTypeItem.getNumberTypesUsed());
	}
}
