/*
 * Computes a logical-line count for a type by adding three parts: one for each field fragment
 * whose initializer is present and is not a null literal, one for each annotation on the type
 * declaration, and the "METRIC.NOLLOCIM" result already stored in the provider for each child
 * item. Because child values are read from the provider rather than computed here, they must exist
 * before this estimator runs on the type. When a statistics object is available, the item id and
 * the final total are recorded and then reported through the debug logger.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricResultsProvider;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.lang.StatisticsProvider;

import java.util.List;

public class NumOfLogicalLinesInType extends MetricEstimatorAdapter implements IJtestLogger{
	public NumOfLogicalLinesInType() {
		// Registers "METRIC.NOLLOCIT" for IAbstractTypeItem and also passes "METRIC.NOLLOCIM", the
		// same id that is looked up for each child further down.
		super(Messages.NUM_OF_LOGICAL_LINES_IN_TYPE, "METRIC.NOLLOCIT", new Class[]{IAbstractTypeItem.class},
				"METRIC.NOLLOCIM"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public MetricValue<? extends Number> estimateMetric(ILanguageItem item, IMetricResultsProvider provider,
			IMetricTestContext estimatingContext) {
		// Both casts assume the item is an IAbstractTypeItem whose node is an
		// IXAbstractTypeDeclaration; any other item or node throws ClassCastException.
		IAbstractTypeItem typeItem = (IAbstractTypeItem) item;
		IXAbstractTypeDeclaration typeDecl = (IXAbstractTypeDeclaration) typeItem.getNode();
		List<IXAnnotation> annotations = typeDecl.getAnnotations();
		IXFieldDeclaration[] fieldDecls = typeDecl.getFields();
		// Example: fields `int a = 1, b;` and `String s = null;`, one annotation, and children
		// valued 3 and 4 give 1 + 0 + 0 + 1 + 3 + 4 = 9.
		int numOfLogicalLines = 0;
		// 统计字段
		for (IXFieldDeclaration fieldDecl : fieldDecls) {
			List<IXVariableDeclarationFragment> variableDecls = fieldDecl.fragments();
			for (IXVariableDeclarationFragment variableDecl : variableDecls) {
				IXExpression initializer = variableDecl.getInitializer();
				// Fragments without an initializer add nothing, and neither do NULL_LITERAL
				// initializers.
				if (initializer != null && initializer.getNodeType() != IXASTNode.NULL_LITERAL) {
					numOfLogicalLines++;
				}
			}
		}
		// 统计注解
		numOfLogicalLines += annotations.size();
		// 以及所有子项的逻辑行数
		List<ILanguageItem> children = typeItem.getChildren();
		for (ILanguageItem child : children) {
			MetricValue<Integer> mv = provider.getResult("METRIC.NOLLOCIM", child.getFullId());
			// When a child result is missing, the error is logged and that child is skipped, so the
			// later children are still added.
			if (mv == null) {
				errorTrace("Got null metric result for:" + "METRIC.NOLLOCIM" + ","
						+ child.getFullId());
				continue;
			}
			// The Integer is unboxed here, so a result object holding a null value would throw
			// NullPointerException.
			numOfLogicalLines += mv.getValue();
		}
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if (statistics != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(item.getFullId());
			// The id entry is added before the value entry, so the report shows them in that
			// order.
			statistics.add("METRIC: classes: " + System.lineSeparator() + sb);
			statistics.add("METRIC: current METRIC value: " + numOfLogicalLines);
			debug(()->statistics.report(item));
		}
		return new MetricValue<Integer>(this, item, numOfLogicalLines);
	}

}
