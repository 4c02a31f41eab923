/*
 * Return statement node with its keyword, expression and semicolon tokens, a highlight location,
 * output text, and first and last non-whitespace tokens.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXReturnStatement extends IXStatement
{
	IXSyntaxKeyword getReturnKeyword();
	IXSemiColon getSemiColon();
	IXExpression getExpression();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
	INodeLocation getHighlightPosition();
	String getOutputString();
}
