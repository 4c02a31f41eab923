/*
 * Exposes the Halstead number-of-bugs figure of a method as a Double MetricValue by reading
 * getHalsteadNumberOfBugs on the item, with no calculation of its own.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Number Of Bugs metric value.
 *
 */
public class HalsteadNumberOfBugs extends MetricEstimatorAdapter {

	public HalsteadNumberOfBugs() {
		super(Messages.HALSTEAD_NUMBER_OF_BUGS, "METRIC.HNOBM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Double> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// The constructor gives IMethodItem.class to the superclass, and this cast assumes the
		// same item type. Provider and context are not read.
		return new MetricValue<Double>( this, item, ((IMethodItem) item).getHalsteadNumberOfBugs() );
	}

}
