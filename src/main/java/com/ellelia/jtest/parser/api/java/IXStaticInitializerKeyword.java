/*
 * Marker keyword node type that adds no members to the keyword contract.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXStaticInitializerKeyword extends IXKeyword {
}
