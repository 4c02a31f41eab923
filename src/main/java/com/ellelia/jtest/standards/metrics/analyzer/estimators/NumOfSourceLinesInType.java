/*
 * Reports the source line count of a type as an Integer under "METRIC.NOSLIT", taken from the type
 * item rather than going through the NumOfCodeLines base used for physical lines.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfSourceLinesInType extends MetricEstimatorAdapter
{
	
	public NumOfSourceLinesInType() {
		super(Messages.NUM_OF_SOURCE_LINES_IN_TYPE, "METRIC.NOSLIT", IAbstractTypeItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IAbstractTypeItem itemTypeDecl = (IAbstractTypeItem) item;
		// The result is attached to the original item; the cast above rejects any item that is not
		// an IAbstractTypeItem.
		return new MetricValue<Integer>(this, item, itemTypeDecl.getNoOfSourceLines());
	}
}
