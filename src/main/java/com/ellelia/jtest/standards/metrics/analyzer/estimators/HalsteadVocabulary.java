/*
 * Returns a method item's stored Halstead vocabulary as a Long MetricValue under the id
 * METRIC.HVOCM. The estimator performs no counting itself.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Halstead Vocabulary metric value.
 *
 */
public class HalsteadVocabulary extends MetricEstimatorAdapter {

	public HalsteadVocabulary() {
		super(Messages.HALSTEAD_VOCABULARY, "METRIC.HVOCM", IMethodItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Long> estimateMetric( ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext ) {
		// Like Halstead length, and unlike the other Halstead estimators here, this one declares a
		// Long result. Provider and context are unused.
		return new MetricValue<Long>( this, item, ((IMethodItem) item).getHalsteadVocabulary() );
	}

}
