/*
 * Statement form of a variable declaration: type, modifiers, typed fragment list, separating
 * commas and terminating semicolon.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * <pre>
 * VariableDeclarationStatement:
 *    {ExtendedModifier} Type VariableDeclarationFragment
 *       { , VariableDeclarationFragment } ;
 * </pre>
 */
public interface IXVariableDeclarationStatement extends IXStatement {

	@Deprecated
	IXModifierKeyword getOptionalModifierKeyword();

	IXExtendedModifierKeyword getOptionalExtendedModifierKeyword();

	List getOptionalCommas();

	IXSemiColon getSemiColon();

	/**
	 * Modifiers as an int, alongside the list form returned by modifiers().
	 */
	int getModifiers();

	IXType getType();

	List<IXVariableDeclarationFragment> fragments();

	List modifiers();
}
