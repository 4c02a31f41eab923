/*
 * Symbol node type that adds no members to IXSymbol.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXQMark extends IXSymbol
{
}
