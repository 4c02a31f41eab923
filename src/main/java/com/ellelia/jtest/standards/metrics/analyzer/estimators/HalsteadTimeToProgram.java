/*
 * Reads the Halstead time to program held on a method item and returns it in a Double MetricValue.
 * No other metric result or context is consulted.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Time To Program metric value.
 *
 */
public class HalsteadTimeToProgram extends MetricEstimatorAdapter {

	public HalsteadTimeToProgram() {
		super(Messages.HALSTEAD_TIME_TO_PROGRAM, "METRIC.HTTPM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Double> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// A non-method item passed here throws ClassCastException at the cast, so callers must
		// supply IMethodItem instances.
		return new MetricValue<Double>( this, item, ((IMethodItem) item).getHalsteadTimeToProgram() );
	}

}
