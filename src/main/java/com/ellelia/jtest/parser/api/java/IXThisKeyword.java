package com.ellelia.jtest.parser.api.java;

/**
 * It is the keyword: {@code this}
 */
public interface IXThisKeyword extends IXKeyword {
	/**
	 * Optional by its name, matching IXSuperKeyword.getOptionalExpression.
	 */
	IXExpression getOptionalExpression();
}
