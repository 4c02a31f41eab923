/*
 * Shared contract for variable declarations: name, initializer, index, field flag, extra
 * dimensions as a count and as dimension nodes, and variable binding resolution.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.List;

/**
 * An abstract node for variable declarations.
 */
public interface IXVariableDeclaration extends IXASTNode {
	boolean isFieldDeclaration();

	IXSimpleName getName();

	int getExtraDimensions();

	IXExpression getInitializer();

	int getIndex();

	IXVariableBinding resolveBinding();

	List<IXDimension> extraDimensions();
}
