/*
 * Type node named by an IXName, with a check for the var keyword.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSimpleType extends IXType
{
	IXName getName();
	boolean isVar();
}
