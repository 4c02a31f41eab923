package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * The then branch comes in three views: the bare statement, the statement with comments, and the
 * statement with comments and whitespace. The list views are raw, so the compiler does not check
 * their element types.
 */
public interface IXIfStatement extends IXBlockStatement {

	/**
	 * If this ifstatement is else if ?
	 *
	 * @return true: yes. false. No.
	 */
	public boolean isElseIfStatement();

	/**
	 * Returns the else block or null if there is no else block.
	 *
	 * @return the else block
	 */
	public IXElseStatement getOptionalElseStatement();

	/**
	 * Returns the "if" keyword.
	 *
	 * @return the "if" keyword node
	 */
	public IXSyntaxKeyword getIfKeyword();

	/**
	 * Returns the condition expression in this if statement.
	 *
	 * @return the expression node
	 */
	public IXExpression getExpression();

	/**
	 * Returns the then statement of this if statement.
	 * <p>
	 * Note that there is no separate body; the then and else statements serve
	 * this purpose.
	 * </p>
	 *
	 * @return the then statement
	 */
	public IXStatement getThenStatement();

	/**
	 * Returns then statement with comment
	 *
	 * @return then list
	 */
	public List getThenStatementWithComment();

	/**
	 * Returns then statement with comment and white spaces
	 *
	 * @return then list
	 */
	public List getThenStatementWithCommentAndWhitespaces();

	/**
	 * Returns the else statement body of this if statement.
	 * <p>
	 * Note that there is no separate else block; the then and else statements
	 * serve this purpose.
	 * </p>
	 *
	 * @return the else statement body
	 */
	public IXStatement getElseStatementBody();

	/**
	 * Parenthesized block around the condition; IXForStatement has the same accessor.
	 */
	public IXParenthesizedBlock getParenthesizedBlock();
}
