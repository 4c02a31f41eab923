/*
 * Throw statement exposing keyword, thrown expression and terminating semicolon.
 */
package com.ellelia.jtest.parser.api.java;

/**
 * ThrowStatement
 * 
 */
public interface IXThrowStatement extends IXStatement {
	IXSyntaxKeyword getThrowKeyword();

	IXSemiColon getSemiColon();

	IXExpression getExpression();
}
