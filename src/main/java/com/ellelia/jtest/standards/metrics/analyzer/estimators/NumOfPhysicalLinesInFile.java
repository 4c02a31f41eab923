/*
 * Provides the physical line count of a compilation unit to the NumOfCodeLines base class, which
 * produces "METRIC.NOPLIF"; only the count lookup is overridden here.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;

public class NumOfPhysicalLinesInFile extends NumOfCodeLines {

	public NumOfPhysicalLinesInFile() {
		super(null, Messages.NUM_OF_PHYSICAL_LINES_IN_FILE, "METRIC.NOPLIF", ICompilationUnitItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected int getNoOfPhysicalLines(ILanguageItem item) {
		// The cast matches the ICompilationUnitItem registration in the constructor.
		ICompilationUnitItem compilationUnitItem = (ICompilationUnitItem) item;
		return compilationUnitItem.getNoOfPhysicalLines();
	}

}
