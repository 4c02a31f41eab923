/*
 * Qualified type node made of a qualifier type and a simple name, with boundary tokens.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXQualifiedType extends IXType
{
	IXType getQualifier();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
	IXSimpleName getName();
}
