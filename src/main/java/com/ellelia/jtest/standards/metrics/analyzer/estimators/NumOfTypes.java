/*
 * Gives every type item the value 1 under "METRIC.NOT", so each type adds exactly one to the
 * count. Other items get MetricValue.NO_VALUE. When statistics are available, the type's id and
 * the value are recorded and reported through the debug logger.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

public class NumOfTypes extends MetricEstimatorAdapter {
	public NumOfTypes() {
		super(Messages.NUM_OF_TYPES, "METRIC.NOT", IAbstractTypeItem.class); //$NON-NLS-1$
	}

	/**
	 * 这个判断抽象项类类型，类型必须实现IAbstractTypeItem
	 * 
	 */
	@Override
	public MetricValue<Integer> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		// Unlike most sibling estimators, this one checks the item kind and returns NO_VALUE
		// instead of failing on a cast.
		if (!(item instanceof IAbstractTypeItem)) { 
			return MetricValue.NO_VALUE;
		}
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if (statistics != null) {
			// This local is always 1, so every statistics entry shows 1; it is not a running total
			// like the static counter in NumberOfFiles.
			int _numOfTypes = 1;
			StringBuilder sb = new StringBuilder();
			sb.append(item.getFullId());
			statistics.add("METRIC.NOT: types: " + System.lineSeparator() + sb);
			statistics.add("METRIC.NOT: current METRIC.NOT value: " + _numOfTypes);
			debug(()->statistics.report(item));
		}
		// The returned value is the constant 1 whether or not statistics exist.
		return new MetricValue<>(this, item, 1);
	}

}
