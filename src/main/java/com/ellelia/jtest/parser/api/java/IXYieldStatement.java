/*
 * Yield statement with keyword, yielded expression and semicolon.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXYieldStatement extends IXStatement {
	IXSyntaxKeyword getYieldKeyword();

	IXSemiColon getSemiColon();

	IXExpression getExpression();
}
