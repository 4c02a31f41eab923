package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * A whitespace node type representing the whitespace characters that
 * can be added by general text-editor.
 */
public interface IXWhitespaces extends IXASTNode {
}
