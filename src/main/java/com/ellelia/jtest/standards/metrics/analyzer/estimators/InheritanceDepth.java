/*
 * Reports an item's inheritance depth by reading getInheritanceDepth from items that implement
 * IInheritanceDepth. It overrides isItemEstimatable to choose items itself, skipping interface
 * types, and passes no item classes to the superclass.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.IInheritanceDepth;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * Estimator for number of parent classes.
 */
public class InheritanceDepth extends MetricEstimatorAdapter {

	public InheritanceDepth() {
		super(Messages.INHERITANCE_DEPTH, "METRIC.IDOC"); //$NON-NLS-1$
	}

	@Override
	public MetricValue<Integer> estimateMetric( ILanguageItem item, IMetricResultsProvider results,
			IMetricTestContext estimatingContext ) {
		IInheritanceDepth inheritanceDepth = (IInheritanceDepth) item;
		// The cast matches the check in isItemEstimatable. An item failing that check would throw
		// ClassCastException here.
		return new MetricValue<Integer>( this, item, inheritanceDepth.getInheritanceDepth() );
	}

	
	@Override
	public boolean isItemEstimatable( ILanguageItem item ) {
		if( item instanceof IInheritanceDepth ) {
			// A type item's node must be an IXTypeDeclaration. Interfaces are rejected, while
			// non-type items implementing IInheritanceDepth pass.
			if( (item instanceof ITypeItem && ((IXTypeDeclaration)item.getNode()).isInterface()) ) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
}
