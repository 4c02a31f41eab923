/*
 * Property descriptor that adds a mandatory flag to IXStructuralPropertyDescriptor.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSimplePropertyDescriptor extends IXStructuralPropertyDescriptor
{
	boolean isMandatory();
}
