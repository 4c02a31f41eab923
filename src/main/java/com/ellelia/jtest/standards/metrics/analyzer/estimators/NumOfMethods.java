/*
 * Counts a type's methods as the length of the array that getMethods returns, with no filtering.
 * The estimator is registered under "METRIC.NOMIT" for enum, type and record items.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.IEnumItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IRecordItem;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfMethods extends MetricEstimatorAdapter {
	public NumOfMethods() {
		super(Messages.NUM_OF_METHODS,"METRIC.NOMIT", IEnumItem.class, ITypeItem.class, IRecordItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {

        // The cast succeeds only if each registered item kind also implements IAbstractTypeItem;
        // otherwise it throws ClassCastException.
        IAbstractTypeItem typeItem = (IAbstractTypeItem) item;
        return new MetricValue<Integer>(this, typeItem, typeItem.getMethods().length);
	}
}
