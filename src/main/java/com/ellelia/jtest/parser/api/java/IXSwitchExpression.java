/*
 * Switch used as an expression, exposing selector, switch keyword, braces, cases and statements,
 * with variant lists that keep comments and whitespace, and a resolved type binding.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.List;

public interface IXSwitchExpression extends IXExpression {
	IXParenthesizedBlock getParenthesizedScope();

	IXSyntaxKeyword getSwitchKeyword();

	IXBrace getOpenBrace();

	IXBrace getCloseBrace();

	IXExpression getExpression();

	List<IXStatement> statements();

	List<IXSwitchCase> cases();

	List casesWithComment();

	List casesWithCommentAndWhitespaces();

	@Override
	IXTypeBinding resolveTypeBinding();
}
