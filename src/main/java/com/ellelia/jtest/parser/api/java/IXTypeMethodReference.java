/*
 * Method reference whose left side is a type, plus method name.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXTypeMethodReference extends IXMethodReference {
	IXType getType();
	
	IXSimpleName getName();
}
