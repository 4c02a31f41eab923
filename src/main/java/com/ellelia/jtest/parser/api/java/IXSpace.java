package com.ellelia.jtest.parser.api.java;

/**
 * A whitespace node representing any white space characters that can be added by general text-editor
 */
public interface IXSpace extends IXWhitespaces {
}
