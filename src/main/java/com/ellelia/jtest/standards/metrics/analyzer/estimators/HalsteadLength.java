/*
 * Wraps the Halstead length stored on a method item in a Long MetricValue under the id
 * METRIC.HLENM, so this estimator only forwards a value computed elsewhere.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Length metric value.
 *
 */
public class HalsteadLength extends MetricEstimatorAdapter {

	public HalsteadLength() {
		super(Messages.HALSTEAD_LENGTH, "METRIC.HLENM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Long> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// Any item that is not an IMethodItem fails this cast with ClassCastException. The
		// provider and context are ignored.
		return new MetricValue<Long>( this, item, ((IMethodItem) item).getHalsteadLength() );
	}

}
