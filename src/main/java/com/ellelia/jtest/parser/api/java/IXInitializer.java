/*
 * Models a type-body initializer block that may be marked by a static keyword.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXInitializer extends IXBodyDeclaration {
	public IXStaticInitializerKeyword getOptionalStaticInitializerKeyword();

	public boolean isStaticInitializer();
	
	public IXBlock getBody(); 
}
