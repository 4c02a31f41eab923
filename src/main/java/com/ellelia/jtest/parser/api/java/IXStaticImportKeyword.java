package com.ellelia.jtest.parser.api.java;

/**
 * It is the keyword: {@code import}
 * 
 * @see IXImportDeclaration Static
 *      Import
 */
public interface IXStaticImportKeyword extends IXKeyword {
}
