/*
 * Reports the source line count of a method as an Integer under "METRIC.NOSLIM", taken from the
 * method item rather than going through the NumOfCodeLines base used for physical lines.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfSourceLinesInMethod extends MetricEstimatorAdapter
{

	public NumOfSourceLinesInMethod() {
		super(Messages.NUM_OF_SOURCE_LINES_IN_METHOD, "METRIC.NOSLIM", IMethodItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IMethodItem itemMethDecl = (IMethodItem) item;
		// The result is attached to the original item; the cast above rejects non-method items
		// with ClassCastException.
		return new MetricValue<Integer>(this, item, itemMethDecl.getNoOfSourceLines());
	}
}
