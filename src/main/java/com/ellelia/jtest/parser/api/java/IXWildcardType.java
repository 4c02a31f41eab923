/*
 * Wildcard type with question mark, optional extends or super keyword, bound and an upper-bound
 * flag.
 */
package com.ellelia.jtest.parser.api.java;

/**
 * WildcardType:
 * ?
 * ? extends Type
 * ? super Type
 * 
 */
public interface IXWildcardType extends IXType {

	boolean isUpperBound();

	IXType getBound();

	IXQMark getQMark();

	IXSyntaxKeyword getOptionalExtendsKeyword();

	IXKeyword getOptionalSuperKeyword();
}
