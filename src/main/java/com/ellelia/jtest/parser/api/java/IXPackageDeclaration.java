/*
 * Package declaration node giving the package keyword, name, semicolon, binding and Javadoc, plus
 * start position, line and column counted with any Javadoc left out, so callers can locate the
 * statement itself.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import java.util.List;

public interface IXPackageDeclaration extends IXASTNode
{
	IXSyntaxKeyword getPackageKeyword();
	IXSemiColon getSemiColon();
	IXName getName();
	IXPackageBinding resolveBinding();
	INodeLocation getHighlightPosition();
	String getOutputString();
	int getStartPositionWithoutJavadoc();
	int getStartLineWithoutJavadoc();
	int getStartColumnWithoutJavadoc();
	/**
	 * annotations() returns a raw List, so callers must cast its elements.
	 */
	List annotations();
	IXJavadoc getJavadoc();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
	void addNodeToLeadingWhitespaceAndComment(IXASTNode node);
}
