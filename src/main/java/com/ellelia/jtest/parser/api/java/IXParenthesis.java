/*
 * Parenthesis symbol, a scope symbol that can be paired with its matching counterpart.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXParenthesis extends IXScopeSymbol
{
}
