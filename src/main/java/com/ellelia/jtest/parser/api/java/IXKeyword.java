/*
 * Models a keyword token that can be resolved to a binding. Besides the general resolveBinding, it
 * offers separate resolvers for package, variable, type and method bindings, so a caller can ask
 * directly for the kind of binding it expects instead of checking and casting a general one.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

/**
 * AST node for keyword
 *
 */
public interface IXKeyword extends IXASTNode{

	public IXBinding resolveBinding();
	
	public IXPackageBinding resolvePackageBinding();
	
	public IXVariableBinding resolveVariableBinding();
	
	public IXTypeBinding resolveTypeBinding();
	
	public IXMethodBinding resolveMethodBinding();
	
	/**
	 * Get the keyword string.
	 *
	 * @return keyword string
	 */
	public String getKeyword();
}
