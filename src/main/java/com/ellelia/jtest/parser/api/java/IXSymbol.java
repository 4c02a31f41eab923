/*
 * Base contract for symbol nodes, offering resolution to a general, package, variable, type or
 * method binding, plus the symbol text.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

public interface IXSymbol extends IXASTNode {
	
	IXBinding resolveBinding();

	IXPackageBinding resolvePackageBinding();

	IXVariableBinding resolveVariableBinding();

	/**
	 * The type binding is the only binding here with a setter; all the others can only be
	 * resolved.
	 */
	void setTypeBinding(IXTypeBinding binding);

	IXTypeBinding resolveTypeBinding();

	IXMethodBinding resolveMethodBinding();

	String getSymbol();

}
