/*
 * Provides the physical line count of a method to the NumOfCodeLines base class, which produces
 * "METRIC.NOPLIM"; only the count lookup is overridden.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;

public class NumOfPhysicalLinesInMethod extends NumOfCodeLines {

	public NumOfPhysicalLinesInMethod() {
		super(null, Messages.NUM_OF_PHYSICAL_LINES_IN_METHOD, "METRIC.NOPLIM", IMethodItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected int getNoOfPhysicalLines(ILanguageItem item) {
		// The cast matches the IMethodItem registration in the constructor.
		IMethodItem typeItem = (IMethodItem) item;
		return typeItem.getNoOfPhysicalLines();
	}
}
