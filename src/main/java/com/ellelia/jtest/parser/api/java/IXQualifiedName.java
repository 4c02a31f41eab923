/*
 * Qualified name node: a qualifier name followed by a simple name, with name kind checks and
 * boundary tokens.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXQualifiedName extends IXName
{
	boolean isSimpleName();
	boolean isQualifiedName();
	IXName getQualifier();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
	IXSimpleName getName();
}
