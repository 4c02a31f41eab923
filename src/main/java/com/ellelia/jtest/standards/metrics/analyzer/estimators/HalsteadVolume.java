/*
 * Passes a method's precomputed Halstead volume through as a Double MetricValue tagged
 * METRIC.HVOLM.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Volume metric value.
 *
 */
public class HalsteadVolume extends MetricEstimatorAdapter {

	public HalsteadVolume() {
		super(Messages.HALSTEAD_VOLUME, "METRIC.HVOLM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Double> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// The same getHalsteadVolume value is summed over a type's non-abstract methods by the
		// maintainability index estimator, so both read one stored figure.
		return new MetricValue<Double>( this, item, ((IMethodItem) item).getHalsteadVolume() );
	}

}
