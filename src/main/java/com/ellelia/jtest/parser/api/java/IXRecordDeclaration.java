/*
 * Record declaration node: the record keyword, components as single variable declarations between
 * open and close parentheses, super interface types as a typed list and inner types as an array;
 * comments and whitespace can be attached before it.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import java.util.List;

public interface IXRecordDeclaration extends IXAbstractTypeDeclaration
{
	IXSyntaxKeyword getRecordKeyword();
	void addNodeToLeadingWhitespaceAndComment(IXASTNode node);
	List<IXType> superInterfaceTypes();
	IXTypeDeclaration[] getInnerTypes();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
	IXParenthesis getOpenParenthesis();
	IXParenthesis getCloseParenthesis();
	List<IXSingleVariableDeclaration> getRecordComponents();
}
