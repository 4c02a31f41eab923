/*
 * While loop with keyword, parenthesized condition and body, with the body also available as lists
 * that include comments and whitespace.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * WhileStatement:
 *   while ( Expression ) Statement
 */
public interface IXWhileStatement extends IXBlockStatement {
	IXSyntaxKeyword getWhileKeyword();

	IXParenthesizedBlock getParenthesizedBlock();

	IXExpression getExpression();

	IXStatement getBody();

	List getBodyWithComment();

	List getBodyWithCommentAndWhitespaces();
}
