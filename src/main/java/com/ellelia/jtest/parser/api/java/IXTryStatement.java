/*
 * Try statement with body, catch clauses, optional finally block and resource expressions, where
 * hasParenthesizedResources reports whether a resource parenthesis exists.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * TryStatement
 * 
 */
public interface IXTryStatement extends IXBlockStatement {
	IXSyntaxKeyword getTryKeyword();

	IXBlock getBody();

	List<IXCatchClause> catchClauses();

	IXBlock getFinallyBody();

	IXFinallyBlock getOptionalFinallyBlock();

	List<IXExpression> getResources();

	IXParenthesizedBlock getParenthesizedResources();

	boolean hasParenthesizedResources();
}
