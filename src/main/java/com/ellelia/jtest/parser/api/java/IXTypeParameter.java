package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.List;

/**
 * <pre>
 * TypeParameter:
 * (Modifier)* Identifier
 * (Modifier)* Identifier extends Type
 * (Modifier)* Identifier extends Type & Type
 * </pre>
 */
public interface IXTypeParameter extends IXASTNode {
	IXSimpleName getName();

	IXTypeBinding resolveBinding();

	/**
	 * Raw list of bounds; the Type & Type form above gives more than one entry.
	 */
	List typeBounds();

	IXSyntaxKeyword getOptionalExtendsKeyword();

	List getOptionalTypeParameterSeparators();

	List<IXExtendedModifier> modifiers();
}
