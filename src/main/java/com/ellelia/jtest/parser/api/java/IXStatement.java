package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * <pre>
 * Statement:
 *     ReturnStatement
 *     Block
 *     VariableDeclarationStatement
 *     EmptyStatement
 *     ExpressionStatement
 *     IfStatement
 *     SwitchStatement
 *     WhileStatement
 *     DoStatement
 *     ForStatement (or new EnhancedForStatement)
 *     BreakStatement
 *     ContinueStatement
 *     SynchronizedStatement
 *     TryStatement
 *     ThrowStatement
 *     LabeledStatement
 *     SwitchStatement
 *     AssertStatement
 *     TypeDeclarationStatement
 * </pre>
 */
public interface IXStatement extends IXASTNode {

	/**
	 * Returns the bodies of control statements like if, switch, while, do,
	 * foreach and synchronized
	 */
	IXStatement getControlStatementBody();

	/**
	 * Returns the parenthesized expression of control statement like if, switch,
	 * while, do and synchronized
	 */
	IXParenthesizedBlock getParenthesizedBlockOfControlStatement();

}
