/*
 * Contract for one switch case label in colon or arrow form, with its label expressions, a default
 * flag and the statements under it.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * SwitchCase:
 *     case Expression :
 *     default :
 */
public interface IXSwitchCase extends IXBlockStatement {
	IXSyntaxKeyword getCaseKeyword();

	IXColon getColon();

	IXArrow getArrow();

	@Deprecated
	IXExpression getExpression();

	List<IXExpression> getExpressions();

	boolean isDefault();

	List<IXStatement> caseStatements();

	List caseStatementsWithComment();

	List caseStatementsWithCommentAndWhitespaces();
}
