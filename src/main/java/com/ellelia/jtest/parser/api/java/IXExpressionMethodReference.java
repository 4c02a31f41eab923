package com.ellelia.jtest.parser.api.java;

/**
 * Adds a simple name and an expression to what IXMethodReference already gives, namely the "::"
 * token and the method binding.
 */
public interface IXExpressionMethodReference extends IXMethodReference {

	/**
	 * Returns the identifier in this IExpressionMethodReference.
	 * 
	 * @return the identifier node
	 */
	public IXSimpleName getName();

	/**
	 * get the parent expression
	 * 
	 * @return expression
	 */
	IXExpression getExpression();
}
