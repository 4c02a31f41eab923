/*
 * Reports the number of return statements in a method item as an Integer under "METRIC.NORET",
 * taken directly from the item's own count.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfRetStatements extends MetricEstimatorAdapter {
	public NumOfRetStatements() {
		super(Messages.NUM_OF_RET_STATEMENTS, "METRIC.NORET", IMethodItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IMethodItem itemMethDecl = (IMethodItem) item;
		// Non-method items throw ClassCastException at the cast above; the result is tied to the
		// same object as item.
		return new MetricValue<Integer>(this, itemMethDecl, itemMethDecl.getNoOfReturnStatements());
	}
}
