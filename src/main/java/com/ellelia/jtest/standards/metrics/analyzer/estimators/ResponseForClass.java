/*
 * Computes a type's response value under "METRIC.RFC" as the number of remote calls plus the
 * number of methods, both read from the type item.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class ResponseForClass extends MetricEstimatorAdapter
{
	public ResponseForClass() {
		super(Messages.RESPONSE_FOR_CLASS, "METRIC.RFC", IAbstractTypeItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IAbstractTypeItem  abstractTypeItem = (IAbstractTypeItem) item;
		// Example: a type with 5 remote calls and 3 entries in getMethods gives 5 + 3 = 8; both
		// parts are int, so the sum is an Integer.
		return new MetricValue<Integer>(this, abstractTypeItem, abstractTypeItem.getNumberOfRemoteCalls() + abstractTypeItem.getMethods().length);
	}
}
