/*
 * Reports the source line count of a compilation unit as an Integer under "METRIC.NOSLIF". The
 * number comes from the unit item, unlike the physical-line counts, which go through
 * NumOfCodeLines.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;

/**
 * 以源文件为单位输出的源代码行数。
 *
 */
public class NumOfSourceLinesInFile extends MetricEstimatorAdapter {

	public NumOfSourceLinesInFile() {
		super(Messages.NUM_OF_SOURCE_LINES_IN_FILE, "METRIC.NOSLIF", ICompilationUnitItem.class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		ICompilationUnitItem compilationUnitItem = (ICompilationUnitItem) item;
		// The result is attached to the original item; the cast only gives access to
		// getNoOfSourceLines, and any other item kind throws ClassCastException.
		return new MetricValue<Integer>(this, item, compilationUnitItem.getNoOfSourceLines());
	}
}
