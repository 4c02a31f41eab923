/*
 * Reports the number of parameters of a method item as an Integer under "METRIC.NOPAR", read
 * directly from the item's own parameter count.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfParameters extends MetricEstimatorAdapter {
	public NumOfParameters() {
		super(Messages.NUM_OF_PARAMETERS, "METRIC.NOPAR", IMethodItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IMethodItem itemMethDecl = (IMethodItem) item;
		// The result is tied to itemMethDecl, which is the same object as item after the cast; any
		// non-method item throws ClassCastException at the cast.
		return new MetricValue<Integer>(this, itemMethDecl, itemMethDecl.getNoOfParameters());
	}
}
