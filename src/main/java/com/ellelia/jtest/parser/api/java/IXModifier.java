/*
 * Keyword node that also serves as an extended modifier, with kind checks, an int modifier type
 * and comment attaching.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXModifier extends IXKeyword, IXExtendedModifier
{
	int getModifierType();
	boolean isASTNode();
	boolean isModifier();
	boolean isAnnotation();
	void addNodeToLeadingWhitespaceAndComment(IXASTNode node);
}
