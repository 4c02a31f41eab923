/*
 * Base contract for type nodes: kind predicates (primitive, simple, array, parameterized,
 * qualified, wildcard, union), a Javadoc check and type binding resolution.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

public interface IXType extends IXASTNode {
	
	public boolean isPrimitiveType();

	public boolean isSimpleType();

	public boolean isArrayType();

	public IXTypeBinding resolveBinding();

	public boolean isParameterizedType();

	public boolean isQualifiedType();

	public boolean isWildcardType();

	public boolean isInJavadoc();

	public boolean isUnionType();
}
