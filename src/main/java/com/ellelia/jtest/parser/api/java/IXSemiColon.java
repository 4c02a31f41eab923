/*
 * Symbol node type with no members of its own; return statements and package declarations expose
 * it.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSemiColon extends IXSymbol
{
}
