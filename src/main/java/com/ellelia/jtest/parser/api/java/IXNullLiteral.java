/*
 * Null literal expression node; it adds no members to IXExpression.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXNullLiteral extends IXExpression
{
}
