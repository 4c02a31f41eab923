/*
 * Parameterized type node: the base type from getParameterizedType and its type arguments inside
 * an angle bracket block; typeArguments returns a raw List whose elements callers must cast.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import java.util.List;

public interface IXParameterizedType extends IXType
{
	IXAngleBracketBlock getAngleBracketBlock();
	INodeLocation getHighlightPosition();
	String getOutputString();
	IXType getParameterizedType();
	List typeArguments();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
}
