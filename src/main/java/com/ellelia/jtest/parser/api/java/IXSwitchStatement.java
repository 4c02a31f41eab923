/*
 * Switch statement with the same accessors as the switch expression contract, but with untyped
 * lists and no type binding.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXSwitchStatement extends IXBlockStatement {
	IXParenthesizedBlock getParenthesizedScope();

	IXSyntaxKeyword getSwitchKeyword();

	IXBrace getOpenBrace();

	IXBrace getCloseBrace();

	IXExpression getExpression();

	List statements();

	List cases();

	List casesWithComment();

	List casesWithCommentAndWhitespaces();
}
