/*
 * Annotation node whose member-value pairs sit in a parenthesized block; it gives the pairs as a
 * typed list, the block, a highlight location, output text and its first and last non-whitespace
 * tokens.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import java.util.List;

public interface IXNormalAnnotation extends IXAnnotation
{
	INodeLocation getHighlightPosition();
	String getOutputString();
	IXParenthesizedBlock getParenthesizedBlock();
	List<IXMemberValuePair> values();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
}
