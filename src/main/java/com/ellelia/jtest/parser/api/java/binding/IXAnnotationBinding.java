/*
 * Annotation binding that exposes its annotation type and two arrays of member-value pair
 * bindings.
 */
package com.ellelia.jtest.parser.api.java.binding;

public interface IXAnnotationBinding extends IXBinding {
	public IXMemberValuePairBinding[] getAllMemberValuePairs();

	public IXTypeBinding getAnnotationType();

	public IXMemberValuePairBinding[] getDeclaredMemberValuePairs();
}
