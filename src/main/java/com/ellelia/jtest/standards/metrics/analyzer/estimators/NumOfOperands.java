/*
 * Reports a method's total operand count as a Long under "METRIC.NOOD". The counting itself is
 * done by the method item, and this class only wraps the number.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

public class NumOfOperands  extends MetricEstimatorAdapter
{
	public NumOfOperands() {
		// The display name is a literal string here, where most sibling estimators take it from
		// Messages.
		super("Number Of Operands","METRIC.NOOD", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Long> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IMethodItem itemMethDecl = (IMethodItem) item;
		// Non-method items fail at the cast above.
		return new MetricValue<Long>(this, item, itemMethDecl.getTotalOperands());
	}
}
