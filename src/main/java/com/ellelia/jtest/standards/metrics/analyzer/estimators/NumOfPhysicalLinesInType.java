/*
 * Provides the physical line count of a type to the NumOfCodeLines base class, which produces
 * "METRIC.NOPLIT"; only the count lookup is overridden.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;

public class NumOfPhysicalLinesInType extends NumOfCodeLines {

	public NumOfPhysicalLinesInType() {
		super(null, Messages.NUM_OF_PHYSICAL_LINES_IN_TYPE, "METRIC.NOPLIT", IAbstractTypeItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected int getNoOfPhysicalLines(ILanguageItem item) {
		// The cast matches the IAbstractTypeItem registration in the constructor.
		IAbstractTypeItem typeItem = (IAbstractTypeItem) item;
		return typeItem.getNoOfPhysicalLines();
	}
}
