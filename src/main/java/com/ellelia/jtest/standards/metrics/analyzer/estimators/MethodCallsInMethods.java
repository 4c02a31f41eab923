/*
 * Counts calls made inside a method by asking the method item for a custom value under the id
 * METRIC.NOMCIM, supplying NumberOfCallsVisitor::getNumberOfCallsFor as the calculation. The
 * result is wrapped in a MetricValue for this estimator.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.NumberOfCallsVisitor;

public class MethodCallsInMethods extends MetricEstimatorAdapter {

	public MethodCallsInMethods() {
		super( Messages.METHOD_CALLS_IN_METHODS, "METRIC.NOMCIM", IMethodItem.class ); //$NON-NLS-1$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item,
		IMetricResultsProvider results, IMetricTestContext estimatingContext) {
		IMethodItem method = (IMethodItem)item;
		// The id passed to calculateCustom is the same string the constructor gives the
		// superclass. The MetricValue's number type is inferred from what calculateCustom returns.
		return new MetricValue<>(this,
			method, method.calculateCustom("METRIC.NOMCIM", NumberOfCallsVisitor::getNumberOfCallsFor)); //$NON-NLS-1$
	}
}
