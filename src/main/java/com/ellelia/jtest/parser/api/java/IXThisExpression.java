/*
 * A this expression, with optional qualifier name and dot, as in Outer.this.
 */
package com.ellelia.jtest.parser.api.java;

/**
 * ThisExpression
 */
public interface IXThisExpression extends IXExpression {
	IXDot getOptionalDot();

	IXThisKeyword getThisKeyword();

	IXName getQualifier();
}
