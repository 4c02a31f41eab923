package com.ellelia.jtest.parser.api.java;

/**
 * For "obj instanceof String" the left operand is obj, the keyword follows it, and the right
 * operand is the type String.
 */
public interface IXInstanceofExpression extends IXExpression {


	/**
	 * The "instanceof" token between the two operands.
	 */
	public IXSyntaxKeyword getInstanceofKeyword();
	/**
	 * Returns the condition expression in this instanceof expression.
	 * 
	 * @return the left operand node
	 */
	public IXExpression getLeftOperand();

	/**
	 * Returns the right operand in this instanceof expression.
	 * 
	 * @return the right operand node
	 */
	public IXType getRightOperand();

}
