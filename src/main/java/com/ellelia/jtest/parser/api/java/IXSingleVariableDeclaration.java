/*
 * Contract for a single variable declaration node, exposing type, modifiers, varargs, brackets and
 * assignment operator on top of the inherited variable-declaration accessors.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXSingleVariableDeclaration extends IXVariableDeclaration {

	@Override
	int getIndex();

	IXExtendedModifierKeyword getOptionalExtendedModifierKeyword();

	List getOptionalOpenBrackets();

	List getOptionalCloseBrackets();

	IXOperator getOptionalAssignmentOperator();

	int getModifiers();

	IXType getType();

	boolean isVarargs();

	List modifiers();

	IXVarargs getOptionalVarargs();

	List<IXAnnotation> getVarArgsAnnotation();
}
