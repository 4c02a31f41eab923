package com.ellelia.jtest.parser.api.java;

/**
 * TypeLiteral
 * 
 * Type literal nodes.
 * 
 * For {@code ${Type}.class}
 */
public interface IXTypeLiteral extends IXExpression {
	IXDot getDot();

	/**
	 * Keyword after the dot, the "class" in the Type.class form.
	 */
	IXSyntaxKeyword getClassKeyword();

	IXType getType();
}
