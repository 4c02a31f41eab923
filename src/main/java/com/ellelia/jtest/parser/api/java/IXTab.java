package com.ellelia.jtest.parser.api.java;

/**
 * A whitespace node type representing the tab whitespace characters that
 * can be added by general text-editor.
 */
public interface IXTab extends IXWhitespaces {
}
