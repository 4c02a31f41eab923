/*
 * Forwards a method item's precomputed Halstead level as a Double MetricValue tagged with this
 * estimator. It registers under METRIC.HLEVM with IMethodItem as its item class.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Level metric value.
 *
 */
public class HalsteadLevel extends MetricEstimatorAdapter {

	public HalsteadLevel() {
		super(Messages.HALSTEAD_LEVEL, "METRIC.HLEVM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Double> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// Only the item is read, cast to IMethodItem. The provider and context play no part in the
		// result.
		return new MetricValue<Double>( this, item, ((IMethodItem) item).getHalsteadLevel() );
	}

}
