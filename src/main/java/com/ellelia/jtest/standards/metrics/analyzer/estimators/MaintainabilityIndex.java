/*
 * Computes a maintainability index for each non-interface type from its non-abstract methods. It
 * averages four per-method figures, Halstead volume, strict cyclomatic complexity, non-blank lines
 * and comment percentage, then feeds the averages into a fixed formula that uses natural logs. A
 * zero divisor and a log of zero or of a negative number are turned into 0 instead of NaN or
 * infinity. When a statistics object is available, the averages and the result are added to it and
 * a report call is handed to debug.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Estimator for Maintainability Index metric value.
 *
 */
public class MaintainabilityIndex extends MetricEstimatorAdapter implements IJtestLogger {

	public MaintainabilityIndex() {
		super(Messages.MAINTAINABILITY_INDEX, "METRIC.MI"); //$NON-NLS-1$
	}

	@Override
	public boolean isItemEstimatable( ILanguageItem item ) {
		if( item instanceof ITypeItem ) {
			// Only type items that are not interfaces qualify. Every other item is rejected.
			return !((ITypeItem) item).isInterface();
		} else {
			return false;
		}
	}

	@Override
	public MetricValue<Double> estimateMetric( ILanguageItem item, IMetricResultsProvider results,
			IMetricTestContext estimatingContext ) {
		ITypeItem typeitem = (ITypeItem) item;
		double mi = 0.0;
		// Abstract methods are dropped first, so every average below divides by the count of
		// non-abstract methods.
		final List<IMethodItem> methods = getMethods( typeitem );
		double halsteadVolume = 0;
		for( IMethodItem methodItem : methods ) {
			halsteadVolume += methodItem.getHalsteadVolume();
		}
		// With no such methods every average is 0. The log helper then maps 0 to 0 and sin(0) is
		// 0, so the index comes out as exactly 171.
		final double avg_halstead_vol = getAverageValue( halsteadVolume, methods.size() );
		double avg_cyclomatic_complexity = getAverageValue( getTotalStrictCyclomaticComplexity( methods ),
				methods.size() );
		double avg_line_code = getAverageValue( sumMethodLines( methods ), methods.size() );
		double avg_percent_line_comment = getAverageValue( getTotalPercentCommentLine( methods ), methods.size() );
		// Example: averages of volume 100, complexity 2, 10 lines and 0 percent comments give 171
		// - 5.2*4.605 - 0.46 - 16.2*2.303 + 0, about 109.3.
		mi = getMaintainabilityIndex( avg_halstead_vol, avg_cyclomatic_complexity, avg_line_code,
				avg_percent_line_comment );
		// This block only records diagnostics. The returned index is the same whether or not
		// statistics are available.
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if( statistics != null ) {
			StringBuilder sb = new StringBuilder();
			sb.append( item.getFullId() ) //
					.append( System.lineSeparator() ) //
					.append( "average hasltead volume: " ) //$NON-NLS-1$
					.append( avg_halstead_vol ) //
					.append( System.lineSeparator() ) //
					.append( "average cyclomatic complexity: " ) //$NON-NLS-1$
					.append( avg_cyclomatic_complexity ) //
					.append( System.lineSeparator() ) //
					.append( "average lines of code: " ) //$NON-NLS-1$
					.append( avg_line_code ) //
					.append( System.lineSeparator() ) //
					.append( "average percent of lines of comments: " ) //$NON-NLS-1$
					.append( avg_percent_line_comment ) //
					.append( System.lineSeparator() ) //
					.append( "Maintainability Index: " ) //$NON-NLS-1$
					.append( mi );
			double number = mi;
			statistics.add( "METRIC.MI: classes: " + System.lineSeparator() + sb.toString() ); //$NON-NLS-1$
			statistics.add( "METRIC.MI: current METRIC.MI value: " + number ); //$NON-NLS-1$
			// The report call is passed to debug as a lambda rather than run here.
			debug( () -> statistics.report( item ) );
		}
		return new MetricValue<Double>( this, item, mi );
	}

	/**
	 * @return physical line of method - blank line width.
	 */
	private int sumMethodLines( List<IMethodItem> methods ) {
		int sum = 0;
		for( IMethodItem methodItem : methods ) {
			// A method with 12 physical and 2 blank lines adds 10. Comment lines stay in the
			// count.
			sum += (methodItem.getNoOfPhysicalLines() - methodItem.getNoOfBlankLines());
		}
		return sum;
	}

	private static double getAverageValue( double d1, double d2 ) {
		// An empty method list gives a divisor of 0, and returning 0 keeps the average from
		// becoming NaN or infinity. The NaN check below covers a NaN total.
		if( Double.compare( d2, 0 ) == 0 ) {
			return 0;
		} else {
			double avg = d1 / d2;
			return Double.isNaN( avg ) ? 0 : avg;
		}
	}

	private static double getTotalStrictCyclomaticComplexity( List<IMethodItem> methods ) {
		double total_cc = 0;
		for( IMethodItem methodItem : methods ) {
			// Strict cyclomatic complexity is summed here and averaged by the caller.
			total_cc += methodItem.getStrictCyclomaticComplexity();
		}
		return total_cc;
	}

	/**
	 * @return sum over the methods of comment lines as a percentage of ( physical lines - blank lines )
	 */
	private static double getTotalPercentCommentLine( List<IMethodItem> methods ) {
		double total_percent_comment = 0;
		for( IMethodItem methodItem : methods ) {
			int tline = methodItem.getNoOfPhysicalLines() - methodItem.getNoOfBlankLines();
			int commentLines = methodItem.getNoOfCommentLines();
			// The strings become values like "10.0" and "300". The quotient keeps the dividend's
			// scale of 0, so divide with rounding mode 2, BigDecimal.ROUND_CEILING, rounds up to a
			// whole percent: 1 comment line in 3 gives 33.33, then 34. When the physical and blank
			// counts are equal, total is zero and divide throws ArithmeticException, which is not
			// caught here.
			BigDecimal total = new BigDecimal( (double) tline + "" ); //$NON-NLS-1$
			BigDecimal jp = new BigDecimal( (commentLines * 100) + "" ); //$NON-NLS-1$
			BigDecimal percent = jp.divide( total, 2 );
			total_percent_comment += percent.intValue();
		}
		return total_percent_comment;
	}

	/**
	 * MI = 171 - 5.2 * log(A) - 0.23 * B - 16.2 * log(C) + 50 *
	 * sin(sqrt(2.46 * D / 100))
	 * 
	 * A- Average Halstead Volume per Module B- Average Cyclomatic Complexity
	 * per Module C- Average Lines of Code per Method Length D- Average % Lines
	 * of Comments per Method Length
	 */
	private static double getMaintainabilityIndex( double avg_halstead_vol, double cyclomatic_complexity,
			double avg_line_code, double avg_percent_line_comment ) {
		// Math.log is the natural log. The averages enter as A, B, C and D of the formula in the
		// doc comment above.
		double mi = 171 - +(5.2 * log( avg_halstead_vol )) - (0.23 * cyclomatic_complexity)
				- (16.2 * log( avg_line_code )) + (50 * Math.sin( Math.sqrt( 2.46 * avg_percent_line_comment / 100d ) ));
		return mi;
	}

	/**
	 * Replaces the -Infinity from log(0) and the NaN from a negative input with 0, so such terms
	 * drop out of the index. Note that log(1) is also 0.
	 */
	private static double log( double d ) {
		double result = Math.log( d );
		return (Double.isInfinite( result ) || Double.isNaN( result )) ? 0 : result;
	}

	private static List<IMethodItem> getMethods( ITypeItem type ) {
		final List<IMethodItem> list = new ArrayList<IMethodItem>();
		try {
			// An exception while listing or filtering methods is logged, and the methods gathered
			// so far are returned. The index is then computed from a partial or empty list.
			for( IMethodItem methodItem : type.getMethods() ) {
				if( !XModifierUtil.isAbstract( methodItem.getFlags() ) ) {
					list.add( methodItem );
				}
			}
		} catch( Exception e ) {
			StaticLogger.error( e );
		}

		return list;
	}

}
