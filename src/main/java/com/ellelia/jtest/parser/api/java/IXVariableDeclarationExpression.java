/*
 * Variable declaration used as an expression, holding type, modifiers as an int and as a list,
 * fragments and the commas separating them.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * <pre>
 * VariableDeclarationExpression:
 *    {ExtendedModifier} Type VariableDeclarationFragment
 *       { , VariableDeclarationFragment }
 * </pre>
 */
public interface IXVariableDeclarationExpression extends IXExpression {
	IXModifierKeyword getOptionalModifierKeyword();

	IXExtendedModifierKeyword getOptionalExtendedModifierKeyword();

	List getOptionalCommas();

	int getModifiers();

	IXType getType();

	List fragments();

	List modifiers();
}
