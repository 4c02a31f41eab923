/*
 * Annotation node with one value expression inside a parenthesized block; besides location and
 * output text, it can take a message to add for a SuppressWarnings annotation.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXSingleMemberAnnotation extends IXAnnotation
{
	void addSuppressWarningsAnnotationMessage(String mesg);
	IXExpression getValue();
	IXParenthesizedBlock getParenthesizedBlock();
	INodeLocation getHighlightPosition();
	String getOutputString();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
}
