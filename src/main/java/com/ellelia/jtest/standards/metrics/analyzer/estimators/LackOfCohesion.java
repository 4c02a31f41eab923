/*
 * Reports a type's lack of cohesion by casting the item to IAbstractTypeItem and wrapping
 * getLackOfCohesion in a MetricValue, whose number type is inferred from that getter. The
 * constructor lists enum, type and record items as the item classes.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.IEnumItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IRecordItem;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 
 * Estimator for Lack of Cohesion metric value.
 *
 */
public class LackOfCohesion extends MetricEstimatorAdapter {

	public LackOfCohesion() {
		super(Messages.LACK_OF_COHESION, "METRIC.LCOM", IEnumItem.class, ITypeItem.class, IRecordItem.class); //$NON-NLS-1$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric( ILanguageItem item, IMetricResultsProvider results,
			IMetricTestContext estimatingContext ) {
		IAbstractTypeItem typeItem = (IAbstractTypeItem) item;
		// Each item class named in the constructor must also be an IAbstractTypeItem, or the cast
		// above throws ClassCastException.
		return new MetricValue<>( this, item, typeItem.getLackOfCohesion() );
	}

}
