/*
 * Parenthesized block node bounded by open and close parenthesis tokens; its contents come as raw
 * Lists, with comments or with comments and whitespace, and it reports whether it belongs to a for
 * statement.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import java.util.List;

public interface IXParenthesizedBlock extends IXScopeBlock
{
	List argumentsInParenthesis();
	List getBodyWithComment();
	List getBodyWithCommentAndWhitespaces();
	IXParenthesis getCloseParenthesis();
	IXExpression getExpression();
	IXParenthesis getOpenParenthesis();
	boolean isForStatement();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
}
