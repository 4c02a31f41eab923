/*
 * Synchronized block statement: keyword, parenthesized lock expression and block body.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSynchronizedStatement extends IXBlockStatement {
	IXParenthesizedBlock getParenthesizedBlock();

	IXSynchronizedStatementKeyword getSynchronizedStatementKeyword();

	IXExpression getExpression();

	IXBlock getBody();
}
