/*
 * Gives every compilation unit the value 1 under "METRIC.NOF", so each file adds one to the count.
 * When statistics are available, a static counter is also incremented, and the file id and the
 * running total are recorded and reported through the debug logger.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.ICompilationUnitItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

public class NumberOfFiles extends MetricEstimatorAdapter {
	public NumberOfFiles() {
		super(Messages.NUM_OF_FILES, "METRIC.NOF", ICompilationUnitItem.class); //$NON-NLS-1$
	}

	/**
	 * Static, so it is shared by every instance and is never reset in this class. It advances only
	 * while statistics are available, so it counts files seen with statistics on, not all
	 * estimated files.
	 */
	private static int _numOfFiles = 0;

	/**
	 * 评估指标
	 */
	@Override
	public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if (statistics != null) {
			// Incremented before the entries are added, so the first file logs 1, the second 2,
			// and so on.
			_numOfFiles++;
			StringBuilder sb = new StringBuilder();
			sb.append(item.getFullId());
			statistics.add("METRIC.NOF: files: " + System.lineSeparator() + sb); //$NON-NLS-1$
			statistics.add("METRIC.NOF: current METRIC.NOF value: " + _numOfFiles); //$NON-NLS-1$
			debug(()->statistics.report(item));
		}
		// Always returns 1, not the counter; the counter only feeds the statistics text.
		return new MetricValue<>(this, item, 1);
	}
}
