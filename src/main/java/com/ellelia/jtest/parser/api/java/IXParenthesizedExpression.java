/*
 * Parenthesized expression node holding the inner expression between open and close parenthesis
 * tokens, plus a raw list of that content including comments and whitespace.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import java.util.List;

public interface IXParenthesizedExpression extends IXExpression
{
	IXParenthesis getOpenParenthesis();
	IXParenthesis getCloseParenthesis();
	IXExpression getExpression();
	List getExpressionWithCommentAndWhitespaces();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
}
