/*
 * instanceof expression whose right side is a pattern, with its operand and keyword token.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXPatternInstanceOfExpression extends IXExpression
{
	IXExpression getLeftOperand();
	IXPattern getPattern();
	IXSyntaxKeyword getInstanceofKeyword();
}
