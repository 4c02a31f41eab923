/*
 * Reports a method's Halstead intelligent content by reading the value already held on the method
 * item and wrapping it, with this estimator and the item, in a Double MetricValue. Nothing is
 * computed here.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Intelligent Content metric value.
 *
 */
public class HalsteadIntelligentContent extends MetricEstimatorAdapter {

	public HalsteadIntelligentContent() {
		super(Messages.HALSTEAD_INTELLIGENT_CONTENT, "METRIC.HICM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Double> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// Only the item is read, and it must be an IMethodItem or the cast throws
		// ClassCastException. The provider and context go unused.
		return new MetricValue<Double>( this, item, ((IMethodItem) item).getHalsteadIntelligentContent() );
	}

}
