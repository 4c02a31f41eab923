/*
 * Operator symbol; IXInfixExpression.Operator.isSameOperator matches it by its getSymbol text.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXOperator extends IXSymbol
{
	boolean isConditionalOperator();
	boolean isComparisonOperator();
}
