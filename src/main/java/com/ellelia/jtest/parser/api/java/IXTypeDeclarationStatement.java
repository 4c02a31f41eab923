/*
 * Statement wrapping a type declaration, exposing the declaration node and its type binding.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

public interface IXTypeDeclarationStatement extends IXStatement {
	IXTypeBinding resolveBinding();

	IXAbstractTypeDeclaration getDeclaration();
}
