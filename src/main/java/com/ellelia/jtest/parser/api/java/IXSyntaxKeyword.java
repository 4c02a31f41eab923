package com.ellelia.jtest.parser.api.java;

/**
 * A custom keyword node type representing language syntax keywords.
 */
public interface IXSyntaxKeyword extends IXKeyword {
}
