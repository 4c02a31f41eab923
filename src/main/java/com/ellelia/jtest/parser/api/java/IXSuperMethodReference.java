/*
 * Method reference through super, exposing qualifier, method name and super keyword.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSuperMethodReference extends IXMethodReference {
	IXName getQualifier();
	
	IXSimpleName getName();

	IXSuperKeyword getSuperKeyword();
}
